/*
 * Describes each field of a fixed-width ASCII record by offset, width and signed flag; read slices
 * and trims it, readDecimal rescales the result through Fields.decimal.
 */
package app.fields;

/**
 * Fields of the fixed-layout text block of the real-time order book of a KOSPI200 option (day session). Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum OrderBookFieldsF {
    hotime(0, 6, false),
    offerho1(7, 6, true),
    bidho1(14, 6, true),
    /**
     * Remaining quantities here are 7 bytes wide, so bidrem1 starts at 21+7+1=29 and each level
     * spans 42 bytes.
     */
    offerrem1(21, 7, false),
    bidrem1(29, 7, false),
    offercnt1(37, 5, false),
    bidcnt1(43, 5, false),
    offerho2(49, 6, true),
    bidho2(56, 6, true),
    offerrem2(63, 7, false),
    bidrem2(71, 7, false),
    offercnt2(79, 5, false),
    bidcnt2(85, 5, false),
    offerho3(91, 6, true),
    bidho3(98, 6, true),
    offerrem3(105, 7, false),
    bidrem3(113, 7, false),
    offercnt3(121, 5, false),
    bidcnt3(127, 5, false),
    offerho4(133, 6, true),
    bidho4(140, 6, true),
    offerrem4(147, 7, false),
    bidrem4(155, 7, false),
    offercnt4(163, 5, false),
    bidcnt4(169, 5, false),
    offerho5(175, 6, true),
    bidho5(182, 6, true),
    offerrem5(189, 7, false),
    bidrem5(197, 7, false),
    offercnt5(205, 5, false),
    bidcnt5(211, 5, false),
    totofferrem(217, 7, false),
    totbidrem(225, 7, false),
    totoffercnt(233, 5, false),
    totbidcnt(239, 5, false),
    /**
     * optcode occupies 245..252 with its attribute at 253, so danhochk follows at 254.
     */
    optcode(245, 8, false),
    danhochk(254, 1, false),
    alloc_gubun(256, 1, false);

    public final int offset;
    public final int length;
    public final boolean signed;

    OrderBookFieldsF(int offset, int length, boolean signed) {
        this.offset = offset;
        this.length = length;
        this.signed = signed;
    }

    /**
     * Throws IndexOutOfBoundsException when offset+length exceeds the packet, so reading
     * alloc_gubun needs at least 257 bytes.
     */
    public final String read(byte[] packet) {
        return Fields.text(packet, offset, length);
    }

    /**
     * Blank text counts as zero, so an empty bidho5 read with 2 decimals yields "0.00".
     */
    public final String readDecimal(byte[] packet, int decimals) {
        return Fields.decimal(Fields.text(packet, offset, length), decimals);
    }
}
