package app.fields;

/**
 * Fields of the fixed-layout text block of the real-time trade of a KOSPI200 option (day session). Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum TradeTickFieldsB {
    chetime(0, 6, false),
    sign(7, 1, false),
    change(9, 6, true),
    drate(16, 6, true),
    price(23, 6, true),
    open(30, 6, true),
    high(37, 6, true),
    low(44, 6, true),
    cgubun(51, 1, false),
    cvolume(53, 6, false),
    volume(60, 12, false);

    public final int offset;
    public final int length;
    public final boolean signed;

    TradeTickFieldsB(int offset, int length, boolean signed) {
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
