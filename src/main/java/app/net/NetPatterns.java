package app.net;

import com.android.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared state of the public-IP lookup (LoginActivity, RequestListener) and the time text of the
 * hello packets (RequestWriter).
 */
public final class NetPatterns {
    public static final ReentrantLock lock = new ReentrantLock();
    /** Held while the public-IP requests are under way; the first answer releases it. */
    public static final Lock requestLock = lock;
    public static RequestQueue requestQueue = null;
    /** The public address from the first answer, null until one arrived. */
    public static volatile String publicIp = null;

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss"; 0 stands for now.
     */
    public static String formatTime(long millis) {
        long time = millis == 0L ? System.currentTimeMillis() : millis;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
