/*
 * Lists each field of a fixed-width ASCII record with offset, width and signed flag; read trims
 * the slice and readDecimal rescales it through Fields.decimal.
 */
package app.fields;

/**
 * Fields of the fixed-layout text block of the real-time order book of a foreign future. Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum OrderBookFieldsH {
    symbol(0, 8, false),
    hotime(9, 6, false),
    /**
     * Prices are 15 bytes and quantities and counts 10, so one level spans 16+16+11*4=76 bytes and
     * offerho2 starts at 16+76=92.
     */
    offerho1(16, 15, true),
    bidho1(32, 15, true),
    offerrem1(48, 10, false),
    bidrem1(59, 10, false),
    offerno1(70, 10, false),
    bidno1(81, 10, false),
    offerho2(92, 15, true),
    bidho2(108, 15, true),
    offerrem2(124, 10, false),
    bidrem2(135, 10, false),
    offerno2(146, 10, false),
    bidno2(157, 10, false),
    offerho3(168, 15, true),
    bidho3(184, 15, true),
    offerrem3(200, 10, false),
    bidrem3(211, 10, false),
    offerno3(222, 10, false),
    bidno3(233, 10, false),
    offerho4(244, 15, true),
    bidho4(260, 15, true),
    offerrem4(276, 10, false),
    bidrem4(287, 10, false),
    offerno4(298, 10, false),
    bidno4(309, 10, false),
    offerho5(320, 15, true),
    bidho5(336, 15, true),
    offerrem5(352, 10, false),
    bidrem5(363, 10, false),
    offerno5(374, 10, false),
    bidno5(385, 10, false),
    /**
     * The four totals follow the fifth level from 396, counts before quantities; totbidrem ends at
     * 438, so a full read needs 439 bytes.
     */
    totoffercnt(396, 10, false),
    totbidcnt(407, 10, false),
    totofferrem(418, 10, false),
    totbidrem(429, 10, false);

    public final int offset;
    public final int length;
    public final boolean signed;

    OrderBookFieldsH(int offset, int length, boolean signed) {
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
