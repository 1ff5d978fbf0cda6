// Stand-in (stubs/) for the runtime's ListView: the screens only declare one.
package anywheresoftware.b4a.objects;

import android.widget.ListView;

public class ListViewWrapper extends ViewWrapper<ListView> {
}
