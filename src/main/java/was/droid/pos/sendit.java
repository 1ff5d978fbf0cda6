/*
 * Runs one screen that takes sender and recipient names, phone numbers and an amount, asks a
 * remote host for an exchange rate and fee percentage, and shows the fee, total and payout as an
 * HTML table. When the user confirms, it posts the transfer and prints a receipt over a Bluetooth
 * serial printer. The Android lifecycle methods drive the BA runtime, which calls the lowercase
 * "_name" subs below by event name. A host reply goes from host_responsesuccess into
 * rx_streamfinish, which either stores the rate or builds the receipt and starts the printer sub;
 * that sub's connection result ends in printer_connected. The static fields hold the rate, totals,
 * HTTP objects and print buffer that all of these handlers share.
 */
package was.droid.pos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.agraham.dialogs.InputDialog;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.ListViewWrapper;
import anywheresoftware.b4a.objects.Serial;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.WebViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4h.okhttp.OkHttpClientWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class sendit extends Activity implements B4AActivity{
	/**
	 * The live instance. It is set in onCreate and onResume and cleared in onPause, and the
	 * deferred callbacks compare against it so that work meant for a replaced instance is dropped.
	 */
	public static sendit mostCurrent;
	/**
	 * Stops WaitForLayout from running afterFirstLayout a second time. It is reset to false in
	 * every onCreate, so each new instance gets exactly one run.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only until the first activity_create has been raised in this process; it is passed to
	 * that sub as its firsttime argument.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide runtime, created by the first onCreate and reused by later instances. The
	 * static subs raise events and own the printer sub through it, so it must outlive any single
	 * activity.
	 */
	public static BA processBA;
	/**
	 * Per-instance runtime, built only once the layout has a size. It stays null before that, and
	 * onResume uses this to tell a first start from a return.
	 */
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak reference set in onPause when the activity is not finishing, so the next onCreate can
     * finish the instance it replaces without keeping it alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves mostCurrent and the paused flag
     * untouched.
     */
    public static boolean dontPause;
    /**
     * Looked up on the first key press and then cached; null means the lookup has not happened
     * yet.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	public Common __c = null;
	public ImageViewWrapper _shipper = null;
	public ImageViewWrapper _benefit = null;
	public ImageViewWrapper _calcul = null;
	public ImageViewWrapper _dothesend = null;
	public ImageViewWrapper _calculate = null;
	public WebViewWrapper _calcs = null;
	public static int _xc = 0;
	public static String _xline = "";
	/**
	 * Results of _calc, kept static so the receipt and the send request reuse exactly the values
	 * that were shown on screen.
	 */
	public static double _calcfees = 0;
	public static double _calctotal = 0;
	public static double _calcpayout = 0;
	/**
	 * Whole-number rate taken from the host reply; fractional parts are lost by the int cast in
	 * rx_streamfinish.
	 */
	public static int _calcforex = 0;
	/**
	 * Fee as a percentage of the amount; 5 means five percent.
	 */
	public static double _calcfeerate = 0;
	/**
	 * Rebuilt from empty by every _calc call and loaded into the WebView as one HTML string.
	 */
	public StringBuilderWrapper _mhtml = null;
	public ListViewWrapper _dlist = null;
	public InputDialog _id = null;
	public EditTextWrapper _etfrom = null;
	public EditTextWrapper _etfrommobile = null;
	public EditTextWrapper _etto = null;
	public EditTextWrapper _ettomobile = null;
	public EditTextWrapper _ettoamount = null;
	public main _main = null;
	public udf _udf = null;
	public mainmenu _mainmenu = null;
	public topupreport _topupreport = null;
	public winners _winners = null;
	public sales _sales = null;
	public balance _balance = null;
	public settings _settings = null;
	public cashiersalesreport _cashiersalesreport = null;
	public details _details = null;
	public starter _starter = null;
	public transactions _transactions = null;
	public httputils2service _httputils2service = null;

/**
 * Printer mode prefixes. They stay empty until activity_create fills them, so printing before that
 * would send no mode bytes.
 */
public static String _anormal = "";
public static String _abold = "";
public static String _adoublehigh = "";
public static String _adoublewide = "";
public static String _adoublewidehigh = "";
public static String _aunderline = "";
/**
 * Trimmed text of the last host reply, read back from the cache file. The receipt takes characters
 * 4 to 12 of it.
 */
public static String _receive = "";
public static String _transmit = "";
public static OkHttpClientWrapper _host = null;
public static OkHttpClientWrapper.OkHttpRequest _request = null;
/**
 * Bluetooth serial link. Its events use the "Printer" prefix set in activity_create, so the
 * connect result arrives in _printer_connected.
 */
public static Serial _cmp20 = null;
public static File.TextWriterWrapper _printer = null;
/**
 * Holds the whole receipt. _printreceipt fills it, _printer_connected writes it in one piece, and
 * it stays unchanged across reprints.
 */
public static StringBuilderWrapper _printbuffer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		// The first instance creates processBA and loads the sub table. Later instances reuse it
		// and finish the earlier instance that onPause recorded.
		if (processBA == null) {
			processBA = new BA(getApplicationContext(), null, null, "was.droid.pos", "was.droid.pos.sendit");
			processBA.loadHtSubs(getClass());
			BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		} else if (previousOne != null) {
			Activity previous = previousOne.get();
			if (previous != null && previous != this) {
				BA.LogInfo("Killing previous instance (sendit).");
				previous.finish();
			}
		}
		// Marked paused until afterFirstLayout, so no event sub runs before the views exist.
		processBA.setActivityPaused(true);
		processBA.runHook("oncreate", this, null);
		// Drops the reference to the old instance's BA; afterFirstLayout installs the new one.
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
		WaitForLayout waitForLayout = new WaitForLayout();
		// The same WaitForLayout is handed to the starter helper, and it is posted here as well
		// only when that call returns true.
		if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, waitForLayout, false))
			BA.handler.postDelayed(waitForLayout, 5);
	}

	/**
	 * Finishes startup once the layout has a size. Order matters: activityBA must exist before the
	 * ActivityWrapper, the process globals and _globals must run before activity_create uses the
	 * views, and resume is raised only after create.
	 */
	private void afterFirstLayout() {
		if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "was.droid.pos", "was.droid.pos.sendit");
		processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
		// Restarts view id numbering for this instance's views.
		ViewWrapper.lastId = 0;
		_activity = new ActivityWrapper(activityBA, "activity");
		Msgbox.isDismissing = false;
		if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "was.droid.pos.sendit", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
		initializeProcessGlobals();
		initializeGlobals();

		BA.LogInfo("** Activity (sendit) Create " + (isFirst ? "(first time)" : "") + " **");
		processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create can take long enough for a newer instance to appear; this check stops
		// the stale one from raising resume.
		if (this != mostCurrent)
			return;
		processBA.setActivityPaused(false);
		BA.LogInfo("** Activity (sendit) Resume **");
		processBA.raiseEvent(null, "activity_resume");
		// Called through reflection so that menu items added during create show up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void addMenuItem(B4AMenuItem item) {
		// Items gather here during create, and onCreateOptionsMenu later turns them into real menu
		// entries.
		if (menuItems == null)
			menuItems = new java.util.ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			// The home button is enabled only when a handler sub exists, because
			// onOptionsItemSelected does nothing but raise that event.
			if (processBA.subExists("activity_actionbarhomeclick")) {
				Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
					getClass().getMethod("getActionBar").invoke(this), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A hook that returns true takes over the menu completely. With no collected items the
		// method returns false and no menu is shown.
		if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
			return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
					if (bmi.addToBar) {
						MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Event names are lowercased with BA.cul so that they match the lowercase sub names.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			processBA.raiseEvent(null, "activity_actionbarhomeclick");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		processBA.runHook("onstart", this, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		processBA.runHook("onstop", this, null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (processBA.subExists("activity_windowfocuschanged"))
			processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
	}

	public static Class<?> getObject() {
		return sendit.class;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Order of handling: the hook first, then activity_keypress if such a sub exists,
		// otherwise the default handling.
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// the back key is handled after the current event on newer devices
			if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed handleKey = new HandleKeyDelayed();
				handleKey.kc = keyCode;
				BA.handler.post(handleKey);
				return true;
			}
			// runDirectly returns true when the sub handled the key, or when the key is back, in
			// which case it finishes the activity itself.
			if (new HandleKeyDelayed().runDirectly(keyCode))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
			return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			// A null result from the sub counts as handled.
			Boolean handled = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (handled == null || handled)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the new one.
		this.setIntent(intent);
		processBA.runHook("onnewintent", this, new Object[] {intent});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Returns early when afterFirstLayout never ran, since _activity is then null, and for a
		// stale instance.
		if (_activity == null)
			return;
		if (this != mostCurrent)
			return;
		Msgbox.dismiss(true);
		if (!dontPause)
			BA.LogInfo("** Activity (sendit) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
		else
			BA.LogInfo("** Activity (sendit) Pause event (activity is not paused). **");
		if (mostCurrent != null)
			processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
		// Only a real pause clears mostCurrent; the deferred callbacks then see null and do
		// nothing.
		if (!dontPause) {
			processBA.setActivityPaused(true);
			mostCurrent = null;
		}
		// Recorded only when the activity is not finishing, so a closing activity is not finished
		// again by the next onCreate.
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
		// On the first start activityBA is still null and afterFirstLayout raises the resume. On
		// later returns a ResumeMessage is posted instead.
		mostCurrent = this;
		Msgbox.isDismissing = false;
		if (activityBA != null) {
			BA.handler.post(new ResumeMessage(mostCurrent));
		}
		processBA.runHook("onresume", this, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
		processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}

	private static void initializeGlobals() {
		// Raises the globals event, which runs _globals to create fresh view wrappers before
		// activity_create initializes them.
		processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onRequestPermissionsResult(int requestCode,
		String[] permissions, int[] grantResults) {
		// permissions and grantResults are read as parallel arrays; one activity_permissionresult
		// event is raised per permission with its name and a granted flag.
		for (int i = 0;i < permissions.length;i++) {
			Object[] o;
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
				o = new Object[] {permissions[i], true};
			else
				o = new Object[] {permissions[i], false};
			processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
		}
		
	}

	public static void initializeProcessGlobals() {
		try {
			// Calls the main class's initializeProcessGlobals through reflection; any failure is
			// rethrown unchecked and ends startup.
			Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

/**
 * Appends one piece to _printbuffer. CONTROL keywords map to prefixes or alignment sequences, TEXT
 * is appended as is, and any unmatched keyword appends nothing.
 */
public static String _buildprintline(String _text,String _typ) throws Exception{
if ((_typ).equals("CONTROL")) { 
if ((_text).equals("DWH")) { 
_printbuffer.Append(_adoublewidehigh);
 }else if((_text).equals("DH")) { 
_printbuffer.Append(_adoublehigh);
 }else if((_text).equals("DW")) { 
_printbuffer.Append(_adoublewide);
 }else if((_text).equals("NORMAL")) { 
_printbuffer.Append(_anormal);
 }else if((_text).equals("CENTER")) { 
 // ESC a 1: center alignment
_printbuffer.Append(BA.ObjectToString(Common.Chr(0x1b))+"a"+BA.ObjectToString(Common.Chr(1))+Common.CRLF);
 }else if((_text).equals("LEFT")) { 
 // ESC a 0: left alignment
_printbuffer.Append(BA.ObjectToString(Common.Chr(0x1b))+"a"+BA.ObjectToString(Common.Chr(0))+Common.CRLF);
 }else if((_text).equals("RIGHT")) { 
 // ESC a 2: right alignment
_printbuffer.Append(BA.ObjectToString(Common.Chr(0x1b))+"a"+BA.ObjectToString(Common.Chr(2))+Common.CRLF);
 }else if((_text).equals("NL")) { 
_printbuffer.Append(Common.CRLF);
 };
 }else if((_typ).equals("TEXT")) { 
// Text of two characters or fewer is dropped. "WSM" (3) is printed, while "" or "ab" would add
// nothing.
if (_text.length()>2) { 
_printbuffer.Append(_text);
 };
 };
return "";
}
/**
 * Works out fees, total and payout from the amount field, then renders them as a five-row table.
 * Example: amount 100, fee rate 5 and rate 130 give fees 100 × 0.05 = 5, total 105 and payout 100
 * × 130 = 13000.
 */
public static String _calc() throws Exception{
// udf._val reads the same field text three times; all three results must agree for the table to
// match what is sent.
_calcfees = udf._val(mostCurrent.activityBA,mostCurrent._ettoamount.getText())*(_calcfeerate/100);
_calctotal = udf._val(mostCurrent.activityBA,mostCurrent._ettoamount.getText())+_calcfees;
_calcpayout = udf._val(mostCurrent.activityBA,mostCurrent._ettoamount.getText())*_calcforex;
mostCurrent._mhtml.Initialize();
mostCurrent._mhtml.Append("<table width=360 align=center style='border: solid;' >");
mostCurrent._mhtml.Append("<tr style='font-size: 24px;' >");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append("Montant&nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append(udf._snumber(mostCurrent.activityBA,udf._val(mostCurrent.activityBA,mostCurrent._ettoamount.getText()),10).trim());
mostCurrent._mhtml.Append("&nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("</tr>");
mostCurrent._mhtml.Append("<tr style='font-size: 24px;' >");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append("Tarif&nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append(udf._snumber(mostCurrent.activityBA,_calcfees,10).trim());
mostCurrent._mhtml.Append("&nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("</tr>");
mostCurrent._mhtml.Append("<tr style='font-size: 24px;' >");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append("*** Total&nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append(udf._snumber(mostCurrent.activityBA,_calctotal,10).trim());
mostCurrent._mhtml.Append("&nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("</tr>");
mostCurrent._mhtml.Append("<tr style='font-size: 24px;' >");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append("$1 = &nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append(udf._znumber(mostCurrent.activityBA,_calcforex,10).trim());
mostCurrent._mhtml.Append(" HTG&nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("</tr>");
mostCurrent._mhtml.Append("<tr style='font-size: 24px;' >");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append("PAY OUT&nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("<td align=right >");
mostCurrent._mhtml.Append(udf._znumber(mostCurrent.activityBA,_calcpayout,10).trim());
mostCurrent._mhtml.Append(" HTG&nbsp;");
mostCurrent._mhtml.Append("</td>");
mostCurrent._mhtml.Append("</tr>");
mostCurrent._mhtml.Append("</table>");
// LoadHtml replaces the whole page, so each call shows only the latest figures.
mostCurrent._calcs.LoadHtml(mostCurrent._mhtml.ToString());
return "";
}
/**
 * Builds the receipt from the form fields and the stored totals, then starts the asynchronous
 * printer connection. It returns before anything has printed.
 */
public static String _printreceipt() throws Exception{
String _crlf = "";
String _etox = "";
String _emobx = "";
String _efrox = "";
String _efromobx = "";
// _xline is cleared but not used in this method.
_xline = "";
// TEXT pieces are appended verbatim, so every line carries its own CR LF.
_crlf = BA.ObjectToString(Common.Chr(13))+BA.ObjectToString(Common.Chr(10));
_etox = (mostCurrent._etto.getText());
// Names are cut to 29 characters and phones to 20, then trimmed, so each fits on one receipt line.
if (_etox.length()>29) { 
_etox = _etox.substring(0,29).trim();};
_emobx = (mostCurrent._ettomobile.getText());
if (_emobx.length()>20) { 
_emobx = _emobx.substring(0,20).trim();};
_efrox = (mostCurrent._etfrom.getText());
if (_efrox.length()>29) { 
_efrox = _efrox.substring(0,29).trim();};
_efromobx = (mostCurrent._etfrommobile.getText());
if (_efromobx.length()>20) { 
_efromobx = _efromobx.substring(0,20).trim();};
// These formats are global and shape the DateTime.Date and DateTime.Time calls below.
DateTime.setDateFormat("dd/MM/yyyy");
DateTime.setTimeFormat("HH:mm:ss");
// Initialize empties the buffer so a previous receipt is not printed again.
_printbuffer.Initialize();
_buildprintline("START","CONTROL");
_buildprintline("CENTER","CONTROL");
_buildprintline("DWH","CONTROL");
_buildprintline("WSM","TEXT");
_buildprintline("NORMAL","CONTROL");
_buildprintline("NL","CONTROL");
_buildprintline("LEFT","CONTROL");
_buildprintline("********************************"+_crlf,"TEXT");
_buildprintline("DH","CONTROL");
// The reference is characters 4 to 12 of the reply, just after the "XFer" prefix. For
// "XFer12345678OK" it prints "12345678".
_buildprintline("   Recu: "+main._sysuser+" - "+_receive.substring(4,12)+_crlf,"TEXT");
_buildprintline("NORMAL","CONTROL");
_buildprintline("   Date: "+DateTime.Date(DateTime.getNow())+_crlf,"TEXT");
_buildprintline("  Heure: "+DateTime.Time(DateTime.getNow())+_crlf+_crlf,"TEXT");
_buildprintline("Expediteur"+_crlf,"TEXT");
_buildprintline("  "+_efromobx.trim()+_crlf,"TEXT");
_buildprintline("  "+_efrox.trim()+_crlf+_crlf,"TEXT");
_buildprintline("Beneficiaire"+_crlf,"TEXT");
_buildprintline("  "+_emobx.trim()+_crlf,"TEXT");
_buildprintline("  "+_etox.trim()+_crlf+_crlf,"TEXT");
// The amount text goes through Double.parseDouble here instead of udf._val, unlike in _calc.
_buildprintline("Montant:  "+udf._snumber(mostCurrent.activityBA,Double.parseDouble(mostCurrent._ettoamount.getText()),10)+_crlf,"TEXT");
_buildprintline("  Tarif:  "+udf._snumber(mostCurrent.activityBA,_calcfees,10)+_crlf,"TEXT");
_buildprintline("  Total:  "+udf._snumber(mostCurrent.activityBA,_calctotal,10)+_crlf+_crlf,"TEXT");
_buildprintline("     $1:  "+udf._znumber(mostCurrent.activityBA,_calcforex,10)+" HTG"+_crlf+_crlf,"TEXT");
// Each mode or alignment is set before the text it applies to and reset after it, so the large
// payout line does not carry over to the lines that follow.
_buildprintline("DWH","CONTROL");
_buildprintline("RIGHT","CONTROL");
_buildprintline(udf._znumber(mostCurrent.activityBA,_calcpayout,10).trim()+" HTG"+_crlf,"TEXT");
_buildprintline("NORMAL","CONTROL");
_buildprintline("LEFT","CONTROL");
_buildprintline("********************************"+_crlf,"TEXT");
_buildprintline("CENTER","CONTROL");
_buildprintline("DH","CONTROL");
_buildprintline("Example Shop"+_crlf,"TEXT");
_buildprintline("Building A"+_crlf,"TEXT");
_buildprintline("Main Street, 1st floor"+_crlf,"TEXT");
_buildprintline("City Center"+_crlf,"TEXT");
_buildprintline("NORMAL","CONTROL");
_buildprintline("NL","CONTROL");
_buildprintline("NL","CONTROL");
_buildprintline("NL","CONTROL");
_buildprintline("PRINT","CONTROL");
_startprinter();
return "";
}
/**
 * Places every view with percentages of the screen width. With a 1000 px width the rows are 120 px
 * high with 20 px gaps, and the tops run 0, 140, 280, 440, 580, 720, 860, 1020 and 1160 for the
 * WebView.
 */
public static String _activity_create(boolean _firsttime) throws Exception{
double _rowheight = 0;
double _top = 0;
int _width = 0;
double _isize = 0;
_rowheight = Common.PerXToCurrent(12,mostCurrent.activityBA);
mostCurrent._activity.setColor(Colors.White);
mostCurrent._shipper.Initialize(mostCurrent.activityBA,"");
mostCurrent._shipper.setGravity(Gravity.FILL);
mostCurrent._shipper.setBitmap(Common.LoadBitmap(File.getDirAssets(),"shipper.png").getObject());
// Section images run from -2% to 104% of the width, so they reach past both screen edges. The
// header is 10% high against 12% for the other rows.
mostCurrent._activity.AddView(mostCurrent._shipper.getObject(),-Common.PerXToCurrent(2,mostCurrent.activityBA),0,Common.PerXToCurrent(104,mostCurrent.activityBA),Common.PerXToCurrent(10,mostCurrent.activityBA));
_top = _rowheight+Common.PerXToCurrent(2,mostCurrent.activityBA);
_width = Common.PerXToCurrent(100,mostCurrent.activityBA)-2*Common.PerXToCurrent(2,mostCurrent.activityBA);
mostCurrent._etfrom.Initialize(mostCurrent.activityBA,"");
mostCurrent._etfrom.setColor(Colors.DarkGray);
mostCurrent._etfrom.setHint("Nom Expediteur");
mostCurrent._etfrom.setInputType(EditTextWrapper.INPUT_TYPE_TEXT);
mostCurrent._activity.AddView(mostCurrent._etfrom.getObject(),Common.PerXToCurrent(2,mostCurrent.activityBA),(int) (_top),_width,(int) (_rowheight));
_top = _top+_rowheight+Common.PerXToCurrent(2,mostCurrent.activityBA);
mostCurrent._etfrommobile.Initialize(mostCurrent.activityBA,"");
mostCurrent._etfrommobile.setColor(Colors.DarkGray);
mostCurrent._etfrommobile.setText(BA.ObjectToCharSequence("242"));
mostCurrent._etfrommobile.setHint("Téléphone Expediteur");
mostCurrent._etfrommobile.setInputType(EditTextWrapper.INPUT_TYPE_PHONE);
mostCurrent._activity.AddView(mostCurrent._etfrommobile.getObject(),Common.PerXToCurrent(2,mostCurrent.activityBA),(int) (_top),_width,(int) (_rowheight));
// A double gap sets the recipient section apart from the sender fields.
_top = _top+_rowheight+Common.PerXToCurrent(2,mostCurrent.activityBA)+Common.PerXToCurrent(2,mostCurrent.activityBA);
mostCurrent._benefit.Initialize(mostCurrent.activityBA,"");
mostCurrent._benefit.setGravity(Gravity.FILL);
mostCurrent._benefit.setBitmap(Common.LoadBitmap(File.getDirAssets(),"benefit.png").getObject());
mostCurrent._activity.AddView(mostCurrent._benefit.getObject(),-Common.PerXToCurrent(2,mostCurrent.activityBA),(int) (_top),Common.PerXToCurrent(104,mostCurrent.activityBA),(int) (_rowheight));
_top = _top+_rowheight+Common.PerXToCurrent(2,mostCurrent.activityBA);
mostCurrent._etto.Initialize(mostCurrent.activityBA,"");
mostCurrent._etto.setColor(Colors.DarkGray);
mostCurrent._etto.setHint("Nom Bénéficiaire");
mostCurrent._etto.setInputType(EditTextWrapper.INPUT_TYPE_TEXT);
mostCurrent._activity.AddView(mostCurrent._etto.getObject(),Common.PerXToCurrent(2,mostCurrent.activityBA),(int) (_top),_width,(int) (_rowheight));
_top = _top+_rowheight+Common.PerXToCurrent(2,mostCurrent.activityBA);
mostCurrent._ettomobile.Initialize(mostCurrent.activityBA,"");
mostCurrent._ettomobile.setColor(Colors.DarkGray);
mostCurrent._ettomobile.setText(BA.ObjectToCharSequence("509"));
mostCurrent._ettomobile.setHint("Téléphone Bénéficiaire");
mostCurrent._ettomobile.setInputType(EditTextWrapper.INPUT_TYPE_PHONE);
mostCurrent._activity.AddView(mostCurrent._ettomobile.getObject(),Common.PerXToCurrent(2,mostCurrent.activityBA),(int) (_top),_width,(int) (_rowheight));
_top = _top+_rowheight+Common.PerXToCurrent(2,mostCurrent.activityBA);
mostCurrent._ettoamount.Initialize(mostCurrent.activityBA,"");
mostCurrent._ettoamount.setColor(Colors.DarkGray);
mostCurrent._ettoamount.setHint("Montant");
mostCurrent._ettoamount.setInputType(EditTextWrapper.INPUT_TYPE_NUMBERS);
mostCurrent._activity.AddView(mostCurrent._ettoamount.getObject(),Common.PerXToCurrent(2,mostCurrent.activityBA),(int) (_top),_width,(int) (_rowheight));
_top = _top+_rowheight+Common.PerXToCurrent(2,mostCurrent.activityBA)+Common.PerXToCurrent(2,mostCurrent.activityBA);
mostCurrent._calcul.Initialize(mostCurrent.activityBA,"");
mostCurrent._calcul.setGravity(Gravity.FILL);
mostCurrent._calcul.setBitmap(Common.LoadBitmap(File.getDirAssets(),"calculation.png").getObject());
mostCurrent._activity.AddView(mostCurrent._calcul.getObject(),-Common.PerXToCurrent(2,mostCurrent.activityBA),(int) (_top),Common.PerXToCurrent(104,mostCurrent.activityBA),(int) (_rowheight));
_top = _top+_rowheight+Common.PerXToCurrent(2,mostCurrent.activityBA);
mostCurrent._calcs.Initialize(mostCurrent.activityBA,"");
// The WebView fills from its top down to 2% of the width above the bottom; the two buttons are
// drawn over it.
mostCurrent._activity.AddView(mostCurrent._calcs.getObject(),0,(int) (_top),Common.PerXToCurrent(100,mostCurrent.activityBA),(int) (Common.PerYToCurrent(100,mostCurrent.activityBA)-_top-Common.PerXToCurrent(2,mostCurrent.activityBA)));
_isize = Common.PerXToCurrent(23,mostCurrent.activityBA);
// The event name "CalcIT" routes clicks to _calcit_click, and "SendMoney" below routes them to
// _sendmoney_click.
mostCurrent._calculate.Initialize(mostCurrent.activityBA,"CalcIT");
mostCurrent._calculate.setGravity(Gravity.FILL);
mostCurrent._calculate.setBitmap(Common.LoadBitmap(File.getDirAssets(),"calc.png").getObject());
// Both buttons are squares 23% of the width wide. One sits bottom-left, and the other takes the
// same top at the bottom-right.
mostCurrent._activity.AddView(mostCurrent._calculate.getObject(),Common.PerXToCurrent(2,mostCurrent.activityBA),(int) (Common.PerYToCurrent(100,mostCurrent.activityBA)-Common.PerXToCurrent(2,mostCurrent.activityBA)-_isize),(int) (_isize),(int) (_isize));
mostCurrent._dothesend.Initialize(mostCurrent.activityBA,"SendMoney");
mostCurrent._dothesend.setGravity(Gravity.FILL);
mostCurrent._dothesend.setBitmap(Common.LoadBitmap(File.getDirAssets(),"send.png").getObject());
mostCurrent._activity.AddView(mostCurrent._dothesend.getObject(),(int) (Common.PerXToCurrent(100,mostCurrent.activityBA)-_isize-Common.PerXToCurrent(2,mostCurrent.activityBA)),mostCurrent._calculate.getTop(),(int) (_isize),(int) (_isize));
// The "host" prefix sends HTTP results to _host_responsesuccess and _host_responseerror.
_host.Initialize("host");
_cmp20.Initialize("Printer");
 // ESC ! n print mode selections
_anormal = BA.ObjectToString(Common.Chr(0x1b))+"!"+BA.ObjectToString(Common.Chr(0x00));
_abold = BA.ObjectToString(Common.Chr(0x1b))+"!"+BA.ObjectToString(Common.Chr(0x08));
_adoublehigh = BA.ObjectToString(Common.Chr(0x1b))+"!"+BA.ObjectToString(Common.Chr(0x10));
_adoublewide = BA.ObjectToString(Common.Chr(0x1b))+"!"+BA.ObjectToString(Common.Chr(0x20));
_adoublewidehigh = BA.ObjectToString(Common.Chr(0x1b))+"!"+BA.ObjectToString(Common.Chr(0x30));
// The values start at zero so the first table shows zeros until the rate reply arrives.
_calcforex = 0;
_calcfeerate = 0;
_calcfees = 0;
_calctotal = 0;
_calcpayout = 0;
_calc();
return "";
}
public static String _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Runs on every resume. Without a 4-character user and password the screen closes; otherwise it
 * asks the host for the current rate and fee, whose reply is handled in _rx_streamfinish.
 */
public static String _activity_resume() throws Exception{
mostCurrent._activity.setTitle(BA.ObjectToCharSequence(B4AApplication.getLabelName()+" v-"+B4AApplication.getVersionName()));
if (main._sysuser.length()==4 && main._syspass.length()==4) { 
_transmit = "FunkShun=CalcXFer";
_transmit = _transmit+"&deVice="+udf._httpstring(mostCurrent.activityBA,main._sysdevice);
_transmit = _transmit+"&userId="+udf._httpstring(mostCurrent.activityBA,main._sysuser);
_transmit = _transmit+"&passWord="+udf._httpstring(mostCurrent.activityBA,main._syspass);
_request.InitializePost2(main._hostaddress,_transmit.getBytes("UTF8"));
_request.SetContentType("application/x-www-form-urlencoded");
// 30000 ms timeout; a timeout ends in _host_responseerror.
_request.setTimeout(30000);
// Job tag 1 is used for both the rate request and the send request, so the reply prefix is what
// tells them apart.
_host.Execute(processBA,_request,1);
// The progress dialog stays up until _host_responseerror or _rx_streamfinish hides it.
Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Processing....."));
 }else {
mostCurrent._activity.Finish();
 };
return "";
}
public static String _calcit_click() throws Exception{
_calc();
return "";
}
public static String _globals() throws Exception{
// Creates fresh wrappers for each new activity instance; activity_create must then Initialize them
// before use.
mostCurrent._shipper = new ImageViewWrapper();
mostCurrent._benefit = new ImageViewWrapper();
mostCurrent._calcul = new ImageViewWrapper();
mostCurrent._dothesend = new ImageViewWrapper();
mostCurrent._calculate = new ImageViewWrapper();
mostCurrent._calcs = new WebViewWrapper();
_xc = 0;
_xline = "";
mostCurrent._mhtml = new StringBuilderWrapper();
mostCurrent._dlist = new ListViewWrapper();
mostCurrent._id = new InputDialog();
mostCurrent._etfrom = new EditTextWrapper();
mostCurrent._etfrommobile = new EditTextWrapper();
mostCurrent._etto = new EditTextWrapper();
mostCurrent._ettomobile = new EditTextWrapper();
mostCurrent._ettoamount = new EditTextWrapper();
_calcfees = 0;
_calctotal = 0;
_calcpayout = 0;
_calcforex = 0;
_calcfeerate = 0;
return "";
}
public static String _host_responseerror(OkHttpClientWrapper.OkHttpResponse _response,String _error,int _responsecode,int _jobtag) throws Exception{
// Hides the progress dialog opened with the request and shows the error text without blocking.
Common.ProgressDialogHide();
Common.MsgboxAsync(BA.ObjectToCharSequence("Error"),BA.ObjectToCharSequence(_error),processBA);
return "";
}
public static String _host_responsesuccess(OkHttpClientWrapper.OkHttpResponse _response,int _jobtag) throws Exception{
// Streams the body to a fixed cache file, overwriting it because append is false. The "Rx" prefix
// delivers completion to _rx_streamfinish, which reads the same file name.
_response.GetAsynchronously(processBA,"Rx",File.OpenOutput(File.getDirInternalCache(),"received.data.send",Common.False).getObject(),Common.True,_jobtag);
return "";
}
/**
 * Handles the result of the asynchronous Bluetooth connect. Each outcome ends either in a reprint
 * through _startprinter or in closing the link and the activity.
 */
public static String _printer_connected(boolean _success) throws Exception{
int _reply = 0;
if (_success) { 
_printer.Initialize(_cmp20.getOutputStream());
// The whole receipt is written as one line and flushed before the prompt, so it has been sent by
// the time the user chooses.
_printer.WriteLine(_printbuffer.ToString());
_printer.Flush();
// Msgbox2 blocks until the user answers.
_reply = Common.Msgbox2(BA.ObjectToCharSequence(""),BA.ObjectToCharSequence("Printed!"),"Reprint","EXIT","",(Bitmap)(Common.Null),mostCurrent.activityBA);
if (_reply == DialogResponse.POSITIVE) { 
// A reprint runs the whole connection sequence again with the unchanged buffer.
_startprinter();
}else {
_printer.Close();
_cmp20.Disconnect();
mostCurrent._activity.Finish();
 };
 }else {
_reply = Common.Msgbox2(BA.ObjectToCharSequence("Printer Error"),BA.ObjectToCharSequence("!"),"Reprint","EXIT","",(Bitmap)(Common.Null),mostCurrent.activityBA);
if (_reply == DialogResponse.POSITIVE) { 
_startprinter();
}else {
// The writer may never have been initialized when the connection failed, so Close is guarded.
if (_printer.IsInitialized()) { 
_printer.Close();};
_cmp20.Disconnect();
mostCurrent._activity.Finish();
 };
 };
return "";
}
public static String _process_globals() throws Exception{
// Resets the process-wide state and creates the HTTP, serial and writer objects that every
// instance shares.
_receive = "";
_transmit = "";
_anormal = "";
_abold = "";
_adoublewide = "";
_adoublehigh = "";
_adoublewidehigh = "";
_aunderline = "";
_host = new OkHttpClientWrapper();
_request = new OkHttpClientWrapper.OkHttpRequest();
_cmp20 = new Serial();
_printer = new File.TextWriterWrapper();
_printbuffer = new StringBuilderWrapper();
return "";
}
/**
 * Acts on the reply's prefix: "XFer" confirms a transfer and prints, "CalC" carries the rate and
 * fee, and any other text is shown as a long toast.
 */
public static String _rx_streamfinish(boolean _success,int _taskid) throws Exception{
Common.ProgressDialogHide();
_receive = File.ReadString(File.getDirInternalCache(),"received.data.send").trim();
if (_receive.startsWith("XFer")) { 
_printreceipt();
 }else if(_receive.startsWith("CalC")) { 
 // reply layout: "CalC", exchange rate in chars 4-8, fee percentage in chars 8-12
_calcforex = (int) (Double.parseDouble(_receive.substring(4,8).trim()));
// Example: the reply "CalC 130 5.5" gives " 130" → 130 and " 5.5" → 5.5.
_calcfeerate = Double.parseDouble(_receive.substring(8,12).trim());
// A rate or fee below 1, including 0 or 0.5, closes the screen.
if (_calcforex<1 || _calcfeerate<1) { 
Common.MsgboxAsync(BA.ObjectToCharSequence("Transfers Not Available"),BA.ObjectToCharSequence("!"),processBA);
mostCurrent._activity.Finish();
 };
 }else {
Common.ToastMessageShow(BA.ObjectToCharSequence(_receive),Common.True);
 };
return "";
}
public static String _sendmoney_click() throws Exception{
// Recomputes first, so the fees and payout sent match the current amount.
_calc();
// Checks run in field order and stop at the first failure, which gets a toast and focus. Names
// must be 2 to 40 characters and phones 10 to 20 after trimming.
if (mostCurrent._etfrom.getText().trim().length()<2 || mostCurrent._etfrom.getText().trim().length()>40) { 
Common.ToastMessageShow(BA.ObjectToCharSequence("Nom Expediteur!"),Common.False);
mostCurrent._etfrom.RequestFocus();
if (true) return "";
 };
if (mostCurrent._etfrommobile.getText().trim().length()<10 || mostCurrent._etfrommobile.getText().trim().length()>20) { 
Common.ToastMessageShow(BA.ObjectToCharSequence("Téléphone Expediteur!"),Common.False);
mostCurrent._etfrommobile.RequestFocus();
if (true) return "";
 };
if (mostCurrent._etto.getText().trim().length()<2 || mostCurrent._etto.getText().trim().length()>40) { 
Common.ToastMessageShow(BA.ObjectToCharSequence("Nom Bénéficiaire!"),Common.False);
mostCurrent._etto.RequestFocus();
if (true) return "";
 };
if (mostCurrent._ettomobile.getText().trim().length()<10 || mostCurrent._ettomobile.getText().trim().length()>20) { 
Common.ToastMessageShow(BA.ObjectToCharSequence("Téléphone Bénéficiaire!"),Common.False);
mostCurrent._ettomobile.RequestFocus();
if (true) return "";
 };
// The amount must fall between 1 and 9999; 10000 or 0.5 is rejected.
if (udf._val(mostCurrent.activityBA,mostCurrent._ettoamount.getText().trim())<1 || udf._val(mostCurrent.activityBA,mostCurrent._ettoamount.getText().trim())>9999) { 
Common.ToastMessageShow(BA.ObjectToCharSequence("Montant!"),Common.False);
mostCurrent._ettoamount.RequestFocus();
if (true) return "";
 };
// The send goes out only when the user picks SEND in the blocking dialog.
if (Common.Msgbox2(BA.ObjectToCharSequence("Send Transfer?"),BA.ObjectToCharSequence("Confirm"),"SEND","Cancel","",(Bitmap)(Common.Null),mostCurrent.activityBA)==DialogResponse.CANCEL) { 
if (true) return "";
 };
// Every value goes through udf._httpstring before it joins the form body. The reply is handled in
// _rx_streamfinish, where "XFer" leads to printing.
_transmit = "FunkShun=SendXFer";
_transmit = _transmit+"&deVice="+udf._httpstring(mostCurrent.activityBA,main._sysdevice);
_transmit = _transmit+"&userId="+udf._httpstring(mostCurrent.activityBA,main._sysuser);
_transmit = _transmit+"&passWord="+udf._httpstring(mostCurrent.activityBA,main._syspass);
_transmit = _transmit+"&PL="+udf._httpstring(mostCurrent.activityBA,main._payload);
_transmit = _transmit+"&ToC="+udf._httpstring(mostCurrent.activityBA,mostCurrent._ettomobile.getText().trim());
_transmit = _transmit+"&ToN="+udf._httpstring(mostCurrent.activityBA,mostCurrent._etto.getText().trim());
_transmit = _transmit+"&FromC="+udf._httpstring(mostCurrent.activityBA,mostCurrent._etfrommobile.getText().trim());
_transmit = _transmit+"&FromN="+udf._httpstring(mostCurrent.activityBA,mostCurrent._etfrom.getText().trim());
_transmit = _transmit+"&Amount="+udf._httpstring(mostCurrent.activityBA,mostCurrent._ettoamount.getText().trim());
_transmit = _transmit+"&Fees="+udf._httpstring(mostCurrent.activityBA,BA.NumberToString(_calcfees));
_transmit = _transmit+"&PayOut="+udf._httpstring(mostCurrent.activityBA,BA.NumberToString(_calcpayout));
_request.InitializePost2(main._hostaddress,_transmit.getBytes("UTF8"));
_request.SetContentType("application/x-www-form-urlencoded");
_request.setTimeout(30000);
_host.Execute(processBA,_request,1);
Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Processing....."));
return "";
}
public static void _startprinter() throws Exception{
// The resumable sub returns at its first wait or at its end, so this call can return before the
// connection is made.
ResumableSub_StartPrinter rsub = new ResumableSub_StartPrinter(null);
rsub.resume(processBA, null);
}
/**
 * State machine for the printer connection: each case sets the next state and breaks back into the
 * loop. A nonzero catchState marks an open try block and names the state that runs if it throws.
 */
public static class ResumableSub_StartPrinter extends BA.ResumableSub {
public ResumableSub_StartPrinter(was.droid.pos.sendit parent) {
this.parent = parent;
}
was.droid.pos.sendit parent;
Map _paireddevices = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_paireddevices = new Map();
Common.ToastMessageShow(BA.ObjectToCharSequence("Printing....."),Common.True);
_paireddevices.Initialize();
if (true) break;

case 1:
 // try: read the paired devices
this.state = 6;
this.catchState = 5;
this.state = 3;
if (true) break;

case 3:
this.state = 6;
this.catchState = 5;
// When this throws, the map remains the empty one from state 0, so after the catch state 6 moves
// on to the "Printer Not Found" message.
_paireddevices = _cmp20.GetPairedDevices();
 if (true) break;

case 5:
 // catch
this.state = 6;
this.catchState = 0;
Common.MsgboxAsync(BA.ObjectToCharSequence("Getting Paired Devices"),BA.ObjectToCharSequence("Printer Error"),processBA);
if (_printer.IsInitialized()) { 
_printer.Close();};
_cmp20.Disconnect();
 if (true) break;

case 6:
this.state = 9;
this.catchState = 0;
if (_paireddevices.getSize()==0) { 
this.state = 8;
}if (true) break;

case 8:
this.state = 9;
// Returns straight away without reaching state 20.
Common.MsgboxAsync(BA.ObjectToCharSequence("Error Connecting to Printer - Printer Not Found"),BA.ObjectToCharSequence(""),processBA);
if (true) return ;
 if (true) break;

case 9:
this.state = 20;
// Only a single paired device is used; two or more end in the "BlueTooth Error!" message.
if (_paireddevices.getSize()==1) { 
this.state = 11;
}else {
this.state = 19;
}if (true) break;

case 11:
this.state = 12;
 if (true) break;

case 12:
 // try: connect to the only paired device
this.state = 17;
this.catchState = 16;
this.state = 14;
if (true) break;

case 14:
this.state = 17;
this.catchState = 16;
// The first key's value is passed to Connect as the target. The outcome arrives later in
// _printer_connected.
_cmp20.Connect(processBA,BA.ObjectToString(_paireddevices.Get(_paireddevices.GetKeyAt(0))));
 if (true) break;

case 16:
 // catch: report, wait, then close the connection
this.state = 17;
this.catchState = 0;
Common.MsgboxAsync(BA.ObjectToCharSequence("Connecting"),BA.ObjectToCharSequence("Printer Error"),processBA);
// Sleep hands control back and resumes this sub after 3000 ms in state 21, which closes the writer
// and disconnects before finishing through 17 and 20.
Common.Sleep(mostCurrent.activityBA,this,3000);
this.state = 21;
return;

case 17:
this.state = 20;
this.catchState = 0;
 if (true) break;

case 19:
this.state = 20;
Common.MsgboxAsync(BA.ObjectToCharSequence("BlueTooth Error!"),BA.ObjectToCharSequence(""),processBA);
 if (true) break;

case 20:
this.state = -1;
if (true) break;

case 21:
this.state = 17;
if (_printer.IsInitialized()) { 
_printer.Close();};
_cmp20.Disconnect();
 if (true) break;

            }
        }
        catch (Exception e0) {
            // catchState 0 means no try is open, so the exception goes to the caller; otherwise
            // the sub jumps to the catch state and records the exception.
            if (this.catchState == 0)
                throw e0;
            this.state = this.catchState;
            processBA.setLastException(e0);
        }
    }
}
}

	/**
	 * Deferred resume posted by onResume. It holds the activity weakly and raises activity_resume
	 * only if that instance is still mostCurrent when it runs.
	 */
	private static class ResumeMessage implements Runnable {
		private final WeakReference<Activity> activity;

		public ResumeMessage(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		public void run() {
			sendit current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
			BA.LogInfo("** Activity (sendit) Resume **");
			// mostCurrent is checked again because it can change between the first check and the
			// event.
			if (current != mostCurrent)
				return;
			processBA.raiseEvent(current._activity, "activity_resume", (Object[]) null);
		}
	}

	/**
	 * Raises activity_keypress either at once or from the handler. An unhandled back key finishes
	 * the activity.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;

		@Override
		public void run() {
			runDirectly(kc);
		}

		public boolean runDirectly(int keyCode) {
			Boolean handled = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (handled == null || handled)
				return true;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
		}
	}

	/**
	 * Raises the item's "<event>_click" sub with the title as sender and always reports the click
	 * as consumed.
	 */
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;

		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}

	/**
	 * Polls every 5 ms until the layout has a nonzero width, then runs afterFirstLayout once for
	 * the current instance.
	 */
	static class WaitForLayout implements Runnable {
		@Override
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			// wait until the layout has been measured
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Fixes the layout parameters to the measured size before the views are placed.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
}
