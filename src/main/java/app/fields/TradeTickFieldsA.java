package app.fields;

/**
 * Fields of the fixed-layout text block of the real-time trade of the night session. Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum TradeTickFieldsA {
    chetime(0, 6, false),
    chetime1(7, 6, false),
    sign(14, 1, false),
    change(16, 6, true),
    drate(23, 6, true),
    price(30, 6, true),
    open(37, 6, true),
    high(44, 6, true),
    low(51, 6, true),
    cgubun(58, 1, false),
    cvolume(60, 6, false),
    volume(67, 12, false);

    public final int offset;
    public final int length;
    public final boolean signed;

    TradeTickFieldsA(int offset, int length, boolean signed) {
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
