// Stand-in (stubs/) for the runtime's service helper: there is no starter service to wait for, so an activity goes on at once.
package anywheresoftware.b4a.objects;

import android.app.Activity;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	public static class StarterHelper {
		public static boolean startFromActivity(Activity activity, BA processBA, Runnable afterStart, boolean force) {
			return true;
		}
	}
}
