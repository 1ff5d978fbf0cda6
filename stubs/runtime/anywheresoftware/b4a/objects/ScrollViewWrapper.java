// Stand-in (stubs/) for the runtime's ScrollView: a vertical scroll over a panel of the given height.
package anywheresoftware.b4a.objects;

import android.widget.FrameLayout;
import android.widget.ScrollView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ScrollViewWrapper extends ViewWrapper<ScrollView> {
	private final PanelWrapper panel = new PanelWrapper();

	public void Initialize(BA ba, int height) {
		initialize(ba, new ScrollView(ba.context), "");
		BALayout inner = new BALayout(ba.context);
		inner.setMinimumHeight(height);
		getObject().addView(inner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
		panel.setObject(inner);
	}

	public PanelWrapper getPanel() {
		return panel;
	}
}
