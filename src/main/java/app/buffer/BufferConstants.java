package app.buffer;

/**
 * Frame layout (stubs/README.md): a 2-byte marker, an int32 length, then the payload. The length
 * counts the bytes after itself, that is the frame size less prefixLength.
 */
public final class BufferConstants {
    public static final byte[] prefix = {(byte) 0xA5, (byte) 0x5A};
    public static final int prefixLength = 6;
}
