/*
 * Android activity adding only getObject, which returns this class for starting it.
 */
package was.droid.pos;

public class transactions extends android.app.Activity {
    public static Class<?> getObject() {
		return transactions.class;
	}
}
