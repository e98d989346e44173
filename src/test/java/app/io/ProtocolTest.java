/*
 * Checks both directions of the wire format. Requests written by RequestWriter are unframed by
 * payloadOf and read back through BinaryReader: the record kind, the request number (offset by the
 * fixed build number), the header int, strings and date-times. Quote and book blocks are built as
 * fixed-width ASCII fields, right-aligned in space-filled arrays, and put behind an int32
 * little-endian length by framed. They are then fed to OrderBookDecoder to check the prices, the
 * derived limits and the ladder levels. Every expected request number depends on the static
 * ServerConfig values that setUp sets before each test.
 */
package app.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.code.CodeEntry;
import app.code.DerivativeCode;
import app.code.LevelEntry;
import app.code.Quote;
import app.code.StockCode;
import app.config.ServerConfig;
import app.fields.IndexQuoteFields;
import app.fields.IndexQuoteFieldsB;
import app.fields.OrderBookFieldsD;
import app.quote.OrderBookDecoder;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wire rules the connection code rests on: what RequestWriter frames reads back through
 * BinaryReader, and OrderBookDecoder turns quote blocks into the prices, limits and levels of the
 * price ladder.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Before
    public void setUp() {
        // The static build number is fixed so request numbers are predictable: each is written as
        // 1030 plus the request number minus one, so trader request 19 is 1048.
        ServerConfig.buildNumber = 1030;
        // Reset on every run so a value left in this static field by another test in the same JVM
        // does not carry over.
        ServerConfig.flagCc = false;
    }

    // ---- RequestWriter -> BinaryReader ----

    /** Checks the frame head (marker, little-endian length) and returns a reader over the payload. */
    private static BinaryReader payloadOf(RequestWriter w) {
        ByteBuffer frame = w.buffer;
        // The backing array can be larger than the written frame; the buffer's limit marks where
        // the frame ends.
        byte[] bytes = Arrays.copyOfRange(frame.array(), 0, frame.limit());
        assertEquals((byte) 0xA5, bytes[0]);
        assertEquals((byte) 0x5A, bytes[1]);
        // The bytes after the two marker bytes form a little-endian int, with byte 2 the lowest. A
        // 30-byte payload reads 1E 00 00 00. Masking each byte with 0xff stops sign extension from
        // smearing high bits.
        int length = (bytes[2] & 0xff) | (bytes[3] & 0xff) << 8 | (bytes[4] & 0xff) << 16 | (bytes[5] & 0xff) << 24;
        // The length counts only the payload, not the 2 marker bytes and 4 length bytes of the
        // head.
        assertEquals(bytes.length - 6, length);
        BinaryReader reader = new BinaryReader(Arrays.copyOfRange(bytes, 6, bytes.length));
        // The reader is given the payload length that the head announced.
        reader.count = length;
        return reader;
    }

    @Test
    public void passwordChangeReadsBackAsTraderRequest() throws Exception {
        RequestWriter w = new RequestWriter();
        // The non-ASCII new password checks that characters outside ASCII survive the UTF-16 round
        // trip.
        w.sendChangePassword("old pw", "새 비밀번호");

        BinaryReader reader = payloadOf(w);
        // readRecord must accept the whole payload as one complete record before its ints can be
        // read.
        assertTrue(reader.readRecord(false));
        assertEquals(2, reader.kind);                       // PRTC_DATA
        ByteBuffer in = reader.buffer;
        assertEquals(0, in.getInt());                       // SDT_REQUEST
        assertEquals(1030 + 18, in.getInt());               // trader request 19 + buildNumber - 1
        assertEquals(101_001_048, in.getInt());             // header: 101, stream 0, id 1048
        assertEquals("old pw", reader.readString());
        assertEquals("새 비밀번호", reader.readString());
        // Nothing may trail the two strings.
        assertEquals(0, in.remaining());
    }

    @Test
    public void stringIsMarkerUtf16LengthAndUtf16LittleEndian() throws Exception {
        RequestWriter w = new RequestWriter();
        w.sendChangePassword("", "A가");

        byte[] bytes = Arrays.copyOfRange(w.buffer.array(), 0, w.buffer.limit());
        // The last 14 bytes hold both strings. The empty string takes 5 bytes (marker and a zero
        // count), and the other takes 5 bytes plus 2 code units of 2 bytes each.
        byte[] tail = Arrays.copyOfRange(bytes, bytes.length - 14, bytes.length);
        // "" -> 55 00000000, "A가" -> 55, 2 code units, 'A' 41 00, '가' (U+AC00) 00 AC
        assertArrayEquals(new byte[]{0x55, 0, 0, 0, 0, 0x55, 2, 0, 0, 0, 0x41, 0, 0x00, (byte) 0xAC}, tail);

        BinaryReader reader = payloadOf(w);
        ByteBuffer in = reader.buffer;
        // Skips the 16 bytes ahead of the first string, so readString is checked without going
        // through readRecord.
        in.position(16);
        assertEquals("", reader.readString());
        assertEquals("A가", reader.readString());
    }

    @Test
    public void dateRangeGoesAsSerialDaysSince1899() throws Exception {
        RequestWriter w = new RequestWriter();
        // 2024-03-15 is day 45366; .5 is noon, .75 is 18:00
        w.sendEachDayProfit(new BigDecimal("45366.5"), new BigDecimal("45366.75"));

        BinaryReader reader = payloadOf(w);
        assertTrue(reader.readRecord(false));
        ByteBuffer in = reader.buffer;
        assertEquals(0, in.getInt());
        assertEquals(1030 + 5, in.getInt());                // trader request 6: each-day profit
        // The header int is skipped; its value is not checked here.
        in.getInt();
        // readDateTime turns the day fraction back into a time: .5 of day 45366 reads as noon.
        assertEquals(LocalDateTime.of(2024, 3, 15, 12, 0), reader.readDateTime());
        assertEquals(LocalDateTime.of(2024, 3, 15, 18, 0), reader.readDateTime());
    }

    @Test
    public void orderVolumeRequestCarriesCodeIdAndMarket() throws Exception {
        StockCode code = new StockCode(2);
        code.code = "101V3000";
        code.nCodeId = 77;
        RequestWriter w = new RequestWriter();
        w.sendEnableOrderVolume(new CodeEntry(code, 4));

        BinaryReader reader = payloadOf(w);
        assertTrue(reader.readRecord(false));
        ByteBuffer in = reader.buffer;
        assertEquals(0, in.getInt());
        assertEquals(1030 + 16, in.getInt());               // trader request 17: enable order volume
        assertEquals(1, in.getInt());
        assertEquals(101_001_046, in.getInt());
        // The code's nCodeId goes out unchanged after the header.
        assertEquals(77, in.getInt());
        assertEquals(2, in.getInt());                       // type 4 (EUREX night) -> 2
    }

    // ---- OrderBookDecoder ----

    private static void put(byte[] block, int offset, int length, String text) {
        // The %Ns format right-aligns text with leading spaces, so "5.05" in a width of 6 becomes
        // two spaces then "5.05". A longer text is not shortened by the format.
        byte[] chars = String.format("%" + length + "s", text).getBytes(StandardCharsets.US_ASCII);
        // Only length bytes are copied, so a text longer than the field is cut to its first length
        // characters.
        System.arraycopy(chars, 0, block, offset, length);
    }

    private static void put(byte[] block, IndexQuoteFields f, String text) {
        put(block, f.offset, f.length, text);
    }

    private static void put(byte[] block, OrderBookFieldsD f, String text) {
        put(block, f.offset, f.length, text);
    }

    /** The block behind an int32 little-endian length, as the decoders read it. */
    private static BinaryReader framed(byte[] block) {
        // Four extra bytes for the int32 length in front of the block.
        ByteBuffer b = ByteBuffer.allocate(block.length + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(block.length).put(block);
        return new BinaryReader(b.array());
    }

    private static byte[] quoteBlock(String price, String prevClose, String upper, String lower) {
        byte[] block = new byte[195];
        // The block is space-filled, so fields left unset read as blank, the same as the padding.
        Arrays.fill(block, (byte) ' ');
        put(block, IndexQuoteFields.hname, "F 202406");
        put(block, IndexQuoteFields.price, price);
        put(block, IndexQuoteFields.sign, "2");
        put(block, IndexQuoteFields.change, "5.05");
        put(block, IndexQuoteFields.jnilclose, prevClose);
        put(block, IndexQuoteFields.diff, "1.44");
        put(block, IndexQuoteFields.volume, "123456");
        put(block, IndexQuoteFields.value, "999");
        put(block, IndexQuoteFields.open, "351.2");
        put(block, IndexQuoteFields.high, "356.00");
        put(block, IndexQuoteFields.low, "349.95");
        // The limits come from the caller, so tests can show the decoder replacing or widening the
        // feed's values.
        put(block, IndexQuoteFields.uplmtprice, upper);
        put(block, IndexQuoteFields.dnlmtprice, lower);
        put(block, IndexQuoteFields.lastmonth, "20240613");
        return block;
    }

    private static StockCode futures() {
        StockCode code = new StockCode(2);
        code.code = "101V6000";
        code.nCodeId = 5;
        // With two decimal places, prices are shown with two digits after the point, so the open
        // "351.2" comes back as "351.20".
        code.nDotPos = 2;
        return code;
    }

    @Test
    public void futuresSnapshotSetsPricesAndLimitsAtTwentyPercentOfClose() {
        OrderBookDecoder decoder = new OrderBookDecoder(new CodeEntry(futures(), 2), 1, (byte) 0);
        // decodeQuote reads the length first, then the block it frames.
        decoder.decodeQuote(framed(quoteBlock("355.05", "350.00", "385.00", "315.00")));

        Quote quote = decoder.quote;
        assertEquals("355.05", quote.price);
        assertEquals("350.00", quote.prevClose);
        // The feed's "351.2" is printed with nDotPos 2 decimals.
        assertEquals("351.20", quote.open);
        assertEquals("356.00", quote.high);
        assertEquals("349.95", quote.low);
        assertEquals("2", quote.sign);
        // 350 +- 20 % in 0.05 steps, replacing the feed's 385 / 315
        assertEquals("420.00", quote.upperLimit);
        assertEquals("280.00", quote.lowerLimit);
    }

    @Test
    public void optionSnapshotWidensFeedLimitsAndSnapsThemToTicks() {
        DerivativeCode option = new DerivativeCode();
        option.code = "201V6355";
        option.nCodeId = 9;
        option.nDotPos = 2;
        OrderBookDecoder decoder = new OrderBookDecoder(new CodeEntry(option, 2), 3, (byte) 0);
        decoder.decodeQuote(framed(quoteBlock("2.50", "2.40", "3.01", "0.01")));

        // upper 3.01 x 4 = 12.04 -> 12.05 on the 0.05 grid; lower 0.01 x 0.5 -> at least 0.01
        assertEquals("12.05", decoder.quote.upperLimit);
        assertEquals("0.01", decoder.quote.lowerLimit);
        assertEquals("2.50", decoder.quote.price);
    }

    @Test
    public void nightSnapshotPutsTheUpperLimitOnTheTickGrid() {
        DerivativeCode option = new DerivativeCode();
        option.code = "201V6355";
        option.nDotPos = 2;
        OrderBookDecoder decoder = new OrderBookDecoder(new CodeEntry(option, 4), 3);
        // The night block is 202 bytes and is laid out by IndexQuoteFieldsB, so offsets come from
        // that enum with a width of 6 given here.
        byte[] block = new byte[202];
        Arrays.fill(block, (byte) ' ');
        put(block, IndexQuoteFieldsB.price.offset, 6, "2.50");
        put(block, IndexQuoteFieldsB.jnilclose.offset, 6, "2.40");
        put(block, IndexQuoteFieldsB.uplmtprice.offset, 6, "3.09");
        put(block, IndexQuoteFieldsB.dnlmtprice.offset, 6, "0.40");
        decoder.decodeQuote(framed(block));

        // 3.09 x 4 = 12.36 -> 12.35, a row of the 0.05 ladder; 0.40 x 0.5 = 0.20
        assertEquals("12.35", decoder.quote.upperLimit);
        assertEquals("0.20", decoder.quote.lowerLimit);
        // After the night snapshot, the book also holds three bid rows.
        assertEquals(3, decoder.orderBook.bids.size());
    }

    @Test
    public void controllerRoutesSnapshotOfItsOwnCodeOnly() {
        OrderBookDecoder decoder = new OrderBookDecoder(new CodeEntry(futures(), 2), 1, (byte) 0);
        byte[] block = quoteBlock("355.05", "350.00", "385.00", "315.00");

        ByteBuffer other = ByteBuffer.allocate(block.length + 12).order(ByteOrder.LITTLE_ENDIAN);
        // The stream starts with code id 6, then 0, then the framed block. The id 6 does not match
        // the futures code's nCodeId of 5.
        other.putInt(6).putInt(0).putInt(block.length).put(block);
        decoder.handle(1, new BinaryReader(other.array()));
        // A block for another code is ignored, so the price is still unset.
        assertEquals(null, decoder.quote.price);

        ByteBuffer mine = ByteBuffer.allocate(block.length + 12).order(ByteOrder.LITTLE_ENDIAN);
        // The id 5 matches the decoder's own code, so this block is decoded.
        mine.putInt(5).putInt(0).putInt(block.length).put(block);
        decoder.handle(1, new BinaryReader(mine.array()));
        // The limit is the same 350 ± 20 % result as in the snapshot test, which proves the block
        // went through decodeQuote.
        assertEquals("420.00", decoder.quote.upperLimit);
    }

    @Test
    public void bookUpdateFillsSellAndBuyLevelsAndTotals() {
        OrderBookDecoder decoder = new OrderBookDecoder(new CodeEntry(futures(), 2), 1, (byte) 0);
        byte[] block = new byte[245];
        Arrays.fill(block, (byte) ' ');
        put(block, OrderBookFieldsD.hotime, "093001");
        // Five levels are filled. Offers run 355.10 to 355.30 and bids 355.05 down to 354.85, in
        // 0.05 steps. Quantities are 10·level and 20·level, and counts are level and 2·level.
        for (int level = 1; level <= 5; level++) {
            // Locale.ROOT keeps "." as the decimal point whatever the default locale is.
            put(block, OrderBookFieldsD.valueOf("offerho" + level), String.format(Locale.ROOT, "%.2f", 355.05 + 0.05 * level));
            put(block, OrderBookFieldsD.valueOf("bidho" + level), String.format(Locale.ROOT, "%.2f", 355.10 - 0.05 * level));
            put(block, OrderBookFieldsD.valueOf("offerrem" + level), String.valueOf(10 * level));
            put(block, OrderBookFieldsD.valueOf("bidrem" + level), String.valueOf(20 * level));
            put(block, OrderBookFieldsD.valueOf("offercnt" + level), String.valueOf(level));
            put(block, OrderBookFieldsD.valueOf("bidcnt" + level), String.valueOf(2 * level));
        }
        // The totals are the sums of the five levels: 10+20+30+40+50 = 150, 20+…+100 = 300, 1+…+5
        // = 15, 2+…+10 = 30.
        put(block, OrderBookFieldsD.totofferrem, "150");
        put(block, OrderBookFieldsD.totbidrem, "300");
        put(block, OrderBookFieldsD.totoffercnt, "15");
        put(block, OrderBookFieldsD.totbidcnt, "30");
        BinaryReader reader = framed(block);
        decoder.decodeHoga(reader);

        // The decoder must consume the whole 245-byte block and leave no bytes behind.
        assertEquals(0, reader.buffer.remaining());
        // The offer side lands in orderBook.bids. Its first row is offer level 1: 355.05 + 0.05 =
        // 355.10, quantity 10, count 1.
        LevelEntry sell1 = decoder.orderBook.bids.get(0);
        assertEquals("355.10", sell1.price);
        assertEquals("10", sell1.quantity);
        assertEquals("1", sell1.count);
        // The bid side lands in orderBook.asks. Row index 4 is bid level 5: 355.10 − 0.25 =
        // 354.85, quantity 20·5 = 100, count 2·5 = 10.
        LevelEntry buy5 = decoder.orderBook.asks.get(4);
        assertEquals("354.85", buy5.price);
        assertEquals("100", buy5.quantity);
        assertEquals("10", buy5.count);
        // The four totals are stored in the book's code, korCode, name and korName fields, in that
        // order.
        assertEquals("150", decoder.orderBook.code);
        assertEquals("300", decoder.orderBook.korCode);
        assertEquals("15", decoder.orderBook.name);
        assertEquals("30", decoder.orderBook.korName);
    }
}
