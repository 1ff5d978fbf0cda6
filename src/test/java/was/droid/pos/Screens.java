/*
 * Test helpers shared by the screen tests. answer posts a runnable on the main looper that waits
 * for each new AlertDialog, records it in seen and presses the next queued step. until advances
 * the Robolectric main looper and real time together in 10 ms steps. The static initializer
 * installs a ResponseCache whose get method sees each request made through HttpURLConnection,
 * which is how requests gets filled. login clears both lists, queues the ID and PIN, builds main
 * and opens the mainmenu it starts.
 */
package was.droid.pos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a person would: answers its dialogs, waits for the host, logs in through main. */
class Screens {
	/** Title and message of each dialog answered, in order. */
	static final List<String> seen = new ArrayList<>();

	/** Method and address of each HTTP request since the last login. */
	static final List<String> requests = new CopyOnWriteArrayList<>();

	static {
		// get returns null, so no cached answer exists and the real request goes ahead after being
		// logged; put returns null, so nothing is stored.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				requests.add(method + " " + uri);
				return null;
			}

			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
	}

	/** Answers the dialogs to come, in order: a text is typed and the positive button pressed, a negative number
	 *  presses that button, any other number picks that item of a list. */
	static void answer(Object... steps) {
		final ArrayDeque<Object> todo = new ArrayDeque<>(Arrays.asList(steps));
		if (todo.isEmpty())
			return;
		// Every attempt runs on the main looper, so dialogs are pressed on the UI thread.
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			Dialog answered;
			int tries;

			public void run() {
				Dialog d = ShadowDialog.getLatestDialog();
				// A dialog is answered once; the one already answered, a ProgressDialog (itself an
				// AlertDialog) and one not yet showing are skipped.
				if (d != answered && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
					answered = d;
					press((AlertDialog) d, todo.poll());
					// The next step is tried at once, because the press may already have opened
					// the next dialog.
					if (!todo.isEmpty())
						main.post(this);
				} else if (tries++ < 500) {
					// Waits 20 ms on another thread so the main looper is not blocked, for up to
					// 500 tries; after that the remaining steps are dropped without an error.
					new Thread(() -> {
						sleep(20);
						main.post(this);
					}).start();
				}
			}
		});
	}

	private static void press(AlertDialog d, Object step) {
		ShadowAlertDialog shadow = shadowOf(d);
		// The list items are appended only when the dialog shows a list.
		seen.add(shadow.getTitle() + "|" + shadow.getMessage() + (d.getListView() == null ? "" : Arrays.toString(shadow.getItems())));
		if (step instanceof String) {
			((EditText) shadow.getView()).setText((String) step);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else if ((Integer) step < 0 && d.getButton((Integer) step) != null) {
			d.getButton((Integer) step).performClick();
		} else if ((Integer) step < 0) {
			d.cancel();
		} else {
			shadow.clickOnItem((Integer) step);
		}
	}

	/** Runs the main thread, with its clock, until done holds. */
	static void until(BooleanSupplier done) {
		// The condition is checked before the first step, so it returns at once if it already
		// holds; after 1000 steps, about 10 s of each clock, the assertion fails.
		boolean held = done.getAsBoolean();
		for (int i = 0; i < 1000 && !held; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(10);
			held = done.getAsBoolean();
		}
		assertTrue(held);
	}

	static Intent nextStarted() {
		Intent[] started = {null};
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// start; the array lets the lambda hand it out.
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * Controller of the last main started by login, kept for tests that pause and resume it.
	 */
	static ActivityController<main> start;

	/** Starts main and logs in; the menu it starts is opened. */
	static mainmenu login(String user, String pin) {
		seen.clear();
		requests.clear();
		// Queued before the build, because main asks for the ID during setup's layout wait.
		answer(user, pin);
		start = Robolectric.buildActivity(main.class).setup();
		return open(mainmenu.class, nextStarted());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Waits on mainmenu's flag for the menu and on sendit's flag for any other screen.
		until(() -> screen == mainmenu.class ? mainmenu.afterFirstLayout : sendit.afterFirstLayout);
		return activity;
	}

	/** The answer from a host to a form, straight from the test. */
	static String host(String form) throws IOException {
		// Goes straight to the host on port 8088, whatever main._hostaddress holds; setDoOutput
		// makes the request a POST.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8088/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The last transaction the host recorded. */
	static String lastRecord() throws IOException {
		// Throws if the file is empty, since there is then no last line.
		List<String> lines = Files.readAllLines(Paths.get("target/host-8088.txt"));
		return lines.get(lines.size() - 1);
	}

	static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
