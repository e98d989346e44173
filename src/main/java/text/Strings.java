/*
 * Appends both strings to the given builder and returns its whole content.
 */
package text;

public abstract class Strings {
    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
