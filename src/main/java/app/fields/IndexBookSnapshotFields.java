/*
 * Locates each field of a fixed-width ASCII record by offset and length; read trims that slice
 * through Fields.text, and readDecimal also rescales it through Fields.decimal.
 */
package app.fields;

/**
 * Fields of the fixed-layout text block of the order-book snapshot of a KOSPI200 future or option (day session). Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum IndexBookSnapshotFields {
    hname(0, 20, false),
    /**
     * Each offset is the previous offset plus its length plus one attribute byte: hname spans
     * 0..19, its attribute sits at 20, so price starts at 21.
     */
    price(21, 6, true),
    sign(28, 1, false),
    change(30, 6, true),
    diff(37, 6, true),
    volume(44, 12, false),
    stimeqrt(57, 6, false),
    jnilclose(64, 6, true),
    /**
     * The five book levels repeat every 50 bytes, offerho1 at 71, offerho2 at 121 and offerho3 at
     * 171.
     */
    offerho1(71, 6, true),
    bidho1(78, 6, true),
    offerrem1(85, 8, false),
    bidrem1(94, 8, false),
    dcnt1(103, 8, false),
    scnt1(112, 8, false),
    offerho2(121, 6, true),
    bidho2(128, 6, true),
    offerrem2(135, 8, false),
    bidrem2(144, 8, false),
    dcnt2(153, 8, false),
    scnt2(162, 8, false),
    offerho3(171, 6, true),
    bidho3(178, 6, true),
    offerrem3(185, 8, false),
    bidrem3(194, 8, false),
    dcnt3(203, 8, false),
    scnt3(212, 8, false),
    offerho4(221, 6, true),
    bidho4(228, 6, true),
    offerrem4(235, 8, false),
    bidrem4(244, 8, false),
    dcnt4(253, 8, false),
    scnt4(262, 8, false),
    offerho5(271, 6, true),
    bidho5(278, 6, true),
    offerrem5(285, 8, false),
    bidrem5(294, 8, false),
    dcnt5(303, 8, false),
    scnt5(312, 8, false),
    dvol(321, 8, false),
    svol(330, 8, false),
    toffernum(339, 8, false),
    tbidnum(348, 8, false),
    time(357, 6, false),
    shcode(364, 8, false);

    public final int offset;
    public final int length;
    public final boolean signed;

    IndexBookSnapshotFields(int offset, int length, boolean signed) {
        this.offset = offset;
        this.length = length;
        this.signed = signed;
    }

    public final String read(byte[] packet) {
        return Fields.text(packet, offset, length);
    }

    /**
     * Blank text gives zero and a leading sign is kept, so "-1.5" with 2 decimals becomes "-1.50";
     * non-numeric text throws NumberFormatException from BigDecimal.
     */
    public final String readDecimal(byte[] packet, int decimals) {
        return Fields.decimal(Fields.text(packet, offset, length), decimals);
    }
}
