package app.fields;

/**
 * Fields of the fixed-layout text block of the current-price snapshot of the night session. Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum IndexQuoteFieldsB {
    hname(0, 20, false),
    price(21, 6, true),
    sign(28, 1, false),
    change(30, 6, true),
    jnilclose(37, 6, true),
    diff(44, 6, true),
    volume(51, 12, false),
    value(64, 12, false),
    open(77, 6, true),
    high(84, 6, true),
    low(91, 6, true),
    uplmtprice(188, 6, true),
    dnlmtprice(195, 6, true);

    public final int offset;
    public final int length;
    public final boolean signed;

    IndexQuoteFieldsB(int offset, int length, boolean signed) {
        this.offset = offset;
        this.length = length;
        this.signed = signed;
    }

    public final String read(byte[] packet) {
        return Fields.text(packet, offset, length);
    }

    public final String readDecimal(byte[] packet, int decimals) {
        return Fields.decimal(Fields.text(packet, offset, length), decimals);
    }
}
