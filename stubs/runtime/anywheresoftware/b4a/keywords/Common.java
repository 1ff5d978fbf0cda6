// Stand-in (stubs/) for the runtime's keywords: screen sizes, pictures, activities, dialogs, toasts and waits.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final String CRLF = "\n";
	public static float Density = 1;
	public static final File File = new File();
	public static final Gravity Gravity = new Gravity();
	public static final DialogResponse DialogResponse = new DialogResponse();
	public static final B4AApplication Application = new B4AApplication();
	private static ProgressDialog progress;

	public static int PerXToCurrent(float percent, BA ba) {
		return (int) (ba.vg.getWidth() * percent / 100);
	}

	public static int PerYToCurrent(float percent, BA ba) {
		return (int) (ba.vg.getHeight() * percent / 100);
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws IOException {
		CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
		try (InputStream in = anywheresoftware.b4a.objects.streams.File.OpenInput(dir, fileName)) {
			b.setObject(BitmapFactory.decodeStream(in));
		}
		return b;
	}

	public static void StartActivity(BA ba, Object activity) {
		Context from = ba.dialogContext();
		// Only a Class is accepted here; the runtime's StartActivity also takes the activity's
		// name as a string, or an Intent, and either of those throws ClassCastException in this
		// stub.
		Intent intent = new Intent(from, (Class<?>) activity);
		if (!(from instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		from.startActivity(intent);
	}

	public static void ToastMessageShow(CharSequence message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void ProgressDialogShow(BA ba, CharSequence text) {
		ProgressDialogHide();
		progress = ProgressDialog.show(ba.dialogContext(), "", text);
	}

	public static void ProgressDialogHide() {
		if (progress != null)
			progress.dismiss();
		progress = null;
	}

	public static void Msgbox(CharSequence message, CharSequence title, BA ba) {
		Msgbox.showModal(Msgbox.builder(ba.dialogContext(), message, title, "OK", "", "", null, null).create());
	}

	public static int Msgbox2(CharSequence message, CharSequence title, String positive, String cancel, String negative, Bitmap icon, BA ba) {
		return Msgbox.showModal(Msgbox.builder(ba.dialogContext(), message, title, positive, cancel, negative, icon, null).create());
	}

	public static void MsgboxAsync(CharSequence message, CharSequence title, BA ba) {
		Msgbox.builder(ba.dialogContext(), message, title, "OK", "", "", null, null).show();
	}

	/** Raises msgbox_result with the DialogResponse of the button pressed. */
	public static void Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel, String negative,
			CanvasWrapper.BitmapWrapper icon, BA ba, boolean cancelable) {
		// This returns nothing, unlike the runtime's Msgbox2Async, which returns the dialog so
		// that a Wait For can name it as its sender.
		Result result = new Result(ba, "msgbox_result");
		Msgbox.builder(ba.dialogContext(), message, title, positive, cancel, negative, icon.getObject(), result)
			.setCancelable(cancelable).setOnCancelListener(result).show();
	}

	/** Raises inputlist_result with the index chosen, or DialogResponse.CANCEL. */
	public static void InputListAsync(List items, CharSequence title, int checkedItem, BA ba, boolean cancelable) {
		CharSequence[] texts = new CharSequence[items.getObject().size()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = String.valueOf(items.Get(i));
		Result result = new Result(ba, "inputlist_result");
		new AlertDialog.Builder(ba.dialogContext()).setTitle(title).setItems(texts, result)
			.setCancelable(cancelable).setOnCancelListener(result).show();
	}

	/** Raises the event with the button or item chosen, or with DialogResponse.CANCEL when the dialog is cancelled. */
	private static class Result implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		private final BA ba;
		private final String event;

		Result(BA ba, String event) {
			this.ba = ba;
			this.event = event;
		}

		public void onClick(DialogInterface dialog, int which) {
			ba.raiseEvent(null, event, which);
		}

		public void onCancel(DialogInterface dialog) {
			ba.raiseEvent(null, event, DialogResponse.CANCEL);
		}
	}

	/**
	 * The sender is ignored, so any raise of the event resumes the sub, while the runtime's Wait
	 * For with a sender resumes only on that sender's event.
	 */
	public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
		ba.waitFor(event, sub);
	}

	public static void Sleep(final BA ba, final BA.ResumableSub sub, int milliseconds) {
		BA.handler.postDelayed(new Runnable() {
			public void run() {
				try {
					sub.resume(ba, null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, milliseconds);
	}
}
