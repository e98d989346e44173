package app.data;

/** The 16-byte record header BinaryReader.readHeader reads. */
public final class Header {
    public int kind;
    public int subKind;
    public long value;
}
