/*
 * Base checked exception with a message, plus a helper that formats a stack frame as its simple
 * class name and line number.
 */
package app.net;

public abstract class StackTraceException extends Exception {
    public static String describeElement(StackTraceElement stackTraceElement) {
        if (stackTraceElement == null) {
            return "";
        }
        String className = stackTraceElement.getClassName();
        int lineNumber = stackTraceElement.getLineNumber();
        int lastIndexOf = className.lastIndexOf(".");
        if (lastIndexOf > 0) {
            className = className.substring(lastIndexOf + 1);
        }
        return className + " - " + lineNumber;
    }

    public StackTraceException(String message) {
        super(message);
    }
}
