/*
 * Input filter that accepts an edit only when the whole inserted text matches one of AppUtils'
 * patterns. Kind 0 uses hangulPattern, and any other kind uses hangulSpacePattern, which also
 * allows space and period.
 */
package app.net;

import android.text.InputFilter;
import android.text.Spanned;

public final class PatternInputFilter implements InputFilter {
    public final int kind;

    public PatternInputFilter(int i) {
        kind = i;
    }

    /**
     * Returning null keeps the edit, and returning "" replaces the inserted text with nothing.
     * Example: pasting "a b" passes kind 1 but is dropped by kind 0. A deletion has an empty
     * source, which fails the + pattern, but replacing empty with empty still lets the deletion
     * through.
     */
    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        switch (kind) {
            case 0:
                if (AppUtils.hangulPattern.matcher(source).matches()) {
                    return null;
                }
                return "";
            default:
                if (AppUtils.hangulSpacePattern.matcher(source).matches()) {
                    return null;
                }
                return "";
        }
    }
}
