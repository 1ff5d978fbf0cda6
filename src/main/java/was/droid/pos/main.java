/*
 * Login screen of the app. It waits for its first measured layout, then raises activity_create and
 * activity_resume through the process-wide BA. The resume handler asks for a user ID and then a
 * PIN in two modal dialogs before it starts mainmenu. The order onCreate, WaitForLayout,
 * afterFirstLayout is required, because the activity BA that dialogs and events need exists only
 * after that first layout. mostCurrent is shared by these steps and by the posted runnables, and
 * it decides which instance may still raise events. The statics hold the login and the
 * settings.txt values for other code to read.
 */
package was.droid.pos;

import android.app.Activity;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.ref.WeakReference;

public class main extends Activity {
	/**
	 * Set in onCreate and onResume and cleared in onPause; every posted runnable checks it, so a
	 * paused or replaced instance raises no events.
	 */
	public static main mostCurrent;
	/**
	 * Static, so it also stops a WaitForLayout that is still polling; every onCreate resets it to
	 * false.
	 */
	static boolean afterFirstLayout;
	/**
	 * Passed as the FirstTime argument of activity_create; it is true only for the first create in
	 * this process.
	 */
	static boolean isFirst = true;
    /**
     * Guards initializeProcessGlobals so the _process_globals subs run once per process.
     */
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Built by the first onCreate in the process and reused by later instances; create, pause,
	 * resume and globals events are all raised through it.
	 */
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    @Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mostCurrent = this;
		// Only the first instance builds processBA, registers this class's subs with it and sets
		// the device scale.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "was.droid.pos", "was.droid.pos.main");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
        // Drops the previous instance's activity BA; afterFirstLayout stores a fresh one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // wl is handed to the starter helper, and it is posted here after 5 ms only when
        // startFromActivity returns true.
        WaitForLayout wl = new WaitForLayout();
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);
	}
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			// onPause clears mostCurrent, so a paused activity stops the polling.
			if (mostCurrent == null)
				return;
			// layout not measured yet, try again shortly
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Copies the measured height and width into the layout params, fixing the layout at
			// its first measured size.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // Another instance may have become current while the layout was being measured; if so,
        // this one does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "was.droid.pos", "was.droid.pos.main");
        // Held weakly, so the shared process BA does not keep this activity's BA reachable.
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // Process globals run once per process and globals on every create; globals creates the
        // InputDialog that _activity_resume needs, so both must come before the events.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (main) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have started another activity or paused this one; resume is then not
		// raised from here.
		if (this != mostCurrent)
			return;
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
	}
    public static Class<?> getObject() {
		return main.class;
	}
    @Override 
	public void onPause() {
		super.onPause();
        // _activity is null until afterFirstLayout runs, so an early pause raises no event.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
        Msgbox.dismiss(true);
        BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        // UserClosed is true when the activity is finishing, for example after Finish on a
        // cancelled prompt.
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        mostCurrent = null;
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Resume is raised from a posted message rather than here, and the message checks
        	// again that this instance is still current when it runs.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
	}
    private static class ResumeMessage implements Runnable {
    	/**
    	 * Weak, so a pending message does not keep a destroyed activity alive.
    	 */
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            main mc = mostCurrent;
			if (mc == null || mc != activity.get())
				return;
            BA.LogInfo("** Activity (main) Resume **");
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    /**
     * Runs main, then mainmenu, then sendit; the flag is set first, so a checked exception is
     * rethrown unchecked and the subs are not retried.
     */
    public static void initializeProcessGlobals() {
        if (main.processGlobalsRun == false) {
		    main.processGlobalsRun = true;
		    try {
		        main._process_globals();
		        mainmenu._process_globals();
		        sendit._process_globals();
		    } catch (Exception e) {
			    throw new RuntimeException(e);
		    }
        }
    }

/**
 * Trimmed user ID of the last login; emptied at the start of every resume, so a cancelled prompt
 * leaves it empty.
 */
public static String _sysuser = "";
public static String _syspass = "";
public static String _sysdevice = "";
public static String _hostaddress = "";
public static String _payload = "";
public static String _sysprint = "";
/**
 * One dialog serves both prompts; it is null until _globals runs in afterFirstLayout.
 */
public anywheresoftware.b4a.agraham.dialogs.InputDialog _id = null;
public was.droid.pos.mainmenu _mainmenu = null;
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.setColor(anywheresoftware.b4a.keywords.constants.Colors.White);
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Runs on every resume, the first included, so coming back to main always asks for the login
 * again.
 */
public static String  _activity_resume() throws Exception{
int _result = 0;
_sysuser = "";
_syspass = "";
mostCurrent._id.setInput("");
mostCurrent._id.setPasswordMode(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._id.setInputType(anywheresoftware.b4a.objects.EditTextWrapper.INPUT_TYPE_TEXT);
// Show returns the pressed button; logo.png from the assets is the dialog's icon.
_result = mostCurrent._id.Show("Enter User ID","User ID","Next","Cancel","",mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"logo.png").getObject());
// Anything but Next closes main and starts nothing.
if (_result!=anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
mostCurrent._activity.Finish();
if (true) return "";
 };
_sysuser = mostCurrent._id.getInput().trim();
mostCurrent._id.setInput("");
mostCurrent._id.setPasswordMode(anywheresoftware.b4a.keywords.Common.True);
// The PIN prompt masks its input and uses a decimal number keyboard.
mostCurrent._id.setInputType(anywheresoftware.b4a.objects.EditTextWrapper.INPUT_TYPE_DECIMAL_NUMBERS);
_result = mostCurrent._id.Show("Enter PIN","PIN","Log In","Cancel","",mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"logo.png").getObject());
if (_result!=anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
mostCurrent._activity.Finish();
if (true) return "";
 };
_syspass = mostCurrent._id.getInput().trim();
// The ID and PIN are not checked here; they pass on only through _sysuser and _syspass.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._mainmenu.getObject());
return "";
}
public static String  _globals() throws Exception{
mostCurrent._id = new anywheresoftware.b4a.agraham.dialogs.InputDialog();
return "";
}
/**
 * Clears the login and payload, then reads the settings map.
 */
public static String  _process_globals() throws Exception{
anywheresoftware.b4a.objects.collections.Map _setting = null;
_sysuser = "";
_syspass = "";
_payload = "";
// the host, the device and the print setting come from settings.txt in the assets
_setting = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"settings.txt");
_hostaddress = BA.ObjectToString(_setting.Get("HostAddress"));
_sysdevice = BA.ObjectToString(_setting.Get("Device"));
_sysprint = BA.ObjectToString(_setting.Get("Print"));
return "";
}
}
