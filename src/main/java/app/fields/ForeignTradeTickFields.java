package app.fields;

/**
 * Fields of the fixed-layout text block of the real-time trade of a foreign future (Korean date and time). Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum ForeignTradeTickFields {
    symbol(0, 8, false),
    ovsdate(9, 8, false),
    kordate(18, 8, false),
    trdtm(27, 6, false),
    kortm(34, 6, false),
    curpr(41, 15, true),
    ydiffpr(57, 15, true),
    ydiffSign(73, 1, false),
    open(75, 15, true),
    high(91, 15, true),
    low(107, 15, true),
    chgrate(123, 6, true),
    trdq(130, 10, false),
    totq(141, 15, false),
    cgubun(157, 1, false);

    public final int offset;
    public final int length;
    public final boolean signed;

    ForeignTradeTickFields(int offset, int length, boolean signed) {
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
