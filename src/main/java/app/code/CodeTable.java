package app.code;

/**
 * Helper of the unboxed enums: an enum of n constants is the int 1..n (0 = null); its ordinal is
 * value - 1.
 */
public abstract class CodeTable {
    /** The values of an n-constant enum, {1, 2, ..., n}, a new array each call. */
    public static int[] values(int n) {
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = i + 1;
        }
        return result;
    }

    public static int[] codes(int n) {
        return values(n);
    }

    public static int[] getCodes(int n) {
        return values(n);
    }

    /** The ordinal of an enum value; 0 (null) throws a NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    public static int toCode(int value) {
        return ordinal(value);
    }

    public static int optionKind(int value) {
        return ordinal(value);
    }

    /** Equality of two enum values (null = 0 included). */
    public static boolean same(int a, int b) {
        return a == b;
    }

    /** Name of the chart period kind as the chart page takes it (4 minutes, 5 days). */
    public static String periodName(int kind) {
        switch (kind) {
            case 4:
                return "MINUTE";
            case 5:
                return "DAY";
            default:
                return null;
        }
    }
}
