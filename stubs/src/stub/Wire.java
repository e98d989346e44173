/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * The wire format as the client's RequestWriter writes it and its BinaryReader reads it: little-endian numbers,
 * 0x55-prefixed UTF-16LE strings, serial-day dates, and the frame A5 5A | int32 length | payload.
 */
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

final class Wire {
    private Wire() {
    }

    /** BufferConstants.prefix: the two marker bytes in front of the length. */
    static final byte MARK0 = (byte) 0xA5;
    static final byte MARK1 = (byte) 0x5A;
    /** Longest payload accepted; anything longer is treated as a broken stream. */
    static final int MAX_PAYLOAD = 16 * 1024 * 1024;

    // Packet types (PRTC value + 99).
    static final int PT_AUTH = 100;
    static final int PT_DATA = 101;
    static final int PT_MSG = 102;
    static final int PT_HEART_BEAT = 103;
    static final int PT_PING = 104;

    // Auth steps (value - 1).
    static final int AUTH_GUID = 0;
    static final int AUTH_GUID_COMPLETED = 1;
    static final int AUTH_USER_PASSWORD = 2;
    static final int AUTH_LOGIN_RESULT = 3;
    static final int AUTH_REGISTER = 4;
    static final int AUTH_READY = 5;

    // SDT stream types (value - 1).
    static final int SDT_REQUEST = 0;
    static final int SDT_NOTIFY = 1;
    static final int SDT_ORDER = 2;
    static final int SDT_ORDER_EVENT = 3;
    static final int SDT_CURRENT = 6;
    static final int SDT_CURRENT_NOTIFY = 7;

    // Message types of PRTC_MSG replies (value - 1).
    static final int MSG_REQ_RESULT = 4;
    static final int MSG_REQ_ERROR = 6;

    // Login results on the wire (value - 2).
    static final int LOGIN_SUCCESS = 0;
    static final int LOGIN_ID_NOT_EXIST = 1;
    static final int LOGIN_STATUS_NOT_NORMAL = 3;
    static final int LOGIN_FAIL_COUNT_LIMITED = 4;
    static final int LOGIN_PASSWORD_INCORRECT = 5;
    static final int LOGIN_RECONNECT_OTHER_SERVER = 8;
    static final int LOGIN_FAIL_BY_SERVER = 9;

    /** Serial dates count days from this day (fraction = time of day). */
    static final LocalDate DATE_EPOCH = LocalDate.of(1899, 12, 30);

    static double serialDate(LocalDateTime t) {
        long days = ChronoUnit.DAYS.between(DATE_EPOCH, t.toLocalDate());
        long millis = t.toLocalTime().toNanoOfDay() / 1_000_000L;
        return days + millis / 86_400_000.0;
    }

    static LocalDateTime fromSerialDate(double d) {
        long days = (long) Math.floor(d);
        long millis = Math.round((d - days) * 86_400_000.0);
        return DATE_EPOCH.atStartOfDay().plusDays(days).plus(millis, ChronoUnit.MILLIS);
    }

    /** Builds one payload (PT first) field by field. */
    static final class Out {
        private ByteBuffer buf = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);

        private void room(int n) {
            if (buf.remaining() < n) {
                ByteBuffer grown = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + n + 256))
                        .order(ByteOrder.LITTLE_ENDIAN);
                grown.put(buf.array(), 0, buf.position());
                buf = grown;
            }
        }

        Out i(int v) {
            room(4);
            buf.putInt(v);
            return this;
        }

        Out l(long v) {
            room(8);
            buf.putLong(v);
            return this;
        }

        Out d(double v) {
            room(8);
            buf.putDouble(v);
            return this;
        }

        Out date(LocalDateTime t) {
            return d(serialDate(t));
        }

        /** 0x55, the length in UTF-16 code units, the UTF-16LE bytes; null is sent as "". */
        Out s(String v) {
            byte[] b = v == null ? new byte[0] : v.getBytes(StandardCharsets.UTF_16LE);
            room(5 + b.length);
            buf.put((byte) 0x55);
            buf.putInt(b.length / 2);
            buf.put(b);
            return this;
        }

        /** An int length, then the bytes as they are (the quote blocks). */
        Out block(byte[] b) {
            i(b.length);
            room(b.length);
            buf.put(b);
            return this;
        }

        byte[] bytes() {
            return Arrays.copyOf(buf.array(), buf.position());
        }
    }

    /** Reads one payload in order; any short or malformed field throws. */
    static final class In {
        final ByteBuffer buf;

        In(byte[] payload) {
            buf = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        }

        int i() {
            return buf.getInt();
        }

        long l() {
            return buf.getLong();
        }

        double d() {
            return buf.getDouble();
        }

        String s() {
            byte marker = buf.get();
            if (marker != 0x55) {
                throw new IllegalArgumentException("string marker expected, got " + (marker & 0xff));
            }
            int n = buf.getInt();
            if (n < 0 || n > buf.remaining() / 2) {
                throw new BufferUnderflowException();
            }
            byte[] b = new byte[n * 2];
            buf.get(b);
            return new String(b, StandardCharsets.UTF_16LE);
        }

        int remaining() {
            return buf.remaining();
        }
    }

    /** Reads one frame and returns its payload, or null when the stream ends cleanly before a frame. */
    static byte[] readFrame(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        int m0 = din.read();
        if (m0 < 0) {
            return null;
        }
        byte[] head = new byte[5];
        din.readFully(head);
        if ((byte) m0 != MARK0 || head[0] != MARK1) {
            throw new IOException("bad frame marker " + Integer.toHexString(m0) + " " + Integer.toHexString(head[0] & 0xff));
        }
        int len = ByteBuffer.wrap(head, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (len < 4 || len > MAX_PAYLOAD) {
            throw new IOException("bad frame length " + len);
        }
        byte[] payload = new byte[len];
        din.readFully(payload);
        return payload;
    }

    static byte[] frame(byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(6 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(MARK0).put(MARK1).putInt(payload.length).put(payload);
        return b.array();
    }

    static void writeFrame(OutputStream out, byte[] payload) throws IOException {
        out.write(frame(payload));
        out.flush();
    }
}
