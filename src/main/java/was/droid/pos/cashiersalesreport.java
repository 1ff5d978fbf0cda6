/*
 * Android activity whose only addition is getObject, which returns this class so it can be
 * started.
 */
package was.droid.pos;

public class cashiersalesreport extends android.app.Activity {
    public static Class<?> getObject() {
		return cashiersalesreport.class;
	}
}
