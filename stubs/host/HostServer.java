// Host stand-in (stubs/): the point-of-sale host can't be had, so this small HTTP server answers the app's
// posted requests in the forms mainmenu.java and sendit.java parse, from its data folder and what it has recorded.
// Run: java stubs/host/HostServer.java PORT DATA_FOLDER RECORD_FILE
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostServer {
	private static final Map<String, String> users = new HashMap<>();
	private static final List<String[]> products = new ArrayList<>();
	private static String[] rates;
	private static Path records;

	public static void main(String[] args) throws IOException {
		Path data = Path.of(args[1]);
		records = Path.of(args[2]);
		for (String line : Files.readAllLines(data.resolve("users.txt"))) {
			String[] user = line.trim().split("\\s+");
			users.put(user[0], user[1]);
		}
		if (Files.exists(data.resolve("products.txt")))
			for (String line : Files.readAllLines(data.resolve("products.txt")))
				products.add(line.split("\\|"));
		rates = Files.readString(data.resolve("rates.txt")).trim().split("\\s+");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", HostServer::handle);
		server.start();
		System.out.println("Host stand-in listening on port " + args[0]);
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String answer(Map<String, String> q) throws IOException {
		String user = q.getOrDefault("userId", "");
		if (!q.getOrDefault("passWord", "").equals(users.get(user)))
			return "Invalid User ID or PIN";
		switch (q.getOrDefault("FunkShun", "")) {
		case "ChangePassword":
			users.put(user, q.get("NewPassWord"));
			return "ACKPIN changed for user " + user;
		case "GetProducts":
			// each record: product code (8) and amount (3), name (20), price (5, right-aligned)
			StringBuilder list = new StringBuilder("PRODUCTS");
			for (String[] p : products)
				list.append(String.format("%-8s%3s%-20.20s%5s", p[0], p[1], p[2], p[3]));
			return list.toString();
		case "TopItUp":
			for (String[] p : products)
				if (p[0].equals(q.get("Product")) && p[1].equals(q.get("Amount")))
					return "ACKTOPUP" + record(q, "TopItUp", "PhoneNo", "Product", "Amount");
			return "Unknown product " + q.get("Product");
		case "SendLink":
			return "ACKLink sent to " + q.get("Phone");
		case "CalcXFer":
			return String.format("CalC%4s%4s", rates[0], rates[1]);
		case "SendXFer":
			return "XFer" + record(q, "SendXFer", "FromN", "FromC", "ToN", "ToC", "Amount", "Fees", "PayOut");
		default:
			return "Unknown request " + q.get("FunkShun");
		}
	}

	/** Appends the request to the record file; its line number is the 8-digit receipt. */
	private static String record(Map<String, String> q, String function, String... fields) throws IOException {
		int count = Files.exists(records) ? Files.readAllLines(records).size() : 0;
		String number = String.format("%08d", count + 1);
		StringBuilder line = new StringBuilder(number + " " + function + " userId=" + q.get("userId") + " deVice=" + q.get("deVice"));
		for (String field : fields)
			line.append(" ").append(field).append("=").append(q.get(field));
		Files.writeString(records, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return number;
	}
}
