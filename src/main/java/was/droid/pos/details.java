/*
 * Declares a class with no fields or methods, only its name in this package.
 */
package was.droid.pos;

public class details {
}
