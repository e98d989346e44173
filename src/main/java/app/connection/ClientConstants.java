package app.connection;

import app.code.CodeEntry;
import app.common.AppLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/** The app's static client state (device id, version, selected contract) and small helpers. */
public abstract class ClientConstants {
    public static String deviceId;
    public static String versionName;
    /** The contract shown on the speed screen. */
    public static CodeEntry currentCode;

    /** True when the must-read notice with this id was confirmed (NoticeDialog stores the flag). */
    public static boolean hasReadNotice(int id) {
        return AppLog.getFlag("MustReadNoticeId_" + id);
    }

    public static boolean isDismissed(int id) {
        return hasReadNotice(id);
    }

    /**
     * Reads the number text packet[offset, offset + length) and returns it with exactly decimals
     * fraction digits. Text without a point carries an implied point before its last decimals
     * digits. A leading sign is kept only when signed. Blank text gives "".
     */
    public static String readPrice(Object field, byte[] packet, int offset, int length, int decimals, boolean signed) {
        String text = new String(packet, offset, length, StandardCharsets.US_ASCII).trim();
        if (text.length() == 0) {
            return "";
        }
        BigDecimal value = new BigDecimal(text.startsWith("+") ? text.substring(1) : text);
        if (text.indexOf('.') < 0) {
            value = value.movePointLeft(decimals);
        }
        if (!signed) {
            value = value.abs();
        }
        return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
