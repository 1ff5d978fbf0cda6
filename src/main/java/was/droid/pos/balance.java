/*
 * Android activity adding only getObject, which returns this class for starting it.
 */
package was.droid.pos;

public class balance extends android.app.Activity {
    public static Class<?> getObject() {
		return balance.class;
	}
}
