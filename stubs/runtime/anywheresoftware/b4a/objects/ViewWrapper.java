// Stand-in (stubs/) for the runtime's view wrapper: a view whose click raises <event name>_click.
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
	public static int lastId;

	protected void initialize(final BA ba, final T view, String eventName) {
		setObject(view);
		final String event = eventName.toLowerCase(BA.cul);
		// Only clicks are raised; the runtime also raises <event name>_longclick, which never
		// fires here.
		if (event.length() > 0)
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ba.raiseEvent(view, event + "_click");
				}
			});
	}

	public void setColor(int color) {
		getObject().setBackgroundColor(color);
	}

	public void setVisible(boolean visible) {
		getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getTop() {
		return ((BALayout.LayoutParams) getObject().getLayoutParams()).top;
	}

	public void RequestFocus() {
		getObject().requestFocus();
	}
}
