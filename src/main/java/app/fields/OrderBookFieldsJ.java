/*
 * Addresses each field of a fixed-width ASCII record by offset, width and signed flag; read trims
 * the slice, readDecimal rescales it through Fields.decimal.
 */
package app.fields;

/**
 * Fields of the fixed-layout text block of the order-book snapshot of a foreign future. Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum OrderBookFieldsJ {
    symbol(0, 8, false),
    /**
     * symbolname is 50 bytes, 9..58, with its attribute at 59, so price starts at 60.
     */
    symbolname(9, 50, false),
    price(60, 15, true),
    sign(76, 1, false),
    change(78, 15, true),
    diff(94, 6, true),
    volume(101, 10, false),
    jnilclose(112, 15, true),
    open(128, 15, true),
    high(144, 15, true),
    low(160, 15, true),
    hotime(176, 6, false),
    /**
     * Each level of two 15-byte prices and four 10-byte counts spans 76 bytes, offerho1 at 183 and
     * offerho2 at 259.
     */
    offerho1(183, 15, true),
    bidho1(199, 15, true),
    offercnt1(215, 10, false),
    bidcnt1(226, 10, false),
    offerrem1(237, 10, false),
    bidrem1(248, 10, false),
    offerho2(259, 15, true),
    bidho2(275, 15, true),
    offercnt2(291, 10, false),
    bidcnt2(302, 10, false),
    offerrem2(313, 10, false),
    bidrem2(324, 10, false),
    offerho3(335, 15, true),
    bidho3(351, 15, true),
    offercnt3(367, 10, false),
    bidcnt3(378, 10, false),
    offerrem3(389, 10, false),
    bidrem3(400, 10, false),
    offerho4(411, 15, true),
    bidho4(427, 15, true),
    offercnt4(443, 10, false),
    bidcnt4(454, 10, false),
    offerrem4(465, 10, false),
    bidrem4(476, 10, false),
    offerho5(487, 15, true),
    bidho5(503, 15, true),
    offercnt5(519, 10, false),
    bidcnt5(530, 10, false),
    offerrem5(541, 10, false),
    bidrem5(552, 10, false),
    /**
     * The totals after the fifth level run 563..605, so reading bid needs at least 606 bytes.
     */
    offercnt(563, 10, false),
    bidcnt(574, 10, false),
    offer(585, 10, false),
    bid(596, 10, false);

    public final int offset;
    public final int length;
    public final boolean signed;

    OrderBookFieldsJ(int offset, int length, boolean signed) {
        this.offset = offset;
        this.length = length;
        this.signed = signed;
    }

    public final String read(byte[] packet) {
        return Fields.text(packet, offset, length);
    }

    /**
     * Keeps a leading sign and pads or rounds to decimals digits with HALF_UP, e.g. "-3.45" with 1
     * gives "-3.5".
     */
    public final String readDecimal(byte[] packet, int decimals) {
        return Fields.decimal(Fields.text(packet, offset, length), decimals);
    }
}
