/*
 * Converts HTML text to a styled Spanned through HtmlCompat, passing the caller's flags unchanged.
 */
package app.text;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public abstract class HtmlText {
    public static Spanned fromHtml(String html, int flags) {
        return HtmlCompat.fromHtml(html, flags);
    }
}
