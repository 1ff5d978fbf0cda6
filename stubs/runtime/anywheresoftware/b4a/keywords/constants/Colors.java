// Stand-in (stubs/) for the runtime's colour constants.
package anywheresoftware.b4a.keywords.constants;

public class Colors {
	public static final int White = 0xFFFFFFFF;
	public static final int LightGray = 0xFFCCCCCC;
	public static final int DarkGray = 0xFF444444;
}
