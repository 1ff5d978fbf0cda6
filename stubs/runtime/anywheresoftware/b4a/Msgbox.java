// Stand-in (stubs/) for the runtime's dialogs: builds them with Android's AlertDialog and waits, on the
// main thread, for the answer of a modal one by dispatching the main queue's messages until it closes.
package anywheresoftware.b4a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.Method;

import anywheresoftware.b4a.keywords.constants.DialogResponse;

public class Msgbox {
	public static boolean isDismissing;
	private static Dialog modal;

	/** Positive, cancel and negative buttons, as the runtime's Msgbox2 names them; an empty text leaves one out. */
	public static AlertDialog.Builder builder(Context context, CharSequence message, CharSequence title,
			String positive, String cancel, String negative, Bitmap icon, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		if (positive.length() > 0)
			b.setPositiveButton(positive, listener);
		if (cancel.length() > 0)
			b.setNeutralButton(cancel, listener);
		if (negative.length() > 0)
			b.setNegativeButton(negative, listener);
		if (icon != null)
			b.setIcon(new BitmapDrawable(context.getResources(), icon));
		return b;
	}

	/** Shows the dialog and returns the DialogResponse of the button pressed, once it has closed. */
	public static int showModal(final AlertDialog dialog) {
		final int[] result = {DialogResponse.CANCEL};
		dialog.show();
		for (final int which : new int[] {DialogResponse.POSITIVE, DialogResponse.CANCEL, DialogResponse.NEGATIVE}) {
			Button button = dialog.getButton(which);
			if (button != null)
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						result[0] = which;
						dialog.dismiss();
					}
				});
		}
		Dialog outer = modal;
		modal = dialog;
		try {
			MessageQueue queue = Looper.myQueue();
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			while (dialog.isShowing()) {
				Message m = (Message) next.invoke(queue);
				if (m == null)
					break;
				m.getTarget().dispatchMessage(m);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			modal = outer;
		}
		return result[0];
	}

	/** Closes the modal dialog, as the activity pauses. */
	public static void dismiss(boolean addToWaitingList) {
		if (modal != null)
			modal.dismiss();
	}
}
