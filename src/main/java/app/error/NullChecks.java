// Stand-in for outside code: the null checks of the Kotlin runtime (kotlin.jvm.internal.Intrinsics) that the
// inlined Kotlin pieces of this package call.
package app.error;

public final class NullChecks {

    private NullChecks() {
    }

    public static void checkParameterNotNull(String name, Object value) {
        if (value == null) {
            NullPointerException e = new NullPointerException(nullMessage(name));
            trimStackTrace(e, NullChecks.class.getName());
            throw e;
        }
    }

    public static void checkResultNotNull(String expression, Object value) {
        if (value == null) {
            NullPointerException e = new NullPointerException(expression + " must not be null");
            trimStackTrace(e, NullChecks.class.getName());
            throw e;
        }
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** The message for a null parameter, naming the method that received it. */
    public static String nullMessage(String name) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String caller = "";
        for (int i = 0; i < trace.length - 1; i++) {
            if (trace[i].getClassName().equals(NullChecks.class.getName())
                    && !trace[i + 1].getClassName().equals(NullChecks.class.getName())) {
                caller = trace[i + 1].getClassName() + "." + trace[i + 1].getMethodName();
                break;
            }
        }
        return "Parameter specified as non-null is null: method " + caller + ", parameter " + name;
    }

    /** Drops the frames up to and including the last one of className. */
    public static <T extends Throwable> T trimStackTrace(T throwable, String className) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(java.util.Arrays.copyOfRange(trace, last + 1, trace.length));
        return throwable;
    }
}
