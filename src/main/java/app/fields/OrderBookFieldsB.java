/*
 * Gives each field of a fixed-width ASCII record its offset, width and signed flag; read slices
 * and trims the text, readDecimal rescales it through Fields.decimal.
 */
package app.fields;

/**
 * Fields of the fixed-layout text block of the real-time order book of the night session. Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum OrderBookFieldsB {
    hotime(0, 6, false),
    /**
     * hotime and hotime1 are two 6-byte times at 0..5 and 7..12, each followed by its own
     * attribute byte.
     */
    hotime1(7, 6, false),
    offerho1(14, 6, true),
    bidho1(21, 6, true),
    offerrem1(28, 6, false),
    bidrem1(35, 6, false),
    /**
     * Counts are 5 bytes wide, so bidcnt1 starts at 42+5+1=48 and the next level at 54; levels
     * repeat every 40 bytes.
     */
    offercnt1(42, 5, false),
    bidcnt1(48, 5, false),
    offerho2(54, 6, true),
    bidho2(61, 6, true),
    offerrem2(68, 6, false),
    bidrem2(75, 6, false),
    offercnt2(82, 5, false),
    bidcnt2(88, 5, false),
    offerho3(94, 6, true),
    bidho3(101, 6, true),
    offerrem3(108, 6, false),
    bidrem3(115, 6, false),
    offercnt3(122, 5, false),
    bidcnt3(128, 5, false),
    offerho4(134, 6, true),
    bidho4(141, 6, true),
    offerrem4(148, 6, false),
    bidrem4(155, 6, false),
    offercnt4(162, 5, false),
    bidcnt4(168, 5, false),
    offerho5(174, 6, true),
    bidho5(181, 6, true),
    offerrem5(188, 6, false),
    bidrem5(195, 6, false),
    offercnt5(202, 5, false),
    bidcnt5(208, 5, false),
    totofferrem(214, 6, false),
    totbidrem(221, 6, false),
    totoffercnt(228, 5, false),
    totbidcnt(234, 5, false),
    /**
     * futcode occupies 240..247, so reading it needs a packet of at least 248 bytes.
     */
    futcode(240, 8, false);

    public final int offset;
    public final int length;
    public final boolean signed;

    OrderBookFieldsB(int offset, int length, boolean signed) {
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
