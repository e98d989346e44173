/*
 * Static helpers shared by the app's screens. init stores the application context, a one-time
 * time-zone offset and a shared MainHandler, and the other methods post work or messages through
 * that handler. disableFor, postDelayed and showToastMessage create the handler themselves if init
 * has not run yet, but showToastMessage does nothing until init has stored a context. Two of the
 * compiled patterns back the input filters declared here, and the remaining helpers strip text and
 * hide the keyboard.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import base.MainHandler;
import app.common.AppLog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public abstract class AppUtils {
    public static final byte[] shortKeyBytes = {0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] longKeyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The local part must be lower-case letters, digits, underscores and hyphens, in dot-separated
     * runs; the domain is one or more word-character labels, each followed by a dot, then a final
     * label. Upper-case letters in the local part do not match.
     */
    public static final Pattern emailPattern = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$");
    public static final Pattern alphaNumPattern;
    public static final Pattern hangulPattern;
    public static final Pattern hangulSpacePattern;
    public static final Pattern specialCharsPattern;
    /**
     * Kind 0 checks inserted text against hangulPattern and kind 1 against hangulSpacePattern; see
     * PatternInputFilter.
     */
    public static final PatternInputFilter hangulFilter = new PatternInputFilter(0);
    public static final PatternInputFilter hangulSpaceFilter = new PatternInputFilter(1);
    /**
     * Milliseconds east of UTC, including daylight saving if it was in effect when init ran; -1
     * means init has not computed it yet.
     */
    public static int timeZoneOffset = -1;
    /**
     * Null until init runs with a non-null context.
     */
    public static volatile Context appContext = null;
    public static MainHandler handler = null;
    public static Vibrator vibrator = null;
    public static long lastTime = 0;

    static {
        Pattern.compile("[a-zA-Z0-9]+$*");
        specialCharsPattern = Pattern.compile("[a-zA-Z0-9@#$%^&+=.\\-_()]+$");
        Pattern.compile(".*[a-zA-Z0-9]+.*");
        alphaNumPattern = Pattern.compile("[a-zA-Z0-9]+$");
        Pattern.compile("^[\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\u318d\u119e\u11a2\u2022\u2025\u00b7\ufe55]+$");
        Pattern.compile("^[. \u3131-\u314e\uac00-\ud7a3\u314f-\u3163\u318d\u119e\u11a2\u2022\u2025\u00b7\ufe55]+$");
        // Used by hangulFilter with matches(), so the whole text must be ASCII letters and digits,
        // the Hangul jamo and syllable ranges, or the few listed punctuation marks; space and
        // period are rejected.
        hangulPattern = Pattern.compile("[a-zA-Z0-9\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\u318d\u119e\u11a2\u2022\u2025\u00b7\ufe55]+$");
        // The same set as hangulPattern plus space and period; used by hangulSpaceFilter.
        hangulSpacePattern = Pattern.compile("[. a-zA-Z0-9\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\u318d\u119e\u11a2\u2022\u2025\u00b7\ufe55]+$");
    }

    /**
     * Disables the view at once and queues message 103, with the view as its object, for delivery
     * after delay milliseconds on the shared handler.
     */
    public static void disableFor(View v, long delay) {
        if (handler == null) {
            handler = new MainHandler(1);
        }
        v.setEnabled(false);
        Handler handler2 = handler;
        handler2.sendMessageDelayed(handler2.obtainMessage(103, v), delay);
    }

    /**
     * Same as disableFor with a 300 ms delay.
     */
    public static void disableTemporarily(View v) {
        disableFor(v, 300L);
    }

    /**
     * Asks the input method to hide the soft keyboard for v's window, then blocks the calling
     * thread for 100 ms; a null view is ignored.
     */
    public static void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        Context context = v.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            AppLog.logException(AppUtils.class, e);
        }
    }

    /**
     * Only the first call with a non-null context takes effect. It keeps the application context
     * rather than the one passed in, so an activity is not held by the static field, then fills
     * timeZoneOffset and the handler if they are still unset.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        if (appContext == null) {
            Context applicationContext = context.getApplicationContext();
            appContext = applicationContext;
            if (timeZoneOffset == -1) {
                TimeZone timeZone = Calendar.getInstance().getTimeZone();
                int offset = timeZone.getRawOffset();
                // Example: a zone with a raw offset of 3,600,000 ms that is now in daylight time
                // with 1 h savings gives 7,200,000; a UTC+9 zone without daylight time gives
                // 32,400,000.
                if (timeZone.inDaylightTime(new Date())) {
                    offset += timeZone.getDSTSavings();
                }
                timeZoneOffset = offset;
            }
            if (handler == null) {
                handler = new MainHandler(1);
            }
        }
    }

    /**
     * Runs r on the shared handler's looper after delay milliseconds.
     */
    public static void postDelayed(Runnable r, long delay) {
        if (handler == null) {
            handler = new MainHandler(1);
        }
        handler.postDelayed(r, delay);
    }

    /**
     * Drops the message silently if init has not stored a context. Otherwise it wraps the message
     * in a ToastMessage (type 1, not immediate) and sends it as message 102 with a 1 ms delay, so
     * delivery goes through the handler's queue rather than happening inside this call.
     */
    public static void showToastMessage(String message, boolean force) {
        if (appContext == null) {
            return;
        }
        if (handler == null) {
            handler = new MainHandler(1);
        }
        ToastMessage toast = new ToastMessage();
        toast.type = 1;
        toast.text = message;
        toast.immediate = false;
        toast.force = force;
        Message msg = handler.obtainMessage(102, toast);
        handler.sendMessageDelayed(msg, 1L);
    }

    /**
     * Null gives an empty string; otherwise every non-digit run is removed, so "010-1234 5678"
     * gives "01012345678".
     */
    public static String digitsOnly(String input) {
        if (input == null) {
            return "";
        }
        return input.replaceAll("[^0-9]+", "");
    }

    /**
     * Writes the trimmed text back into the field as well as returning it, so "  ab " leaves "ab"
     * in the field.
     */
    public static String trimText(EditText edit) {
        String text = edit.getText().toString();
        String trimmed = text.trim();
        edit.setText(trimmed);
        return trimmed;
    }
}
