/*
 * Static helpers for two jobs: logging caught exceptions at warning level, and reading and writing
 * one private SharedPreferences file opened by init. Most other methods are aliases that delegate
 * unchanged. Until init runs, reads return the given default or false and writes do nothing, so
 * init must come first for any value to persist.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Logging of caught exceptions and the app's key/value store (SharedPreferences). Keys are used
 * as given (encoded keys stay encoded). Values set before init(Context) are not stored.
 */
public abstract class AppLog {
    public static String firstEntry;
    public static String secondEntry;
    public static String thirdEntry;
    public static String fourthEntry;
    public static String fifthEntry;

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Taking the application context keeps the static field from holding on to the caller's
        // own context, such as a screen.
        prefs = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    private static String tagOf(Object source) {
        if (source == null) {
            return "AppLog";
        }
        // A Class argument names itself, and any other object is named by its runtime class.
        Class<?> c = source instanceof Class ? (Class<?>) source : source.getClass();
        String name = c.getSimpleName();
        // An anonymous class has an empty simple name, so its full binary name is used instead;
        // for example, one declared in app.Foo is tagged app.Foo$1.
        return name.length() == 0 ? c.getName() : name;
    }

    /** Logs a caught exception under the tag of its source object (or class); never rethrows. */
    public static void logError(Object source, Throwable e) {
        // The message is e's toString: its class name, followed by its message when it has one.
        Log.w(tagOf(source), String.valueOf(e), e);
    }

    public static void logException(Object source, Throwable e) {
        logError(source, e);
    }

    public static void v(Object source, Throwable e) {
        logError(source, e);
    }

    public static void warn(Object source, Throwable e) {
        logError(source, e);
    }

    public static void log(Object source, Throwable e) {
        logError(source, e);
    }

    public static void logError(Throwable e) {
        logError(null, e);
    }

    public static void report(Throwable e) {
        logError(null, e);
    }

    public static String getString(String key, String def) {
        return prefs == null ? def : prefs.getString(key, def);
    }

    public static String getSetting(String key, String def) {
        return getString(key, def);
    }

    /** Stores a value (null removes the key); commit writes at once, otherwise in the background. */
    public static void putString(String key, String value, boolean commit) {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = value == null ? prefs.edit().remove(key) : prefs.edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void store(String key, String value, boolean commit) {
        putString(key, value, commit);
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return prefs != null && prefs.getBoolean(key, false);
    }

    public static boolean getValue(String key) {
        return getBoolean(key);
    }

    public static boolean getFlag(String key) {
        return getBoolean(key);
    }

    public static boolean isEnabled(String key) {
        return getBoolean(key);
    }

    public static void putBoolean(String key, boolean value) {
        if (prefs != null) {
            // Unlike putString, this always commits at once on the calling thread.
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    public static void setFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void saveFlag(String key, boolean value) {
        putBoolean(key, value);
    }
}
