/*
 * Android activity whose only addition is getObject, which returns this class so it can be
 * started.
 */
package was.droid.pos;

public class winners extends android.app.Activity {
    public static Class<?> getObject() {
		return winners.class;
	}
}
