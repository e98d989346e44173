package app.fields;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * Reading helpers shared by the field enums of the fixed-layout quote blocks.
 */
public final class Fields {

    private Fields() {
    }

    /** The characters at offset, without surrounding blanks. */
    public static String text(byte[] packet, int offset, int length) {
        return new String(packet, offset, length, StandardCharsets.US_ASCII).trim();
    }

    /**
     * The number in text with exactly decimals fraction digits, for example "355.1" with 2 gives
     * "355.10". A leading sign is kept; blank text counts as zero.
     */
    public static String decimal(String text, int decimals) {
        BigDecimal value = text.length() == 0 ? BigDecimal.ZERO : new BigDecimal(text);
        return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
