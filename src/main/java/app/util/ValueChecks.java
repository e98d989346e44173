package app.util;

public abstract class ValueChecks {
    /** Throws a NullPointerException when value is null. */
    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
