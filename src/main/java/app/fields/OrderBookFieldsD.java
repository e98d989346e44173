/*
 * Places each field of a fixed-width ASCII record by offset and width; read trims the slice
 * through Fields.text and readDecimal turns it into a fixed-scale number.
 */
package app.fields;

/**
 * Fields of the fixed-layout text block of the real-time order book of a KOSPI200 future (day session). Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum OrderBookFieldsD {
    hotime(0, 6, false),
    /**
     * Offsets step by length plus one attribute byte: hotime occupies 0..5, so offerho1 starts at
     * 7, and each of the five levels spans 40 bytes.
     */
    offerho1(7, 6, true),
    bidho1(14, 6, true),
    offerrem1(21, 6, false),
    bidrem1(28, 6, false),
    offercnt1(35, 5, false),
    bidcnt1(41, 5, false),
    offerho2(47, 6, true),
    bidho2(54, 6, true),
    offerrem2(61, 6, false),
    bidrem2(68, 6, false),
    offercnt2(75, 5, false),
    bidcnt2(81, 5, false),
    offerho3(87, 6, true),
    bidho3(94, 6, true),
    offerrem3(101, 6, false),
    bidrem3(108, 6, false),
    offercnt3(115, 5, false),
    bidcnt3(121, 5, false),
    offerho4(127, 6, true),
    bidho4(134, 6, true),
    offerrem4(141, 6, false),
    bidrem4(148, 6, false),
    offercnt4(155, 5, false),
    bidcnt4(161, 5, false),
    offerho5(167, 6, true),
    bidho5(174, 6, true),
    offerrem5(181, 6, false),
    bidrem5(188, 6, false),
    offercnt5(195, 5, false),
    bidcnt5(201, 5, false),
    totofferrem(207, 6, false),
    totbidrem(214, 6, false),
    totoffercnt(221, 5, false),
    totbidcnt(227, 5, false),
    futcode(233, 8, false),
    /**
     * danhochk and alloc_gubun are single characters at 242 and 244, with an attribute byte after
     * each.
     */
    danhochk(242, 1, false),
    alloc_gubun(244, 1, false);

    public final int offset;
    public final int length;
    public final boolean signed;

    OrderBookFieldsD(int offset, int length, boolean signed) {
        this.offset = offset;
        this.length = length;
        this.signed = signed;
    }

    public final String read(byte[] packet) {
        return Fields.text(packet, offset, length);
    }

    /**
     * Rescales the trimmed text to decimals digits with HALF_UP rounding, e.g. "255.125" with 2
     * gives "255.13"; blank text gives zero.
     */
    public final String readDecimal(byte[] packet, int decimals) {
        return Fields.decimal(Fields.text(packet, offset, length), decimals);
    }
}
