/*
 * Maps each field of a fixed-width ASCII record to its offset, width and a signed flag; read
 * returns the trimmed slice and readDecimal rescales it through Fields.decimal.
 */
package app.fields;

/**
 * Fields of the fixed-layout text block of the order-book snapshot of the night session. Each field is length ASCII characters
 * at offset, followed by one attribute byte.
 */
public enum NightBookSnapshotFields {
    hname(0, 20, false),
    price(21, 6, true),
    sign(28, 1, false),
    change(30, 6, true),
    diff(37, 6, true),
    volume(44, 12, false),
    /**
     * No stimeqrt field sits here, so jnilclose follows volume directly at 44+12+1=57 and every
     * later field sits 7 bytes before its place in IndexBookSnapshotFields.
     */
    jnilclose(57, 6, true),
    offerho1(64, 6, true),
    bidho1(71, 6, true),
    offerrem1(78, 8, false),
    bidrem1(87, 8, false),
    dcnt1(96, 8, false),
    scnt1(105, 8, false),
    offerho2(114, 6, true),
    bidho2(121, 6, true),
    offerrem2(128, 8, false),
    bidrem2(137, 8, false),
    dcnt2(146, 8, false),
    scnt2(155, 8, false),
    offerho3(164, 6, true),
    bidho3(171, 6, true),
    offerrem3(178, 8, false),
    bidrem3(187, 8, false),
    dcnt3(196, 8, false),
    scnt3(205, 8, false),
    offerho4(214, 6, true),
    bidho4(221, 6, true),
    offerrem4(228, 8, false),
    bidrem4(237, 8, false),
    dcnt4(246, 8, false),
    scnt4(255, 8, false),
    offerho5(264, 6, true),
    bidho5(271, 6, true),
    offerrem5(278, 8, false),
    bidrem5(287, 8, false),
    dcnt5(296, 8, false),
    scnt5(305, 8, false),
    dvol(314, 8, false),
    svol(323, 8, false),
    toffernum(332, 8, false),
    tbidnum(341, 8, false),
    time(350, 6, false),
    shcode(357, 8, false);

    public final int offset;
    public final int length;
    /**
     * Set per constant; read and readDecimal take the sign, if any, from the text itself.
     */
    public final boolean signed;

    NightBookSnapshotFields(int offset, int length, boolean signed) {
        this.offset = offset;
        this.length = length;
        this.signed = signed;
    }

    /**
     * Returns the trimmed ASCII slice; a packet shorter than offset+length makes the String
     * constructor throw IndexOutOfBoundsException, so reading shcode needs at least 365 bytes.
     */
    public final String read(byte[] packet) {
        return Fields.text(packet, offset, length);
    }

    public final String readDecimal(byte[] packet, int decimals) {
        return Fields.decimal(Fields.text(packet, offset, length), decimals);
    }
}
