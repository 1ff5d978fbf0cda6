// Stand-in (stubs/) for the runtime's HTTP client: sends POST requests with java.net off the main thread
// and raises <event name>_responsesuccess or _responseerror on it.
package anywheresoftware.b4h.okhttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import anywheresoftware.b4a.BA;

/**
 * Execute sends the request on a new thread and raises the success or error event with the
 * response and taskId. The response keeps its body until GetAsynchronously writes it out.
 */
public class OkHttpClientWrapper {
	private String eventName;

	public void Initialize(String eventName) {
		this.eventName = eventName.toLowerCase(BA.cul);
	}

	public void Execute(final BA ba, final OkHttpRequest request, final int taskId) {
		new Thread(new Runnable() {
			public void run() {
				OkHttpResponse response = new OkHttpResponse();
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
					c.setConnectTimeout(request.timeout);
					c.setReadTimeout(request.timeout);
					c.setRequestProperty("Content-Type", request.contentType);
					c.setDoOutput(true);
					try (OutputStream out = c.getOutputStream()) {
						out.write(request.data);
					}
					int status = c.getResponseCode();
					if (status / 100 == 2) {
						response.body = readAll(c.getInputStream());
						ba.raiseEventFromDifferentThread(this, null, 0, eventName + "_responsesuccess", true, new Object[] {response, taskId});
					} else {
						InputStream error = c.getErrorStream();
						String text = error == null ? c.getResponseMessage() : new String(readAll(error), "UTF-8");
						ba.raiseEventFromDifferentThread(this, null, 0, eventName + "_responseerror", true, new Object[] {response, text, status, taskId});
					}
				} catch (IOException e) {
					ba.raiseEventFromDifferentThread(this, null, 0, eventName + "_responseerror", true, new Object[] {response, e.toString(), -1, taskId});
				}
			}
		}).start();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			return input.readAllBytes();
		}
	}

	public static class OkHttpRequest {
		private String url;
		private byte[] data;
		private String contentType;
		private int timeout = 30000;

		/**
		 * Only POST exists here, while the runtime's request also offers GET, PUT, DELETE and
		 * other methods.
		 */
		public void InitializePost2(String url, byte[] data) {
			this.url = url;
			this.data = data;
		}

		public void SetContentType(String contentType) {
			this.contentType = contentType;
		}

		public void setTimeout(int milliseconds) {
			timeout = milliseconds;
		}
	}

	public static class OkHttpResponse {
		private byte[] body;

		/** Writes the body into the stream, closes it when asked, and raises <event name>_streamfinish(success, taskId). */
		public void GetAsynchronously(final BA ba, String eventName, final OutputStream out, final boolean close, final int taskId) {
			final String event = eventName.toLowerCase(BA.cul) + "_streamfinish";
			new Thread(new Runnable() {
				public void run() {
					boolean success = true;
					try {
						out.write(body);
						if (close)
							out.close();
					} catch (IOException e) {
						ba.setLastException(e);
						success = false;
					}
					ba.raiseEventFromDifferentThread(this, null, 0, event, true, new Object[] {success, taskId});
				}
			}).start();
		}
	}
}
