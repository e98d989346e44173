package app.util;

import android.widget.TextView;

import app.market.OrderListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/** Number text helpers: grouped amounts, flag text, price text to scaled long, 32nds prices. */
public abstract class TimeUtils {
    /** Grouped whole numbers ("#,##0": 0 shows as "0"). */
    public static final NumberFormat numberFormat = new DecimalFormat("#,##0");
    public static final NumberFormat formatter = numberFormat;
    public static final NumberFormat decimalFormat = numberFormat;

    /** Flag text of the server environment: "1" or "true" is on. */
    public static boolean isTrue(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        return t.equals("1") || t.equalsIgnoreCase("true");
    }

    public static boolean parseBoolean(String text) {
        return isTrue(text);
    }

    /** Number text with thousands separators (fraction digits kept); text that is no number is returned as it is. */
    public static String formatAmount(String text) {
        if (text == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(text.trim().replace(",", ""));
            DecimalFormat format = new DecimalFormat("#,##0");
            format.setMinimumFractionDigits(Math.max(value.scale(), 0));
            return format.format(value);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public static String format(String text) {
        return formatAmount(text);
    }

    /** Price text with its decimals to a long without the point ("355.05" gives 35505); null or blank gives 0. */
    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        String t = text.trim().replace(",", "").replace(".", "");
        if (t.startsWith("+")) {
            t = t.substring(1);
        }
        if (t.length() == 0 || t.equals("-")) {
            return 0L;
        }
        return Long.parseLong(t);
    }

    public static long toLong(String text) {
        return parseLong(text);
    }

    public static long parse(String text) {
        return parseLong(text);
    }

    public static long parseTime(String text) {
        return parseLong(text);
    }

    /** Sets the grouped amount, red when above 0, blue when below 0, black at 0. */
    public static void setColoredAmount(TextView view, long value) {
        view.setText(numberFormat.format(value));
        view.setTextColor(value > 0 ? 0xFFFF0000 : value < 0 ? 0xFF0000FF : 0xFF000000);
    }

    public static void bindAmount(TextView view, long value) {
        setColoredAmount(view, value);
    }

    public static void setNumberText(TextView view, long value) {
        setColoredAmount(view, value);
    }

    /**
     * A price of the 32nds format (priceType 12) as "whole'nn", nn = the fraction in 32nds
     * ("110.15625" gives "110'05"). Text that is no number is returned as it is.
     */
    public static String formatIn32nds(String price, OrderListener listener) {
        if (price == null || price.trim().length() == 0) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(price.trim());
            String sign = value.signum() < 0 ? "-" : "";
            value = value.abs();
            BigDecimal whole = value.setScale(0, RoundingMode.DOWN);
            int nths = value.subtract(whole).multiply(BigDecimal.valueOf(32)).setScale(0, RoundingMode.HALF_UP).intValue();
            if (nths == 32) {
                whole = whole.add(BigDecimal.ONE);
                nths = 0;
            }
            return sign + whole.toPlainString() + "'" + (nths < 10 ? "0" : "") + nths;
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
