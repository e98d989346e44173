/*
 * Joins two strings with the + operator and returns the result.
 */
package text;

public abstract class TextUtil {
    public static String concat(String a, String b) {
        return a + b;
    }
}
