// Stand-in (stubs/) for the runtime's DateTime keyword: the formats and the clock the receipts use.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;

public class DateTime {
	private static SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");
	private static SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");

	public static void setDateFormat(String pattern) {
		date = new SimpleDateFormat(pattern);
	}

	public static void setTimeFormat(String pattern) {
		time = new SimpleDateFormat(pattern);
	}

	public static String Date(long ticks) {
		return date.format(ticks);
	}

	public static String Time(long ticks) {
		return time.format(ticks);
	}

	public static long getNow() {
		return System.currentTimeMillis();
	}
}
