/*
 * Runs the point-of-sale main menu: a grid of tiles that open other screens, change the user's
 * PIN, start a phone top-up or send a link, and print a top-up receipt on a paired Bluetooth
 * printer. Android lifecycle callbacks go to the shared processBA, which raises named events such
 * as activity_create, mm1_click or host_responsesuccess that reach the static underscore methods
 * below. Every network call shares the _host client and the _request object. Every reply is
 * streamed to one cache file and parsed in Rx_StreamFinish, which acts on the reply's text prefix.
 * Process globals must exist before the globals and activity_create events run, and the view
 * fields exist only after the globals event.
 */
package was.droid.pos;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class mainmenu extends Activity implements B4AActivity{
	/**
	 * The live instance that the static event methods reach through. It is set in onCreate and
	 * onResume and cleared in onPause unless dontPause is set, so event code that runs after a
	 * pause sees null.
	 */
	public static mainmenu mostCurrent;
	/**
	 * True once WaitForLayout has seen a measured layout. It is reset in every onCreate so that
	 * each new instance waits again.
	 */
	static boolean afterFirstLayout;
	/**
	 * Stays true until the first activity_create of the process has been raised, and is passed to
	 * that event as its first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak link to an instance that paused without finishing. The next onCreate finishes it so two
     * copies do not stay open, and onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When set, onPause still raises activity_pause but keeps the process marked active and leaves
     * mostCurrent in place.
     */
    public static boolean dontPause;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	/**
	 * Built once per process by the first onCreate and reused by every later instance; it holds
	 * the loaded event subs.
	 */
	public static BA processBA;
    /**
     * Per-instance context bound to the layout. It stays null until afterFirstLayout runs, and
     * onResume uses that to tell a fresh create from a real resume.
     */
    BA activityBA;
    /**
     * Cached answers to whether the key subs exist: null means not checked yet, and the first key
     * event fills them.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    @Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mostCurrent = this;
		// Only the first instance in the process builds processBA and loads its subs. A later
		// instance instead finishes any other instance still held in previousOne.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "was.droid.pos", "was.droid.pos.mainmenu");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (mainmenu).");
				p.finish();
			}
		}
        // The process counts as paused until afterFirstLayout has raised the create and resume
        // events.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Cleared here and set again in afterFirstLayout, so no activity context is registered
        // while the new layout is pending.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The 5 ms layout poll is posted from here only when the starter helper returns true for
        // this start.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);
	}
	/**
	 * Polls every 5 ms until the root layout has a nonzero width, then pins its layout params to
	 * the measured size and runs afterFirstLayout once. It stops without action if the layout was
	 * already handled or no instance is current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			// layout not measured yet, try again shortly
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Freezes the layout at its measured pixel size before activity_create adds any views
			// to it.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Completes creation once the layout has a size: it builds the per-instance context, runs the
	 * process and instance globals, raises activity_create and then activity_resume, and asks for
	 * the options menu to be rebuilt. It bails out if another instance has become current, so the
	 * events never act on a replaced screen.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "was.droid.pos", "was.droid.pos.mainmenu");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // View ids restart from 0 for each new instance.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // In shell mode two extra events hand out the instance and its contexts, and the activity
        // wrapper is then re-bound.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "was.droid.pos.mainmenu", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Order matters here: process globals come first, then the globals event that allocates
        // _dpanel, _mm and _id, and only then activity_create, which dereferences them.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (mainmenu) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// Cleared after the first create, so later instances report a non-first create.
		isFirst = false;
		// Rechecked so that resume is raised only on the instance that is still current.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (mainmenu) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Rebuilds the options menu after create. The call goes through reflection, and any
        // failure is only printed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    @Override
	public void addMenuItem(B4AMenuItem item) {
		// The list is created on first use and keeps items in the order added; onCreateOptionsMenu
		// reads it.
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
        
        if (menuItems == null)
        	return false;
        for (B4AMenuItem bmi : menuItems) {
            android.view.MenuItem mi = menu.add(bmi.title);
            if (bmi.drawable != null)
                mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				try {
                    if (bmi.addToBar) {
			            android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            // The event name is lower-cased with the BA culture, so an item whose event name is
            // Save raises save_click.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
		return true;
	}
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // Only the home button becomes an event here; other items are handled by their own listeners
    // or by the default handling.
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * Raises eventName_click from the UI with the item title as the sender, and always reports the
	 * click as handled.
	 */
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    /**
     * Returns the class object, in the same way the other modules' getObject results are passed to
     * StartActivity below.
     */
    public static Class<?> getObject() {
		return mainmenu.class;
	}
    /**
     * Raises activity_keypress for one key code, either at once through runDirectly or later
     * through run. kc must be set before the object is posted.
     */
    private class HandleKeyDelayed implements Runnable {
    	int kc;
    	public void run() {
    		runDirectly(kc);
    	}
    	public boolean runDirectly(int keyCode) {
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            // A null or true result consumes the key. A false result makes Back finish the
            // activity and lets any other key fall through to the system.
            if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
            	finish();
            	return true;
            }
            return false;
    		
    	}
    }
	@Override
	 public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		// Looked up once and then reused for every later key.
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On Jelly Bean MR2 and later, Back is always consumed at once and handled on the next
			// handler pass, so the sub and any finish run after this callback has returned.
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hke = new HandleKeyDelayed();
				hke.kc = keyCode;
				BA.handler.post(hke);
				return true;
			}
			else {
				if (new HandleKeyDelayed().runDirectly(keyCode))
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	 @Override
	 public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		 if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
			 return true;
		 // Same caching as onKeyDown; a null or true result from activity_keyup consumes the key.
		 if (onKeyUpSubExist == null)
			 onKeyUpSubExist = processBA.subExists("activity_keyup");
		 if (onKeyUpSubExist) {
			 Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			 if (res == null || res == true)
				 return true;
		 }
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the one that
		// started the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Nothing is paused before afterFirstLayout has created _activity, and an instance that is
        // no longer current must not pause the current one.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
        Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (mainmenu) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (mainmenu) Pause event (activity is not paused). **");
        // activity_pause receives true as its UserClosed flag when the activity is finishing.
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // Only an instance that pauses without finishing is remembered, so the next onCreate can
        // finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        // The instance becomes current at once. The resume event is posted so it runs after this
        // callback, and only when an earlier create has completed.
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Posted by onResume. It raises activity_resume only if the instance it was made for is still
     * current when it runs, so an instance replaced quickly gets no resume. The weak reference
     * lets that instance be collected while the message waits.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            mainmenu mc = mostCurrent;
			if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (mainmenu) Resume **");
            if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		// Results go to processBA first; the hook receives only the two codes, not the data
		// intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the globals event, whose sub _globals allocates this instance's view wrappers and
	 * input dialog.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // Raises one activity_permissionresult per permission, carrying its name and whether
        // grantResults at the same index equals PERMISSION_GRANTED. The two arrays are read in
        // step, so they must be the same length.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }
    public static void initializeProcessGlobals() {
		try {
	        // Process globals live in the main module, found by reflection from the package name.
	        // Any failure is rethrown unchecked and stops creation.
	        Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Text writer opened on the printer link's output stream for one print job in _printer_connected.
 */
public static anywheresoftware.b4a.objects.streams.File.TextWriterWrapper _printer = null;
/**
 * One shared client and one request object serve every call. Each sender reinitializes _request,
 * and every reply arrives on the host events with task id 1.
 */
public static anywheresoftware.b4h.okhttp.OkHttpClientWrapper _host = null;
public static anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest _request = null;
/**
 * Text of the last reply, read from the cache file. After a top-up, its characters 5 to 12 form
 * the receipt number.
 */
public static String _receive = "";
/**
 * Form-encoded request body, rebuilt from scratch by each sender.
 */
public static String _transmit = "";
/**
 * Phone number of the top-up in progress, kept between the number prompt, the product reply and
 * the receipt; _tupamount likewise holds the chosen amount.
 */
public static String _tupnumber = "";
public static String _tupamount = "";
public static String _tupbiller = "";
public static String _tuptelcon = "";
public anywheresoftware.b4a.objects.ScrollViewWrapper _dpanel = null;
/**
 * Tile views used at indices 1 to 12, matching the mm<i> click events and asset names.
 */
public anywheresoftware.b4a.objects.ImageViewWrapper[] _mm = null;
public anywheresoftware.b4a.agraham.dialogs.InputDialog _id = null;
/**
 * Receipt text plus printer control strings, built by _buildprintline and written in one piece
 * once the printer connects.
 */
public static anywheresoftware.b4a.keywords.StringBuilderWrapper _printbuffer = null;
public static anywheresoftware.b4a.objects.Serial.BluetoothAdmin _btadmin = null;
/**
 * Bluetooth serial link to the printer; its Printer event prefix routes connection results to
 * _printer_connected.
 */
public static anywheresoftware.b4a.objects.Serial _cmp20 = null;
/**
 * Printer control strings, which stay empty until activity_create fills them.
 */
public static String _anormal = "";
public static String _abold = "";
public static String _adoublewide = "";
public static String _adoublehigh = "";
public static String _adoublewidehigh = "";
public static String _aunderline = "";
public was.droid.pos.main _main = null;
public was.droid.pos.udf _udf = null;
public was.droid.pos.topupreport _topupreport = null;
public was.droid.pos.winners _winners = null;
public was.droid.pos.sales _sales = null;
public was.droid.pos.balance _balance = null;
public was.droid.pos.settings _settings = null;
public was.droid.pos.sendit _sendit = null;
public was.droid.pos.cashiersalesreport _cashiersalesreport = null;
public was.droid.pos.details _details = null;
public was.droid.pos.starter _starter = null;
public was.droid.pos.transactions _transactions = null;
public was.droid.pos.httputils2service _httputils2service = null;
/**
 * Builds the menu: a full-screen scroll panel holding twelve square tiles, each showing the asset
 * mm<i>.png and raising mm<i>_click, after which tile 9 is hidden. It also fills the printer
 * control strings and initializes the Bluetooth admin, the printer link and the HTTP client with
 * event prefixes that route their callbacks here.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
double _mx = 0;
double _ext = 0;
double _x = 0;
double _y = 0;
int _i = 0;
// Each tile is half the screen width, and _ext adds 2% of the width as spare scroll room. On a
// 720-pixel-wide screen _mx is 360, _ext is 14.4, and the panel height is 6*360+14.4, truncated to
// 2174.
_mx = anywheresoftware.b4a.keywords.Common.PerXToCurrent(50,mainmenu.mostCurrent.activityBA);
_ext = anywheresoftware.b4a.keywords.Common.PerXToCurrent(2,mainmenu.mostCurrent.activityBA);
mainmenu.mostCurrent._activity.setColor(anywheresoftware.b4a.keywords.constants.Colors.LightGray);
mainmenu.mostCurrent._activity.setColor(anywheresoftware.b4a.keywords.constants.Colors.White);
mainmenu.mostCurrent._dpanel.Initialize(mainmenu.mostCurrent.activityBA,(int) (6*_mx+_ext));
mainmenu.mostCurrent._activity.AddView(mainmenu.mostCurrent._dpanel.getObject(),0,0,anywheresoftware.b4a.keywords.Common.PerXToCurrent(100,mainmenu.mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.PerYToCurrent(100,mainmenu.mostCurrent.activityBA));
_x = 0;
_y = 0;
// menu images laid out two per row
{
final int step63 = 1;
final int limit63 = 12;
// _x toggles between the two columns: at 0 a tile goes left and _x moves to _mx; otherwise the
// tile goes right, _y moves down a row and _x returns to 0. Tile 1 lands at (0,0), tile 2 at
// (_mx,0) and tile 3 at (0,_mx).
for (_i = 1 ; (step63 > 0 && _i <= limit63) || (step63 < 0 && _i >= limit63); _i = ((int)(0 + _i + step63)) ) {
mainmenu.mostCurrent._mm[_i].Initialize(mainmenu.mostCurrent.activityBA,"mm"+BA.NumberToString(_i));
mainmenu.mostCurrent._mm[_i].setGravity(anywheresoftware.b4a.keywords.Common.Gravity.FILL);
mainmenu.mostCurrent._mm[_i].setBitmap(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"mm"+BA.NumberToString(_i)+".png").getObject());
if (_x==0) { 
mainmenu.mostCurrent._dpanel.getPanel().AddView(mainmenu.mostCurrent._mm[_i].getObject(),(int) (_x),(int) (_y),(int) (_mx),(int) (_mx));
_x = _x+_mx;
 }else {
mainmenu.mostCurrent._dpanel.getPanel().AddView(mainmenu.mostCurrent._mm[_i].getObject(),(int) (_x),(int) (_y),(int) (_mx),(int) (_mx));
_y = _y+_mx;
_x = 0;
 };
 }
};
// Tile 9 keeps its click sub but is not shown.
mainmenu.mostCurrent._mm[9].setVisible(anywheresoftware.b4a.keywords.Common.False);
// ESC ! n selects the printer's text mode
_anormal = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(27))+"!"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(0));
// Each remaining string has the same ESC ! prefix, followed by a different mode byte.
_abold = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(27))+"!"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(8));
_adoublehigh = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(27))+"!"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(16));
_adoublewide = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(27))+"!"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(32));
_adoublewidehigh = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(27))+"!"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(48));
// The prefixes given here, BlueTeeth, Printer and host, name the subs that receive each object's
// callbacks, such as host_responsesuccess.
_btadmin.Initialize(processBA,"BlueTeeth");
_cmp20.Initialize("Printer");
_host.Initialize("host");
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Sets the title to the app label and version. It closes the menu whenever the stored user or
 * password is not exactly four characters, which is the state the PIN paths leave by setting both
 * to empty strings.
 */
public static String  _activity_resume() throws Exception{
mainmenu.mostCurrent._activity.setTitle(anywheresoftware.b4a.keywords.Common.Application.getLabelName()+" v-"+anywheresoftware.b4a.keywords.Common.Application.getVersionName());
if (mainmenu.mostCurrent._main._sysuser.length()!=4 || mainmenu.mostCurrent._main._syspass.length()!=4) { 
mainmenu.mostCurrent._activity.Finish();
 };
return "";
}
/**
 * Appends one piece of a receipt to _printbuffer. CONTROL items map to control strings or a
 * newline, TEXT items are copied only if longer than two characters, and START, PRINT and BARCODE
 * add nothing. Unknown items and types are ignored.
 */
public static String  _buildprintline(String _item,String _itemtype) throws Exception{
if (_itemtype.equals("CONTROL")) { 
if (_item.equals("DWH")) { 
_printbuffer.Append(_adoublewidehigh);
 }else if(_item.equals("NORMAL")) { 
_printbuffer.Append(_anormal);
 }else if(_item.equals("CENTER")) { 
// ESC a n sets the alignment
_printbuffer.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(27))+"a"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(1))+"\n");
 }else if(_item.equals("LEFT")) { 
_printbuffer.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(27))+"a"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(0))+"\n");
 }else if(_item.equals("NL")) { 
_printbuffer.Append("\n");
 }else if(_item.equals("START")) { 
 }else if(_item.equals("PRINT")) { 
 }}else if(_itemtype.equals("TEXT")) { 
if (_item.length()>2) { 
_printbuffer.Append(_item);
 };
 }else if(_itemtype.equals("BARCODE")) { 
 };
return "";
}
/**
 * Runs three PIN dialogs in sequence and, if all pass, posts a ChangePassword request whose reply
 * is handled in Rx_StreamFinish. Cancelling any dialog, or entering a wrong current PIN, clears
 * the stored credentials and closes the menu. A bad new or confirmation PIN only shows a message
 * and stops.
 */
public static String  _changepin() throws Exception{
String _xpin = "";
int _result = 0;
String _xnewpin = "";
String _xconfirmpin = "";
_xpin = "";
_xnewpin = "";
_xconfirmpin = "";
_result = 0;
mainmenu.mostCurrent._id.setInput("");
mainmenu.mostCurrent._id.setPasswordMode(anywheresoftware.b4a.keywords.Common.True);
mainmenu.mostCurrent._id.setInputType(anywheresoftware.b4a.objects.EditTextWrapper.INPUT_TYPE_DECIMAL_NUMBERS);
// Show returns only when the dialog closes, and its result is the button that was pressed.
_result = mainmenu.mostCurrent._id.Show("Enter Current PIN","Current","Next","Cancel","",mainmenu.mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"logo.png").getObject());
if (_result!=anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
mainmenu.mostCurrent._main._sysuser = "";
mainmenu.mostCurrent._main._syspass = "";
mainmenu.mostCurrent._activity.Finish();
if (true) return "";
 };
_xpin = mainmenu.mostCurrent._id.getInput().trim();
if (_xpin.length()!=4) { 
mainmenu.mostCurrent._main._sysuser = "";
mainmenu.mostCurrent._main._syspass = "";
mainmenu.mostCurrent._activity.Finish();
if (true) return "";
 };
// The resume check keeps the stored PIN at four characters, so with a four-character entry this
// startsWith acts as an exact comparison.
if (_xpin.startsWith(mainmenu.mostCurrent._main._syspass)==anywheresoftware.b4a.keywords.Common.False) { 
mainmenu.mostCurrent._main._sysuser = "";
mainmenu.mostCurrent._main._syspass = "";
mainmenu.mostCurrent._activity.Finish();
if (true) return "";
 };
mainmenu.mostCurrent._id.setInput("");
mainmenu.mostCurrent._id.setPasswordMode(anywheresoftware.b4a.keywords.Common.True);
mainmenu.mostCurrent._id.setInputType(anywheresoftware.b4a.objects.EditTextWrapper.INPUT_TYPE_DECIMAL_NUMBERS);
_result = mainmenu.mostCurrent._id.Show("Enter NEW PIN","NEW","Next","Cancel","",mainmenu.mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"logo.png").getObject());
if (_result!=anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
mainmenu.mostCurrent._main._sysuser = "";
mainmenu.mostCurrent._main._syspass = "";
mainmenu.mostCurrent._activity.Finish();
if (true) return "";
 };
_xnewpin = mainmenu.mostCurrent._id.getInput().trim();
if (_xnewpin.length()!=4) { 
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("PIN must be 4 digits long"),BA.ObjectToCharSequence(""),mainmenu.mostCurrent.activityBA);
if (true) return "";
 };
// Both strings are four characters here, so this rejects a new PIN equal to the current one.
if (_xnewpin.startsWith(_xpin)) { 
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("Please Enter a NEW PIN"),BA.ObjectToCharSequence(""),mainmenu.mostCurrent.activityBA);
if (true) return "";
 };
mainmenu.mostCurrent._id.setInput("");
mainmenu.mostCurrent._id.setPasswordMode(anywheresoftware.b4a.keywords.Common.True);
mainmenu.mostCurrent._id.setInputType(anywheresoftware.b4a.objects.EditTextWrapper.INPUT_TYPE_DECIMAL_NUMBERS);
_result = mainmenu.mostCurrent._id.Show("Confirm NEW PIN","Confirm","Next","Cancel","",mainmenu.mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"logo.png").getObject());
if (_result!=anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
mainmenu.mostCurrent._main._sysuser = "";
mainmenu.mostCurrent._main._syspass = "";
mainmenu.mostCurrent._activity.Finish();
if (true) return "";
 };
_xconfirmpin = mainmenu.mostCurrent._id.getInput().trim();
if (_xconfirmpin.length()!=4) { 
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("PIN must be 4 digits long"),BA.ObjectToCharSequence(""),mainmenu.mostCurrent.activityBA);
if (true) return "";
 };
// With equal lengths this is again an exact match: the confirmation must equal the new PIN.
if (_xnewpin.startsWith(_xconfirmpin)==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("NEW PIN not confirmed"),BA.ObjectToCharSequence(""),mainmenu.mostCurrent.activityBA);
if (true) return "";
 };
_transmit = "FunkShun=ChangePassword";
_transmit = _transmit+"&deVice="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._sysdevice);
_transmit = _transmit+"&userId="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._sysuser);
_transmit = _transmit+"&passWord="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._syspass);
_transmit = _transmit+"&PL="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._payload);
_transmit = _transmit+"&NewPassWord="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,_xnewpin);
_request.InitializePost2(mainmenu.mostCurrent._main._hostaddress,_transmit.getBytes("UTF8"));
_request.SetContentType("application/x-www-form-urlencoded");
_request.setTimeout(30000);
// Every request uses task id 1, so replies are told apart only by their text prefix.
_host.Execute(mainmenu.processBA,_request,1);
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mainmenu.mostCurrent.activityBA,BA.ObjectToCharSequence("Processing....."));
return "";
}
/**
 * Asks for the mobile number, normalizes it and requests the product list for it; the PRODUCTS
 * reply continues in Rx_StreamFinish. A cancelled prompt clears the number and sends nothing.
 */
public static String  _getcel() throws Exception{
int _result = 0;
mainmenu.mostCurrent._id.setInput("");
mainmenu.mostCurrent._id.setPasswordMode(anywheresoftware.b4a.keywords.Common.False);
mainmenu.mostCurrent._id.setInputType(anywheresoftware.b4a.objects.EditTextWrapper.INPUT_TYPE_PHONE);
_result = mainmenu.mostCurrent._id.Show("Enter Mobile Number","Number","Next","Cancel","",mainmenu.mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"logo.png").getObject());
if (_result!=anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
_tupnumber = "";
if (true) return "";
 };
_tupnumber = mainmenu.mostCurrent._id.getInput().trim();
// A 7-digit entry gets 242 prepended, and a 10-digit result then gets a leading 1, so 1234567
// becomes 2421234567 and then 12421234567. Anything shorter than 10 after the first step is
// rejected, and longer entries pass unchanged.
if (_tupnumber.length()==7) { 
_tupnumber = "242"+_tupnumber;};
if (_tupnumber.length()<10) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Invalid Cellular Number"),anywheresoftware.b4a.keywords.Common.False);
_tupamount = BA.NumberToString(0);
_tupnumber = "";
if (true) return "";
 };
if (_tupnumber.length()==10) { 
_tupnumber = "1"+_tupnumber;};
_transmit = "FunkShun=GetProducts";
_transmit = _transmit+"&deVice="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._sysdevice);
_transmit = _transmit+"&userId="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._sysuser);
_transmit = _transmit+"&passWord="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._syspass);
_transmit = _transmit+"&PL="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._payload);
_transmit = _transmit+"&PhoneNo="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,_tupnumber);
_request.InitializePost2(mainmenu.mostCurrent._main._hostaddress,_transmit.getBytes("UTF8"));
_request.SetContentType("application/x-www-form-urlencoded");
_request.setTimeout(60000);
_host.Execute(mainmenu.processBA,_request,1);
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mainmenu.mostCurrent.activityBA,BA.ObjectToCharSequence("Processing ..."));
return "";
}
/**
 * Runs from the globals event before activity_create. It allocates the scroll panel, fifteen tile
 * wrappers of which only 1 to 12 are placed, and the input dialog.
 */
public static String  _globals() throws Exception{
mainmenu.mostCurrent._dpanel = new anywheresoftware.b4a.objects.ScrollViewWrapper();
mainmenu.mostCurrent._mm = new anywheresoftware.b4a.objects.ImageViewWrapper[15];
{
int d1 = mainmenu.mostCurrent._mm.length;
for (int i1 = 0;i1 < d1;i1++) {
mainmenu.mostCurrent._mm[i1] = new anywheresoftware.b4a.objects.ImageViewWrapper();
}
}
;
mainmenu.mostCurrent._id = new anywheresoftware.b4a.agraham.dialogs.InputDialog();
return "";
}
/**
 * Hides the progress dialog the sender opened and shows the error text.
 */
public static String  _host_responseerror(anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpResponse _response,String _error,int _statuscode,int _taskid) throws Exception{
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence(_error),BA.ObjectToCharSequence("Host Error"),mainmenu.mostCurrent.activityBA);
return "";
}
/**
 * The append flag is False, so each reply replaces the previous contents of
 * received.data.mainmenu.
 */
public static String  _host_responsesuccess(anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpResponse _response,int _taskid) throws Exception{
// the body is written to the cache file and handled in Rx_StreamFinish
_response.GetAsynchronously(processBA,"Rx",anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"received.data.mainmenu",anywheresoftware.b4a.keywords.Common.False).getObject(),anywheresoftware.b4a.keywords.Common.True,_taskid);
return "";
}
public static void  _inputlist_result(int _result) throws Exception{
}
/**
 * Tiles 1 to 5, 8, 10 and 11 open other activities, tiles 6 and 7 start the PIN change and the
 * top-up, and tile 12 does nothing.
 */
public static String  _mm10_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mainmenu.mostCurrent._settings.getObject());
return "";
}
public static String  _mm11_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mainmenu.mostCurrent._sendit.getObject());
return "";
}
public static String  _mm12_click() throws Exception{
return "";
}
public static String  _mm1_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mainmenu.mostCurrent._sales.getObject());
return "";
}
public static String  _mm2_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mainmenu.mostCurrent._balance.getObject());
return "";
}
public static String  _mm3_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mainmenu.mostCurrent._transactions.getObject());
return "";
}
public static String  _mm4_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mainmenu.mostCurrent._winners.getObject());
return "";
}
public static String  _mm5_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mainmenu.mostCurrent._cashiersalesreport.getObject());
return "";
}
public static String  _mm6_click() throws Exception{
_changepin();
return "";
}
public static String  _mm7_click() throws Exception{
_getcel();
return "";
}
public static String  _mm8_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mainmenu.mostCurrent._topupreport.getObject());
return "";
}
/**
 * Each click starts a fresh state machine that asks for a phone number, asks for confirmation and
 * posts SendLink.
 */
public static void  _mm9_click() throws Exception{
ResumableSub_mm9_Click rsub = new ResumableSub_mm9_Click(null);
rsub.resume(processBA, null);
}
/**
 * Each resume call runs cases until one returns, and state records where to continue. After
 * Msgbox2Async the sub registers itself through WaitFor and sets state 16, so the msgbox_result
 * event resumes it with the pressed button in result[0].
 */
public static class ResumableSub_mm9_Click extends BA.ResumableSub {
public ResumableSub_mm9_Click(was.droid.pos.mainmenu parent) {
this.parent = parent;
}
was.droid.pos.mainmenu parent;
String _xline = "";
String _xphone = "";
int _result = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // each case is one step of the sub between waits
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
state = 1;
_xline = "";
_xphone = "";
mainmenu.mostCurrent._id.setInput("");
mainmenu.mostCurrent._id.setPasswordMode(anywheresoftware.b4a.keywords.Common.False);
mainmenu.mostCurrent._id.setInputType(anywheresoftware.b4a.objects.EditTextWrapper.INPUT_TYPE_PHONE);
break;

case 1:
state = 4;
// Show returns the pressed button. Only Cancel ends the sub, through case 3; any other close goes
// on to read the number.
if (mainmenu.mostCurrent._id.Show("Enter Cellular Phone Number","Phone","Next","Cancel","",mainmenu.mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null))==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
return;

case 4:
this.state = 5;
_xphone = mainmenu.mostCurrent._id.getInput().trim();
break;

case 5:
state = 8;
// Same 7-digit rule as _getcel, but no leading 1 is added, so 1234567 is sent as 2421234567.
if (_xphone.length()==7) { 
this.state = 7;
}
break;

case 7:
this.state = 8;
_xphone = "242"+_xphone;
break;

case 8:
state = 11;
if (_xphone.length()<10) { 
this.state = 10;
}
break;

case 10:
this.state = 11;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Invalid Cellular Phone Number"),anywheresoftware.b4a.keywords.Common.False);
return;

case 11:
state = 12;
_xline = "Send Link to "+_xphone+"?";
anywheresoftware.b4a.keywords.Common.Msgbox2Async(BA.ObjectToCharSequence(_xline),BA.ObjectToCharSequence("Confirm"),"Process","Cancel","",anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null)),mainmenu.processBA,anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.WaitFor("msgbox_result", mainmenu.processBA, this, null);
this.state = 16;
return;

case 12:
state = 15;
// Any button other than Cancel continues to the request in case 15.
if (_result==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
this.state = 14;
}
break;

case 14:
this.state = 15;
return;

case 15:
this.state = -1;
_transmit = "FunkShun=SendLink";
_transmit = _transmit+"&deVice="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._sysdevice);
_transmit = _transmit+"&userId="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._sysuser);
_transmit = _transmit+"&passWord="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._syspass);
_transmit = _transmit+"&Phone="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,_xphone);
_request.InitializePost2(mainmenu.mostCurrent._main._hostaddress,_transmit.getBytes("UTF8"));
_request.SetContentType("application/x-www-form-urlencoded");
_request.setTimeout(30000);
_host.Execute(mainmenu.processBA,_request,1);
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mainmenu.mostCurrent.activityBA,BA.ObjectToCharSequence("Processing....."));
break;

case 16:
this.state = 12;
// The button is unboxed from the event arguments before case 12 checks it for Cancel.
_result = (Integer) result[0];
break;

default:
break;
            }
        }
    }
}
public static void  _msgbox_result(int _result) throws Exception{
}
/**
 * Called when the connection started by _startprinter completes. On success it writes the whole
 * buffer, shows Printed!, then closes the writer and the link. On failure it offers Reprint, which
 * connects again with the buffer unchanged.
 */
public static String  _printer_connected(boolean _success) throws Exception{
int _result = 0;
if (_success) { 
_printer.Initialize(_cmp20.getOutputStream());
_printer.WriteLine(_printbuffer.ToString());
_printer.Flush();
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("Printed!"),BA.ObjectToCharSequence(""),mainmenu.mostCurrent.activityBA);
_printer.Close();
_cmp20.Disconnect();
 }else {
_result = anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence(""),BA.ObjectToCharSequence("Printer Error"),"Reprint","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mainmenu.mostCurrent.activityBA);
if (_result==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
_startprinter();
 }else {
 };
 };
return "";
}
/**
 * Rebuilds _printbuffer for the top-up just processed and prints it only when the print setting
 * starts with Yes. It needs _receive to hold the TOPUP reply with ACK removed, at least 13
 * characters long, and _tupamount to parse as a double.
 */
public static String  _printreceipt() throws Exception{
String _crlf = "";
_crlf = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(10));
// These formats are process-wide and stay set after the receipt is built.
DateTime.setDateFormat("dd-MMM-yyyy");
DateTime.setTimeFormat("HH:mm:ss");
_printbuffer.Initialize();
_buildprintline("START","CONTROL");
_buildprintline("CENTER","CONTROL");
_buildprintline("DWH","CONTROL");
_buildprintline("TOP UP","TEXT");
_buildprintline("NORMAL","CONTROL");
_buildprintline("NL","CONTROL");
_buildprintline("LEFT","CONTROL");
_buildprintline("********************************"+_crlf,"TEXT");
// _receive still begins with TOPUP, so characters 5 to 12 are the eight that follow it: user 1234
// with the reply TOPUP12345678 gives 1234-12345678.
_buildprintline("Receipt: "+mainmenu.mostCurrent._main._sysuser+"-"+_receive.substring(5,13)+_crlf,"TEXT");
_buildprintline("   Date: "+DateTime.Date(DateTime.getNow())+_crlf,"TEXT");
_buildprintline("   Time: "+DateTime.Time(DateTime.getNow())+_crlf,"TEXT");
_buildprintline(" Number: "+_tupnumber+_crlf,"TEXT");
// The amount string is parsed as a double and formatted by _snumber, then trimmed.
_buildprintline(" Amount: "+mainmenu.mostCurrent._udf._snumber(mainmenu.mostCurrent.activityBA,Double.parseDouble(_tupamount),8).trim()+_crlf,"TEXT");
_buildprintline("********************************"+_crlf,"TEXT");
_buildprintline("LEFT","CONTROL");
_buildprintline(mainmenu.mostCurrent._main._sysuser+"-"+_receive.substring(5,13),"BARCODE");
_buildprintline("NL","CONTROL");
_buildprintline("NL","CONTROL");
_buildprintline("NL","CONTROL");
_buildprintline("PRINT","CONTROL");
if (mainmenu.mostCurrent._main._sysprint.startsWith("Yes")) { 
_startprinter();
 };
return "";
}
/**
 * Allocates the objects shared by every instance in the process and resets the strings. The
 * printer control strings stay empty until activity_create sets them.
 */
public static String  _process_globals() throws Exception{
_host = new anywheresoftware.b4h.okhttp.OkHttpClientWrapper();
_request = new anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest();
_receive = "";
_transmit = "";
_tupnumber = "";
_tupamount = "";
_tupbiller = "";
_tuptelcon = "";
_printbuffer = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_btadmin = new anywheresoftware.b4a.objects.Serial.BluetoothAdmin();
_cmp20 = new anywheresoftware.b4a.objects.Serial();
_printer = new anywheresoftware.b4a.objects.streams.File.TextWriterWrapper();
_anormal = "";
_abold = "";
_adoublewide = "";
_adoublehigh = "";
_adoublewidehigh = "";
_aunderline = "";
return "";
}
/**
 * Each finished download starts a new state machine over the cached reply.
 */
public static void  _rx_streamfinish(boolean _success,int _taskid) throws Exception{
ResumableSub_Rx_StreamFinish rsub = new ResumableSub_Rx_StreamFinish(null,_success,_taskid);
rsub.resume(processBA, null);
}
/**
 * Parses the reply held in _receive. A PRODUCTS reply is split into fixed-width records shown as a
 * list, and the chosen record sends a TopItUp request whose own reply later arrives here again.
 * Any other reply must start with ACK; after ACK is removed, PIN logs the user out, TOPUP prints a
 * receipt, and any other text is shown. A reply without ACK is shown whole.
 */
public static class ResumableSub_Rx_StreamFinish extends BA.ResumableSub {
public ResumableSub_Rx_StreamFinish(was.droid.pos.mainmenu parent,boolean _success,int _taskid) {
this.parent = parent;
this._success = _success;
this._taskid = _taskid;
}
was.droid.pos.mainmenu parent;
boolean _success;
int _taskid;
anywheresoftware.b4a.objects.collections.List _prices = null;
anywheresoftware.b4a.objects.collections.List _dprice = null;
String _mline = "";
int _index = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // each case is one step of the sub between waits
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
state = 1;
_prices = new anywheresoftware.b4a.objects.collections.List();
_dprice = new anywheresoftware.b4a.objects.collections.List();
_mline = "";
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
// Reads the entire reply into _receive, replacing whatever the previous request left there.
_receive = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"received.data.mainmenu");
break;

case 1:
state = 12;
if (_receive.startsWith("PRODUCTS")) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
// Drops the 8-character PRODUCTS prefix.
_receive = _receive.substring(8);
_prices.Initialize();
_dprice.Initialize();
break;

case 4:
this.state = 7;
// A record takes 36 characters, so a remainder of 35 or fewer ends the loop and is not listed.
if (_receive.length()>35) {
this.state = 6;
}
break;

case 6:
// each product record is 36 characters: code and amount, name, price
this.state = 4;
_prices.Add(_receive.substring(0,11));
_dprice.Add(_receive.substring(11,31).trim()+" ($"+_receive.substring(31,36).trim()+")");
_receive = _receive.substring(36).trim();
break;

case 7:
this.state = 8;
// Shows the display strings with none preselected, then waits. State 23 stores the chosen index
// when inputlist_result arrives.
anywheresoftware.b4a.keywords.Common.InputListAsync(_dprice,BA.ObjectToCharSequence("Select Amount"),-1,mainmenu.processBA,anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.WaitFor("inputlist_result", mainmenu.processBA, this, null);
this.state = 23;
return;

case 8:
state = 11;
// A negative index ends the sub without sending anything.
if (_index<0) { 
this.state = 10;
}
break;

case 10:
this.state = 11;
return;

case 11:
this.state = 12;
_mline = BA.ObjectToString(_prices.Get(_index));
// _prices and _dprice share indices, so the chosen line maps back to its record. Characters 8
// onward are the amount, which is kept for the receipt.
_tupamount = _mline.substring(8).trim();
_transmit = "FunkShun=TopItUp";
_transmit = _transmit+"&deVice="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._sysdevice);
_transmit = _transmit+"&userId="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._sysuser);
_transmit = _transmit+"&passWord="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._syspass);
_transmit = _transmit+"&PL="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,mainmenu.mostCurrent._main._payload);
_transmit = _transmit+"&PhoneNo="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,_tupnumber);
_transmit = _transmit+"&Product="+mainmenu.mostCurrent._udf._httpstring(mainmenu.mostCurrent.activityBA,_mline.substring(0,8).trim());
_transmit = _transmit+"&Amount="+_mline.substring(8).trim();
_request.InitializePost2(mainmenu.mostCurrent._main._hostaddress,_transmit.getBytes("UTF8"));
_request.SetContentType("application/x-www-form-urlencoded");
_request.setTimeout(60000);
_host.Execute(mainmenu.processBA,_request,1);
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mainmenu.mostCurrent.activityBA,BA.ObjectToCharSequence("Processing ..."));
// This run ends here; the TopItUp reply starts a new Rx_StreamFinish.
return;

case 12:
state = 15;
if (_receive.startsWith("ACK")==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 14;
}
break;

case 14:
this.state = 15;
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(_receive),BA.ObjectToCharSequence("!"),mainmenu.processBA);
return;

case 15:
this.state = 16;
// Removing ACK makes the checks below and the receipt see the reply starting at its keyword.
_receive = _receive.substring(3);
break;

case 16:
state = 19;
if (_receive.startsWith("PIN")) { 
this.state = 18;
}
break;

case 18:
this.state = 19;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("PIN Updated.  Please Log in"),anywheresoftware.b4a.keywords.Common.True);
mainmenu.mostCurrent._main._sysuser = "";
mainmenu.mostCurrent._main._syspass = "";
// Clearing the credentials and finishing closes the menu and drops the stored login.
mainmenu.mostCurrent._activity.Finish();
return;

case 19:
state = 22;
if (_receive.startsWith("TOPUP")) { 
this.state = 21;
}
break;

case 21:
this.state = 22;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Top Up Processed"),anywheresoftware.b4a.keywords.Common.False);
// The receipt relies on _tupnumber and _tupamount still holding this top-up's values.
_printreceipt();
return;

case 22:
this.state = -1;
// Any other ACK reply is shown with ACK removed.
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(_receive),BA.ObjectToCharSequence(""),mainmenu.processBA);
break;

case 23:
this.state = 8;
// Stores the chosen list index before case 8 checks it.
_index = (Integer) result[0];
break;

default:
break;
            }
        }
    }
}
/**
 * Looks up paired Bluetooth devices and connects only when exactly one is paired, using the value
 * stored under its first key. The connection result arrives in _printer_connected. If no device is
 * paired or more than one is, a message is shown instead.
 */
public static String  _startprinter() throws Exception{
anywheresoftware.b4a.objects.collections.Map _deviceaddresses = null;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Printing....."),anywheresoftware.b4a.keywords.Common.True);
// Starting from an empty map means a failed lookup leaves the size at 0, so the Printer Not Found
// message also follows the lookup error message.
_deviceaddresses = new anywheresoftware.b4a.objects.collections.Map();
_deviceaddresses.Initialize();
try {
_deviceaddresses = _cmp20.GetPairedDevices();
 } 
       catch (Exception e7) {
			processBA.setLastException(e7);
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("Getting Paired Devices"),BA.ObjectToCharSequence("Printer Error"),mainmenu.mostCurrent.activityBA);
if (_printer.IsInitialized()) { 
_printer.Close();};
_cmp20.Disconnect();
 };
if (_deviceaddresses.getSize()==0) { 
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("Error Connecting to Printer - Printer Not Found"),BA.ObjectToCharSequence(""),mainmenu.mostCurrent.activityBA);
if (true) return "";
 };
// Size 1 is the only case that connects, since size 0 has already returned.
if (_deviceaddresses.getSize()<2) { 
try {
_cmp20.Connect(processBA,BA.ObjectToString(_deviceaddresses.Get(_deviceaddresses.GetKeyAt(0))));
 } 
       catch (Exception e14) {
			processBA.setLastException(e14);
// A connect call that throws shows a message, and the writer and link are closed so a later
// Reprint starts over.
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("Connecting"),BA.ObjectToCharSequence("Printer Error"),mainmenu.mostCurrent.activityBA);
if (_printer.IsInitialized()) { 
_printer.Close();};
_cmp20.Disconnect();
 };
 }else {
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("BlueTooth Error!"),BA.ObjectToCharSequence(""),mainmenu.mostCurrent.activityBA);
 };
return "";
}
}
