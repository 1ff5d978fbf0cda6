package was.droid.pos;

import static anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL;
import static anywheresoftware.b4a.keywords.constants.DialogResponse.POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static was.droid.pos.Screens.*;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
	private BluetoothAdapter adapter;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private Thread reader;

	@Before
	public void bluetooth() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
	}

	/** Pairs printers at these addresses; returns the socket a connection gets, its written bytes read into printed. */
	private BluetoothSocket pair(String... addresses) throws IOException {
		Set<BluetoothDevice> devices = new LinkedHashSet<>();
		for (String address : addresses) {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			shadowOf(device).setName("Printer " + address);
			devices.add(device);
		}
		shadowOf(adapter).setBondedDevices(devices);
		BluetoothSocket socket = adapter.getRemoteDevice(addresses[0]).createRfcommSocketToServiceRecord(UUID.randomUUID());
		reader = new Thread(() -> {
			try {
				shadowOf(socket).getOutputStreamSink().transferTo(printed);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		reader.setDaemon(true);
		reader.start();
		return socket;
	}

	private String receipt() {
		until(() -> !reader.isAlive());
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Logs in and tops up 242 555 1234 with the second product, print set to the given value. */
	private void topUp(String print, Object... answers) {
		mainmenu menu = login("1111", "1234");
		main._sysprint = print;
		answer(answers);
		menu._mm[7].getObject().performClick();
	}

	@Test
	public void topUpReceiptIsPrintedWhenPrintIsYes() throws IOException {
		pair("00:11:22:33:44:55");
		topUp("Yes", "5551234", 1, POSITIVE);
		until(() -> seen.size() == 5);
		assertEquals("|Printed!", seen.get(4));
		String receipt = receipt();
		assertTrue(receipt, receipt.matches("(?s).*TOP UP.*Receipt: 1111-\\d{8}\r\n.* Number: 12425551234\r\n Amount: 10.00\r\n.*"));
		assertTrue(receipt.startsWith("\u001ba\u0001\n\u001b!0TOP UP\u001b!\u0000\n\u001ba\u0000\n"));
	}

	@Test
	public void topUpReceiptIsNotPrintedWhenPrintIsNo() throws IOException {
		pair("00:11:22:33:44:55");
		topUp("No", "5551234", 1);
		until(() -> "Top Up Processed".equals(toast()));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(4, seen.size());
		assertEquals(0, printed.size());
	}

	@Test
	public void transferReceiptIsPrintedThenReprintOrExit() throws IOException {
		pair("00:11:22:33:44:55");
		sendit screen = SendItTest.openTransfer();
		answer(POSITIVE, CANCEL);
		SendItTest.fill(screen, "Jean Pierre", "2425551234", "Marie Claire", "50937001234", "200");
		until(screen::isFinishing);
		assertEquals("Printed!|", seen.get(3));
		String receipt = receipt();
		assertTrue(receipt, receipt.matches("(?s).*Recu: 1111 - \\d{8}\r\n.*Expediteur\r\n  2425551234\r\n  Jean Pierre\r\n\r\n"
			+ "Beneficiaire\r\n  50937001234\r\n  Marie Claire\r\n\r\nMontant:      200.00\r\n  Tarif:       10.00\r\n  Total:      210.00\r\n\r\n"
			+ "     \\$1:         130 HTG\r\n.*26000 HTG\r\n.*"));
	}

	@Test
	public void printerErrorsAreShown() throws IOException {
		topUp("Yes", "5551234", 1, POSITIVE);
		until(() -> seen.size() == 5);
		assertEquals("|Error Connecting to Printer - Printer Not Found", seen.get(4));
		shadowOf(adapter).setBondedDevices(null);
		topUp("Yes", "5551234", 1, POSITIVE, POSITIVE);
		until(() -> seen.size() == 6);
		assertEquals("Printer Error|Getting Paired Devices", seen.get(4));
		assertEquals("|Error Connecting to Printer - Printer Not Found", seen.get(5));
		sendit unpaired = SendItTest.openTransfer();
		answer(POSITIVE, POSITIVE);
		SendItTest.fill(unpaired, "Jean Pierre", "2425551234", "Marie Claire", "50937001234", "200");
		until(() -> seen.size() == 4);
		assertEquals("|Error Connecting to Printer - Printer Not Found", seen.get(3));
		pair("00:11:22:33:44:55", "00:11:22:33:44:66");
		topUp("Yes", "5551234", 1, POSITIVE);
		until(() -> seen.size() == 5);
		assertEquals("|BlueTooth Error!", seen.get(4));
		BluetoothSocket refusing = pair("00:11:22:33:44:55");
		shadowOf(refusing).setConnectException(new IOException("refused"));
		refusing.close();
		topUp("Yes", "5551234", 1, CANCEL);
		until(() -> seen.size() == 5);
		assertEquals("Printer Error|", seen.get(4));
		sendit screen = SendItTest.openTransfer();
		answer(POSITIVE, CANCEL);
		SendItTest.fill(screen, "Jean Pierre", "2425551234", "Marie Claire", "50937001234", "200");
		until(screen::isFinishing);
		assertEquals("!|Printer Error", seen.get(3));
	}
}
