/*
 * Static text helpers that take a BA they do not read: UTF-8 URL encoding, fixed-width numbers
 * under BA.cul, and lenient parsing.
 */
package was.droid.pos;

import anywheresoftware.b4a.BA;

public class udf {
public static String  _httpstring(BA _ba,String _value) throws Exception{
return java.net.URLEncoder.encode(_value,"UTF-8");
}
public static String  _snumber(BA _ba,double _number,int _width) throws Exception{
return String.format(BA.cul,"%"+_width+".2f",_number);
}
public static String  _znumber(BA _ba,double _number,int _width) throws Exception{
// For example, 2.5 with width 3 gives "  3", because the formatter rounds half up.
return String.format(BA.cul,"%"+_width+".0f",_number);
}
public static double  _val(BA _ba,String _text) throws Exception{
try {
return Double.parseDouble(_text.trim());
 } 
catch (NumberFormatException e) {
// Text that is not a number gives 0; null text throws NullPointerException from trim, which is not
// caught.
return 0;
 }
}
}
