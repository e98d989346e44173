/*
 * Decodes little-endian binary messages from a byte array. Each typed helper reads from one shared
 * ByteBuffer and moves its position forward, so callers must call them in the exact field order of
 * the message. Strings use a 0x55 marker followed by a count of UTF-16 code units, which matches
 * RequestWriter.putString. Decimals travel as such strings, and date-times travel as day-count
 * doubles. readRecord reads a record code and stores its mapped kind; for some kinds it also peeks
 * at the following ints and then rewinds, so the next reader starts right after the code.
 */
package app.io;

import app.core.EnumFromIntException;

import app.data.ExcelDates;

import app.data.Header;

import app.error.ProtocolMappers;

import app.sync.Codes;

import app.code.CodeTable;

import app.common.AppLog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public final class BinaryReader {
    public final ByteBuffer buffer;

    /**
     * Mapped record kind set by readRecord. When the code is out of range, the exception is thrown
     * before this assignment, so the previous kind stays.
     */
    public int kind;

    public int count;

    /**
     * readRecord returns false without reading when fewer than this many bytes remain. The
     * constructor sets it to 0, so by default this check never fails.
     */
    public int minRemaining;

    /**
     * Assigned only by readRecord, on the path without useCodes, when the inner code maps to 8.
     */
    public int notifyCategory;

    /**
     * An absent marker (null) or an empty string yields 0. Text that is not a number makes the
     * BigDecimal constructor throw NumberFormatException, which is not caught here. An encoding
     * failure returns null.
     */
    public final BigDecimal readDecimal() {
        try {
            String str = readString();

            if (str == null) {
                return new BigDecimal("0");
            }

            if (str.length() == 0) {
                return new BigDecimal("0");
            }

            return new BigDecimal(str);
        } catch (UnsupportedEncodingException e) {
            AppLog.logException(this, e);
        } catch (NullPointerException e) {
            AppLog.logException(this, e);
        }
        return null;
    }

    /**
     * If fewer than length bytes remain, this throws BufferUnderflowException and the position
     * does not move.
     */
    public final byte[] readBytes(int length) {
        byte[] arr = new byte[length];
        buffer.get(arr, 0, length);
        return arr;
    }

    public final void skipTimestamp() {
        long seconds = buffer.getLong();

        // The value is in seconds; the resulting Date is not kept.
        Date date = new Date(seconds * 1000L);
    }

    /**
     * ByteBuffer.wrap shares the array rather than copying it. Little-endian order must be set
     * before any multi-byte read.
     */
    public BinaryReader(byte[] data) {
        this.count = 0;
        this.minRemaining = 0;
        this.buffer = ByteBuffer.wrap(data, 0, data.length);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) this.buffer).position(0);
    }

    public final void skipInt() {
        buffer.getInt();
    }

    /**
     * Reads a double that counts days from ExcelDates.epoch. For example, 2.25 gives the epoch
     * plus 2 days plus a quarter of ExcelDates.millisPerDay milliseconds.
     */
    public final LocalDateTime readDateTime() {
        double d = buffer.getDouble();

        // new BigDecimal(double) keeps the exact binary value, so a fraction such as 0.1 carries a
        // tiny error. The HALF_DOWN rounding to whole milliseconds removes it.
        BigDecimal bd = new BigDecimal(d);

        LocalDateTime epoch = ExcelDates.epoch;

        // Whole part = days since the epoch
        BigDecimal datePart = bd.setScale(0, RoundingMode.DOWN);

        // Fractional part scaled to milliseconds within the day
        BigDecimal timePart = bd.subtract(datePart).abs()
                .multiply(ExcelDates.millisPerDay)
                .setScale(0, RoundingMode.HALF_DOWN);

        long days = datePart.intValue();
        int millis = timePart.intValue();

        return ExcelDates.epoch.plusDays(days).plus(millis, ChronoUnit.MILLIS);
    }

    public final void skipLong() {
        buffer.getLong();
    }

    /**
     * Reads 16 bytes: a skipped short, kind and subKind as signed bytes, a skipped int, then a
     * long value. On any failure it returns null, and the position stays wherever the failing read
     * left it.
     */
    public final Header readHeader() {
        Header h = new Header();
        h.kind = 0;
        h.subKind = 0;
        h.value = 0L;

        try {
            buffer.getShort();

            h.kind = buffer.get();

            h.subKind = buffer.get();

            skipInt();

            h.value = buffer.getLong();

            return h;
        } catch (Exception e) {
            AppLog.logException(h, e);
            return null;
        }
    }

    public final String readString() throws UnsupportedEncodingException {
        // The marker byte is consumed even when it does not match and null is returned.
        byte marker = buffer.get();

        if (marker != 0x55) {
            return null;
        }

        // Length is given in UTF-16 code units
        int length = buffer.getInt();

        if (length == 0) {
            return "";
        }

        // Each code unit takes 2 bytes. A negative length, or one that needs more bytes than
        // remain, throws before the array is allocated. For example, length 3 reads 6 bytes.
        if (length < 0 || length > buffer.remaining() / 2) {
            throw new BufferUnderflowException();
        }

        byte[] bytes = new byte[length * 2];
        buffer.get(bytes, 0, bytes.length);

        return new String(bytes, "UTF-16LE");
    }

    /**
     * Maps code - 100 through CodeTable.codes(5); for example, code 102 uses index 2. It returns
     * false when too few bytes remain or when any exception occurs, including for out-of-range
     * codes. Otherwise the position ends just past the code.
     */
    public final boolean readRecord(boolean useCodes) {
        if (buffer.remaining() < minRemaining) {
            return false;
        }

        try {
            int code = buffer.getInt();

            int lookupIndex = code - 100;

            if (lookupIndex < 0 || lookupIndex >= CodeTable.codes(5).length) {
                throw new EnumFromIntException(
                        "calculated index = " + lookupIndex,
                        code
                );
            }

            int mapped = CodeTable.codes(5)[lookupIndex];
            this.kind = mapped;

            // For kind 2, peeks at the inner code and sometimes one more int, passes them to the
            // lookups, and rewinds 8 or 4 bytes so the inner code is unread again. useCodes
            // selects the Codes lookups; otherwise the ProtocolMappers lookups are used.
            if (mapped == 2) {
                int innerCode = buffer.getInt();

                if (useCodes) {
                    int innerResult = Codes.categoryOf(innerCode);
                    if (innerResult == 1) {
                        int val1 = buffer.getInt();
                        Codes.lookupPrimary(val1);
                        // Rewind past the two ints just peeked
                        int pos = buffer.position();
                        ((Buffer) buffer).position(pos - 8);
                    } else if (innerResult == 2) {
                        int val = buffer.getInt();
                        Codes.lookupSecondary(val);
                        int pos = buffer.position();
                        ((Buffer) buffer).position(pos - 8);
                    } else {
                        int pos = buffer.position();
                        ((Buffer) buffer).position(pos - 4);
                    }
                } else {
                    int mapped2 = ProtocolMappers.lookupCode9(innerCode);
                    if (mapped2 == 8) {
                        int val = buffer.getInt();
                        int mapped3 = ProtocolMappers.lookupCode6Shifted(val);
                        this.notifyCategory = mapped3;
                        int pos = buffer.position();
                        ((Buffer) buffer).position(pos - 8);
                    } else if (mapped2 == 2) {
                        int val = buffer.getInt();
                        ProtocolMappers.lookupCode41Offset(val);
                        int pos = buffer.position();
                        ((Buffer) buffer).position(pos - 8);
                    } else {
                        int pos = buffer.position();
                        ((Buffer) buffer).position(pos - 4);
                    }
                }
            } else if (mapped == 3) {
                // For kind 3, peeks one int for ProtocolMappers.lookupCode8, then rewinds 4 bytes.
                // If the peek underflows, the exception path returns false with the position left
                // past the code.
                int val = buffer.getInt();
                ProtocolMappers.lookupCode8(val);
                int pos = buffer.position();
                ((Buffer) buffer).position(pos - 4);
            }

            return true;
        } catch (Exception e) {
            AppLog.logError(e);
            return false;
        }
    }
}
