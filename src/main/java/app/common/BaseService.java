package app.common;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** The app's static helpers: permission check, Volley queue, fixed-point number text. */
public abstract class BaseService {
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context);
    }

    /** Plain fixed-point text with scale fraction digits ('.' separator, no grouping, half up). */
    public static String formatFixed(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatDecimal(double value, int scale) {
        return formatFixed(value, scale);
    }
}
