package app.fields;

/**
 * Fields of the fixed-layout text block of the current-price snapshot of a foreign future. Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum FuturesQuoteFields {
    MtrtDt(282, 8, false),
    RcvTm(466, 6, false),
    TrdP(473, 15, true),
    TrdQ(489, 10, false),
    TotQ(500, 15, false),
    TrdAmt(516, 15, false),
    TotAmt(532, 15, false),
    OpenP(548, 15, true),
    HighP(564, 15, true),
    LowP(580, 15, true),
    CloseP(596, 15, true),
    YdiffP(612, 15, true),
    YdiffSign(628, 1, false),
    Cgubun(630, 1, false),
    Diff(632, 6, true);

    public final int offset;
    public final int length;
    public final boolean signed;

    FuturesQuoteFields(int offset, int length, boolean signed) {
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
