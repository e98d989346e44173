/*
 * Decodes length-prefixed binary market messages for one instrument into the order book and quote
 * objects inherited from OrderListener, with the field layout chosen by the kind value fixed at
 * construction. Each decode method reads a 4-byte length from the reader's buffer, reads that many
 * bytes as the packet, and pulls named fields out of it through one of the app.fields layouts.
 * decodeHoga and decodeDepth overwrite the price, quantity and count of levels already present in
 * orderBook. decodeTick and decodeQuote overwrite fields of the shared quote object in place. Of
 * the four, only decodeTick calls notifyQuote, and only decodeQuote derives extra values, the
 * upper and lower price limits, with BigDecimal rounding.
 */
package app.quote;

import app.market.OrderListener;

import app.code.CodeEntry;
import app.code.DetailedStockCode;
import app.code.LevelEntry;
import app.code.Quote;
import app.connection.ClientConstants;
import app.io.BinaryReader;

import app.fields.FuturesQuoteFields;
import app.fields.IndexQuoteFields;
import app.fields.IndexQuoteFieldsB;
import app.fields.NightBookSnapshotFields;
import app.fields.IndexBookSnapshotFields;
import app.fields.ForeignTradeTickFields;
import app.fields.OrderBookFieldsB;
import app.fields.OrderBookFieldsD;
import app.fields.OrderBookFieldsF;
import app.fields.OrderBookFieldsH;
import app.fields.OrderBookFieldsJ;
import app.fields.TradeTickFields;
import app.fields.TradeTickFieldsA;
import app.fields.TradeTickFieldsB;

import app.common.BaseService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

/**
 * Every decode method writes into inherited state (orderBook, quote, decimals and entry) and
 * returns nothing, so callers see results only through those objects. Kinds 0, 1 and 2 have their
 * own branch in each method. Any other value falls to the default branch, which uses
 * OrderBookFieldsF, IndexBookSnapshotFields, TradeTickFieldsB, or the IndexQuoteFields limit
 * scaling, depending on the method.
 */
public final class OrderBookDecoder
        extends OrderListener {

    // Selects which message layout this instance decodes
    public final int kind;

    /**
     * Keeps the caller's kind as given and does not call initSize, so the level lists must already
     * hold an entry for every level before decodeHoga or decodeDepth runs. Both methods only fetch
     * existing entries with get and overwrite them.
     */
    public OrderBookDecoder(CodeEntry codeEntry, int kind, byte ignored) {
        super(codeEntry);
        this.kind = kind;
    }

    /**
     * Fixes kind to 2 and sizes the book from instrumentType through initSize. This form therefore
     * always decodes with the kind-2 layouts: OrderBookFieldsB, NightBookSnapshotFields,
     * TradeTickFieldsA and IndexQuoteFieldsB.
     */
    public OrderBookDecoder(CodeEntry codeEntry, int instrumentType) {
        super(codeEntry);
        this.kind = 2;
        orderBook.initSize(instrumentType);
    }

    private final void placeholder() {}
    @Override
    public void release() {
        switch (kind) {
            default:
                break;
        }
    }


    @Override
    public void refresh() {
        switch (kind) {
            case 0:
                int i = 0;
                if (orderBook != null) {
                    String price_buy = orderBook.bids.get(i).price;
                    String price_sell = orderBook.asks.get(i).price;
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes every level already in the book from one packet. Each loop is bounded by its own
     * list's size, so the bid and ask sides may have different depths. The layout must define a
     * price, quantity and count field for each of those levels.
     */
    @Override
    public final void decodeHoga(BinaryReader reader) {
        ByteBuffer byteBuffer;
        int length;
        byte[] packet;
        switch (this.kind) {
            case 0x0:
                byteBuffer = reader.buffer;
                // The length must be taken before readBytes because it says how many of the
                // following bytes form this packet. Every branch of the four decode methods
                // repeats this prefix step in the same order.
                length = byteBuffer.getInt();
                packet = reader.readBytes(length);
                // Bid entries are filled from the offer-named fields and ask entries from the
                // bid-named fields. Every branch here and in decodeDepth keeps this pairing, so a
                // new layout branch must follow it too.
                for (int level = 1; level <= orderBook.bids.size(); ++level) {
                    final LevelEntry bid = this.orderBook.bids.get(level - 1);
                    // Field constants are looked up by a name built from the level, so level 3
                    // asks for offerho3. A level with no matching constant makes the lookup fail
                    // partway through the loop, leaving earlier levels updated and later ones
                    // stale.
                    final OrderBookFieldsH priceField = OrderBookFieldsH.valueOf("offerho" + level);
                    // Position, width and sign flag come from the field constant itself, and the
                    // scale comes from the instrument's decimals. decodeTick, by contrast, passes
                    // literal offsets.
                    bid.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    // Kind 0 is the only layout that takes level counts from offerno and bidno;
                    // the other decodeHoga layouts use offercnt and bidcnt.
                    bid.quantity = OrderBookFieldsH.valueOf("offerrem" + level).read(packet);
                    bid.count = OrderBookFieldsH.valueOf("offerno" + level).read(packet);
                }
                for (int level = 1; level <= orderBook.asks.size(); ++level) {
                    final LevelEntry ask = this.orderBook.asks.get(level - 1);
                    final OrderBookFieldsH priceField = OrderBookFieldsH.valueOf("bidho" + level);
                    ask.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    ask.quantity = OrderBookFieldsH.valueOf("bidrem" + level).read(packet);
                    ask.count = OrderBookFieldsH.valueOf("bidno" + level).read(packet);
                }
                OrderBookFieldsH.hotime.read(packet);
                // The values of totofferrem, totbidrem, totoffercnt and totbidcnt go into
                // orderBook.code, korCode, name and korName, in that order. Code reading the book
                // must take them from those four fields.
                orderBook.code = OrderBookFieldsH.totofferrem.read(packet);;
                orderBook.korCode = OrderBookFieldsH.totbidrem.read(packet);
                orderBook.name = OrderBookFieldsH.totoffercnt.read(packet);
                orderBook.korName = OrderBookFieldsH.totbidcnt.read(packet);
                break;
            // Kind 1 uses OrderBookFieldsD. After the totals it also reads danhochk and
            // alloc_gubun, neither of which is stored.
            case 0x1:
                byteBuffer = reader.buffer;
                length = byteBuffer.getInt();
                packet = reader.readBytes(length);
                for (int level = 1; level <= orderBook.bids.size(); ++level) {
                    final LevelEntry bid = this.orderBook.bids.get(level - 1);
                    final OrderBookFieldsD priceField = OrderBookFieldsD.valueOf("offerho" + level);
                    bid.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    bid.quantity = OrderBookFieldsD.valueOf("offerrem" + level).read(packet);
                    bid.count = OrderBookFieldsD.valueOf("offercnt" + level).read(packet);
                }
                for (int level = 1; level <= orderBook.asks.size(); ++level) {
                    final LevelEntry ask = this.orderBook.asks.get(level - 1);
                    final OrderBookFieldsD priceField = OrderBookFieldsD.valueOf("bidho" + level);
                    ask.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    ask.quantity = OrderBookFieldsD.valueOf("bidrem" + level).read(packet);
                    ask.count = OrderBookFieldsD.valueOf("bidcnt" + level).read(packet);
                }
                OrderBookFieldsD.hotime.read(packet);
                orderBook.code = OrderBookFieldsD.totofferrem.read(packet);;
                orderBook.korCode = OrderBookFieldsD.totbidrem.read(packet);
                orderBook.name = OrderBookFieldsD.totoffercnt.read(packet);
                orderBook.korName = OrderBookFieldsD.totbidcnt.read(packet);
                OrderBookFieldsD.danhochk.read(packet);
                OrderBookFieldsD.alloc_gubun.read(packet);
                break;
            // Kind 2, the value set by the instrumentType constructor, uses OrderBookFieldsB. It
            // reads the same fields as kind 1 except danhochk and alloc_gubun.
            case 0x2:
                byteBuffer = reader.buffer;
                length = byteBuffer.getInt();
                packet = reader.readBytes(length);
                for (int level = 1; level <= this.orderBook.bids.size(); ++level) {
                    final LevelEntry bid = this.orderBook.bids.get(level - 1);
                    final OrderBookFieldsB priceField = OrderBookFieldsB.valueOf("offerho" + level);
                    bid.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    bid.quantity = OrderBookFieldsB.valueOf("offerrem" + level).read(packet);
                    bid.count = OrderBookFieldsB.valueOf("offercnt" + level).read(packet);
                }
                for (int level = 1; level <= this.orderBook.asks.size(); ++level) {
                    final LevelEntry ask = this.orderBook.asks.get(level - 1);
                    final OrderBookFieldsB priceField = OrderBookFieldsB.valueOf("bidho" + level);
                    ask.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    ask.quantity = OrderBookFieldsB.valueOf("bidrem" + level).read(packet);
                    ask.count = OrderBookFieldsB.valueOf("bidcnt" + level).read(packet);
                }
                OrderBookFieldsB.hotime.read(packet);
                orderBook.code = OrderBookFieldsB.totofferrem.read(packet);;
                orderBook.korCode = OrderBookFieldsB.totbidrem.read(packet);
                orderBook.name = OrderBookFieldsB.totoffercnt.read(packet);
                orderBook.korName = OrderBookFieldsB.totbidcnt.read(packet);
                break;
            // Any other kind uses OrderBookFieldsF with the same field set as kind 1, including
            // the trailing danhochk and alloc_gubun reads.
            default:
                byteBuffer = reader.buffer;
                length = byteBuffer.getInt();
                packet = reader.readBytes(length);
                for (int level = 1; level <= orderBook.bids.size(); ++level) {
                    final LevelEntry bid = this.orderBook.bids.get(level - 1);
                    final OrderBookFieldsF priceField = OrderBookFieldsF.valueOf("offerho" + level);
                    bid.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    bid.quantity = OrderBookFieldsF.valueOf("offerrem" + level).read(packet);
                    bid.count = OrderBookFieldsF.valueOf("offercnt" + level).read(packet);
                }
                for (int level = 1; level <= orderBook.asks.size(); ++level) {
                    final LevelEntry ask = this.orderBook.asks.get(level - 1);
                    final OrderBookFieldsF priceField = OrderBookFieldsF.valueOf("bidho" + level);
                    ask.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    ask.quantity = OrderBookFieldsF.valueOf("bidrem" + level).read(packet);
                    ask.count = OrderBookFieldsF.valueOf("bidcnt" + level).read(packet);
                }
                OrderBookFieldsF.hotime.read(packet);
                orderBook.code = OrderBookFieldsF.totofferrem.read(packet);;
                orderBook.korCode = OrderBookFieldsF.totbidrem.read(packet);
                orderBook.name = OrderBookFieldsF.totoffercnt.read(packet);
                orderBook.korName = OrderBookFieldsF.totbidcnt.read(packet);
                OrderBookFieldsF.danhochk.read(packet);
                OrderBookFieldsF.alloc_gubun.read(packet);
                break;
        }
    }

    /**
     * Unlike decodeHoga, both loops here run to orderBook.size rather than each list's own size.
     * Bids and asks must each hold at least size entries; a shorter list fails at get partway
     * through, leaving earlier levels already overwritten.
     */
    @Override
    public final void decodeDepth(BinaryReader reader) {
        ByteBuffer byteBuffer;
        int length;
        byte[] packet;
        switch (this.kind) {
            case 0:
                byteBuffer = reader.buffer;
                length = byteBuffer.getInt();
                packet = reader.readBytes(length);
                for (int level = 1; level <= this.orderBook.size; ++level) {
                    final LevelEntry bid = this.orderBook.bids.get(level - 1);
                    final OrderBookFieldsJ priceField = OrderBookFieldsJ.valueOf("offerho" + level);
                    bid.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    bid.quantity = OrderBookFieldsJ.valueOf("offerrem" + level).read(packet);
                    bid.count = OrderBookFieldsJ.valueOf("offercnt" + level).read(packet);
                }
                for (int level = 1; level <= this.orderBook.size; ++level) {
                    final LevelEntry ask = this.orderBook.asks.get(level - 1);
                    final OrderBookFieldsJ priceField = OrderBookFieldsJ.valueOf("bidho" + level);
                    ask.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    ask.quantity = OrderBookFieldsJ.valueOf("bidrem" + level).read(packet);
                    ask.count = OrderBookFieldsJ.valueOf("bidcnt" + level).read(packet);
                }
                // Kind 0 stores offer, bid, offercnt and bidcnt in the same four book fields that
                // decodeHoga fills from its totals.
                orderBook.code = OrderBookFieldsJ.offer.read(packet);;
                orderBook.korCode = OrderBookFieldsJ.bid.read(packet);
                orderBook.name = OrderBookFieldsJ.offercnt.read(packet);
                orderBook.korName = OrderBookFieldsJ.bidcnt.read(packet);
                break;
            case 0x1:
                byteBuffer = reader.buffer;
                length = byteBuffer.getInt();
                packet = reader.readBytes(length);
                for (int level = 1; level <= this.orderBook.size; ++level) {
                    final LevelEntry bid = this.orderBook.bids.get(level - 1);
                    final IndexBookSnapshotFields priceField = IndexBookSnapshotFields.valueOf("offerho" + level);
                    bid.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    bid.quantity = IndexBookSnapshotFields.valueOf("offerrem" + level).read(packet);
                    // The snapshot layouts name their level counts dcnt and scnt. dcnt goes with
                    // the offer fields into bids, and scnt with the bid fields into asks.
                    bid.count = IndexBookSnapshotFields.valueOf("dcnt" + level).read(packet);
                }
                for (int level = 1; level <= this.orderBook.size; ++level) {
                    final LevelEntry ask = this.orderBook.asks.get(level - 1);
                    final IndexBookSnapshotFields priceField = IndexBookSnapshotFields.valueOf("bidho" + level);
                    ask.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    ask.quantity = IndexBookSnapshotFields.valueOf("bidrem" + level).read(packet);
                    ask.count = IndexBookSnapshotFields.valueOf("scnt" + level).read(packet);
                }
                // dvol, svol, toffernum and tbidnum fill code, korCode, name and korName, matching
                // the order used by the other branches.
                orderBook.code = IndexBookSnapshotFields.dvol.read(packet);
                orderBook.korCode = IndexBookSnapshotFields.svol.read(packet);
                orderBook.name = IndexBookSnapshotFields.toffernum.read(packet);
                orderBook.korName = IndexBookSnapshotFields.tbidnum.read(packet);
                break;
            case 0x2:
                byteBuffer = reader.buffer;
                length = byteBuffer.getInt();
                packet = reader.readBytes(length);
                // Kind 2 reads NightBookSnapshotFields using exactly the constant names kind 1
                // uses with IndexBookSnapshotFields.
                for (int level = 1; level <= this.orderBook.size; ++level) {
                    final LevelEntry bid = this.orderBook.bids.get(level - 1);
                    final NightBookSnapshotFields priceField = NightBookSnapshotFields.valueOf("offerho" + level);
                    bid.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    bid.quantity = NightBookSnapshotFields.valueOf("offerrem" + level).read(packet);
                    bid.count = NightBookSnapshotFields.valueOf("dcnt" + level).read(packet);
                }
                for (int level = 1; level <= this.orderBook.size; ++level) {
                    final LevelEntry ask = this.orderBook.asks.get(level - 1);
                    final NightBookSnapshotFields priceField = NightBookSnapshotFields.valueOf("bidho" + level);
                    ask.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    ask.quantity = NightBookSnapshotFields.valueOf("bidrem" + level).read(packet);
                    ask.count = NightBookSnapshotFields.valueOf("scnt" + level).read(packet);
                }
                orderBook.code = NightBookSnapshotFields.dvol.read(packet);
                orderBook.korCode = NightBookSnapshotFields.svol.read(packet);
                orderBook.name = NightBookSnapshotFields.toffernum.read(packet);
                orderBook.korName = NightBookSnapshotFields.tbidnum.read(packet);
                break;
            // Any kind other than 0 and 2 decodes exactly like kind 1, with IndexBookSnapshotFields.
            default:
                byteBuffer = reader.buffer;
                length = byteBuffer.getInt();
                packet = reader.readBytes(length);
                for (int level = 1; level <= this.orderBook.size; ++level) {
                    final LevelEntry bid = this.orderBook.bids.get(level - 1);
                    final IndexBookSnapshotFields priceField = IndexBookSnapshotFields.valueOf("offerho" + level);
                    bid.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    bid.quantity = IndexBookSnapshotFields.valueOf("offerrem" + level).read(packet);
                    bid.count = IndexBookSnapshotFields.valueOf("dcnt" + level).read(packet);
                }
                for (int level = 1; level <= this.orderBook.size; ++level) {
                    final LevelEntry ask = this.orderBook.asks.get(level - 1);
                    final IndexBookSnapshotFields priceField = IndexBookSnapshotFields.valueOf("bidho" + level);
                    ask.price = ClientConstants.readPrice(priceField, packet, priceField.offset, priceField.length, decimals, priceField.signed);
                    ask.quantity = IndexBookSnapshotFields.valueOf("bidrem" + level).read(packet);
                    ask.count = IndexBookSnapshotFields.valueOf("scnt" + level).read(packet);
                }
                orderBook.code = IndexBookSnapshotFields.dvol.read(packet);
                orderBook.korCode = IndexBookSnapshotFields.svol.read(packet);
                orderBook.name = IndexBookSnapshotFields.toffernum.read(packet);
                orderBook.korName = IndexBookSnapshotFields.tbidnum.read(packet);
                break;
        }
    }

    /**
     * Fills the shared quote from one trade packet and then calls notifyQuote. Because
     * notification comes last, the listener side sees every field of this tick already set. Fields
     * no branch writes here, such as prevClose, upperLimit and lowerLimit, keep whatever the quote
     * held before.
     */
    @Override
    public final void decodeTick(final BinaryReader binaryReader) {
        ByteBuffer byteBuffer;
        int length;
        byte[] bytes;
        switch (this.kind) {
            case 0:
                byteBuffer = binaryReader.buffer;
                length = byteBuffer.getInt();
                bytes = binaryReader.readBytes(length);
                // Kind 0 is the only branch that sets quote.date. It reads prices through
                // readDecimal with the instrument's decimals, while the change rate always uses 2
                // decimals.
                final String korDate = ForeignTradeTickFields.kordate.read(bytes);
                final Quote koreanQuote = this.quote;
                koreanQuote.date = korDate;
                koreanQuote.time = ForeignTradeTickFields.kortm.read(bytes);
                koreanQuote.sign = ForeignTradeTickFields.ydiffSign.read(bytes);
                koreanQuote.tradeType = ForeignTradeTickFields.cgubun.read(bytes);
                koreanQuote.change = ForeignTradeTickFields.ydiffpr.readDecimal(bytes, decimals);
                koreanQuote.changeRate = ForeignTradeTickFields.chgrate.readDecimal(bytes, 2);
                koreanQuote.price = ForeignTradeTickFields.curpr.readDecimal(bytes, decimals);
                koreanQuote.open = ForeignTradeTickFields.open.readDecimal(bytes, decimals);
                koreanQuote.high = ForeignTradeTickFields.high.readDecimal(bytes, decimals);
                koreanQuote.low = ForeignTradeTickFields.low.readDecimal(bytes, decimals);
                // tradeVolume takes trdq; the following totq read is not stored.
                koreanQuote.tradeVolume = ForeignTradeTickFields.trdq.read(bytes);
                ForeignTradeTickFields.totq.read(bytes);
                this.notifyQuote();
                break;
            case 0x1:
                byteBuffer = binaryReader.buffer;
                length = byteBuffer.getInt();
                bytes = binaryReader.readBytes(length);
                final String tickTime = TradeTickFields.chetime.read(bytes);
                final Quote tickQuote = this.quote;
                tickQuote.time = tickTime;
                tickQuote.sign = TradeTickFields.sign.read(bytes);
                // The offsets and width here are literals, not the field's own values: change at
                // 9, then price, open, high and low at 23, 30, 37 and 44, each 6 wide and signed.
                // readPrice receives these numbers as offset and length, so they must move with
                // any layout change.
                tickQuote.change = ClientConstants.readPrice(TradeTickFields.change, bytes, 9, 6, decimals, true);
                // drate goes through plain read rather than readDecimal, so the change rate text
                // is stored as the field yields it.
                tickQuote.changeRate = TradeTickFields.drate.read(bytes);
                tickQuote.price = ClientConstants.readPrice(TradeTickFields.price, bytes, 23, 6, decimals, true);
                tickQuote.open = ClientConstants.readPrice(TradeTickFields.open, bytes, 30, 6, decimals, true);
                tickQuote.high = ClientConstants.readPrice(TradeTickFields.high, bytes, 37, 6, decimals, true);
                tickQuote.low = ClientConstants.readPrice(TradeTickFields.low, bytes, 44, 6, decimals, true);
                tickQuote.tradeType = TradeTickFields.cgubun.read(bytes);
                tickQuote.tradeVolume = TradeTickFields.cvolume.read(bytes);
                TradeTickFields.volume.read(bytes);
                this.notifyQuote();
                break;
            case 0x2:
                byteBuffer = binaryReader.buffer;
                length = byteBuffer.getInt();
                bytes = binaryReader.readBytes(length);
                final String chetime = TradeTickFieldsA.chetime.read(bytes);
                final Quote tickQuoteA = this.quote;
                tickQuoteA.time = chetime;
                tickQuoteA.sign = TradeTickFieldsA.sign.read(bytes);
                // Layout A places the whole price block 7 bytes later than kind 1 and the default
                // branch: change at 16, then price, open, high and low at 30, 37, 44 and 51, each
                // 6 wide.
                tickQuoteA.change = ClientConstants.readPrice(TradeTickFieldsA.change, bytes, 16, 6, decimals, true);
                tickQuoteA.changeRate = TradeTickFieldsA.drate.read(bytes);
                tickQuoteA.price = ClientConstants.readPrice(TradeTickFieldsA.price, bytes, 30, 6, decimals, true);
                tickQuoteA.open = ClientConstants.readPrice(TradeTickFieldsA.open, bytes, 37, 6, decimals, true);
                tickQuoteA.high = ClientConstants.readPrice(TradeTickFieldsA.high, bytes, 44, 6, decimals, true);
                tickQuoteA.low = ClientConstants.readPrice(TradeTickFieldsA.low, bytes, 51, 6, decimals, true);
                tickQuoteA.tradeType = TradeTickFieldsA.cgubun.read(bytes);
                tickQuoteA.tradeVolume = TradeTickFieldsA.cvolume.read(bytes);
                TradeTickFieldsA.volume.read(bytes);
                this.notifyQuote();
                break;
            // Any other kind uses TradeTickFieldsB with the same literal offsets as kind 1 (9, 23,
            // 30, 37, 44).
            default:
                byteBuffer = binaryReader.buffer;
                length = byteBuffer.getInt();
                bytes = binaryReader.readBytes(length);
                final String tickTimeB = TradeTickFieldsB.chetime.read(bytes);
                final Quote tickQuoteB = this.quote;
                tickQuoteB.time = tickTimeB;
                tickQuoteB.sign = TradeTickFieldsB.sign.read(bytes);
                tickQuoteB.change = ClientConstants.readPrice(TradeTickFieldsB.change, bytes, 9, 6, decimals, true);
                tickQuoteB.changeRate = TradeTickFieldsB.drate.read(bytes);
                tickQuoteB.price = ClientConstants.readPrice(TradeTickFieldsB.price, bytes, 23, 6, decimals, true);
                tickQuoteB.open = ClientConstants.readPrice(TradeTickFieldsB.open, bytes, 30, 6, decimals, true);
                tickQuoteB.high = ClientConstants.readPrice(TradeTickFieldsB.high, bytes, 37, 6, decimals, true);
                tickQuoteB.low = ClientConstants.readPrice(TradeTickFieldsB.low, bytes, 44, 6, decimals, true);
                tickQuoteB.tradeType = TradeTickFieldsB.cgubun.read(bytes);
                tickQuoteB.tradeVolume = TradeTickFieldsB.cvolume.read(bytes);
                TradeTickFieldsB.volume.read(bytes);
                this.notifyQuote();
                break;
        }
    }

    /**
     * Fills the shared quote's price, change, range and limit fields without calling notifyQuote.
     * Depending on kind, it then replaces upperLimit and lowerLimit with values derived by
     * BigDecimal arithmetic and formatted through BaseService.formatDecimal.
     */
    @Override
    public final void decodeQuote(BinaryReader binaryReader) {
        ByteBuffer byteBuffer;
        int length;
        byte[] bytes;
        switch (this.kind) {
            case 0x0:
                byteBuffer = binaryReader.buffer;
                length = byteBuffer.getInt();
                bytes = binaryReader.readBytes(length);
                final String tradePrice = FuturesQuoteFields.TrdP.readDecimal(bytes, decimals);
                final Quote futuresQuote = this.quote;
                futuresQuote.price = tradePrice;
                futuresQuote.sign = FuturesQuoteFields.YdiffSign.read(bytes);
                futuresQuote.change = FuturesQuoteFields.YdiffP.readDecimal(bytes, decimals);
                futuresQuote.prevClose = FuturesQuoteFields.CloseP.readDecimal(bytes, decimals);
                futuresQuote.changeRate = FuturesQuoteFields.Diff.readDecimal(bytes, 2);
                FuturesQuoteFields.TotQ.read(bytes);
                FuturesQuoteFields.TotAmt.read(bytes);
                futuresQuote.open = FuturesQuoteFields.OpenP.readDecimal(bytes, decimals);
                futuresQuote.high = FuturesQuoteFields.HighP.readDecimal(bytes, decimals);
                futuresQuote.low = FuturesQuoteFields.LowP.readDecimal(bytes, decimals);
                futuresQuote.tradeType = FuturesQuoteFields.Cgubun.read(bytes);
                futuresQuote.time = FuturesQuoteFields.RcvTm.read(bytes);
                FuturesQuoteFields.MtrtDt.read(bytes);
                // Kind 0 needs the entry's code to be a DetailedStockCode whose hogaUnitPrice
                // parses as a nonzero decimal. The cast fails for any other code type, the
                // BigDecimal constructor rejects non-numeric text, and a zero tick makes the
                // divisions below throw.
                final String tickText = ((DetailedStockCode) entry.code).hogaUnitPrice;
                BigDecimal tickSize = new BigDecimal(tickText);
                // Format the limits with as many decimals as the trade price shows
                int scale = decimals;
                int dotIndex;
                // Example: a price of 100.50 has its dot at index 3 and length 6, so scale becomes
                // 6 - 3 - 1 = 2. A price with no dot keeps scale at decimals.
                if ((dotIndex = futuresQuote.price.indexOf(".")) != -1) {
                    scale = futuresQuote.price.length() - dotIndex - 1;
                }
                // Limits are set 10% either side of the last price, except for an instrument whose
                // internalCode is HSI, which uses 7%.
                BigDecimal limitRate = BigDecimal.valueOf(0.1);
                if ("HSI".equals(entry.code.internalCode)) {
                    limitRate = BigDecimal.valueOf(0.07);
                }
                // Price limits around the trade price, snapped to whole ticks
                final BigDecimal lastPrice = new BigDecimal(futuresQuote.price);
                // Example with decimals 2, price 100.50 and tick 0.25: upperBound is 110.550, set
                // to 110.55. The 10.05 gap divided by the tick is 40.2, rounded to 40 ticks, so
                // upperLimit is 100.50 + 10.00 = 110.50.
                final BigDecimal upperBound = lastPrice.multiply(BigDecimal.ONE.add(limitRate));
                final BigDecimal upperLimit = lastPrice.add(tickSize.multiply(upperBound.setScale(decimals, RoundingMode.HALF_UP).subtract(lastPrice).divide(tickSize, 0, RoundingMode.HALF_UP)));
                // The lower side mirrors this: 100.50 × 0.9 = 90.450, set to 90.45, and the 10.05
                // gap again gives 40 ticks, so lowerLimit is 90.50. Because the tick count rounds
                // HALF_UP, a limit can land up to half a tick beyond the exact percentage.
                final BigDecimal lowerLimit = lastPrice.subtract(tickSize.multiply(lastPrice.subtract(lastPrice.multiply(BigDecimal.ONE.subtract(limitRate)).setScale(decimals, RoundingMode.HALF_UP)).divide(tickSize, 0, RoundingMode.HALF_UP)));
                // Both limits pass through doubleValue and are formatted with the scale taken from
                // the trade price, not with decimals.
                final String upperText = BaseService.formatDecimal(upperLimit.doubleValue(), scale);
                final String lowerText = BaseService.formatDecimal(lowerLimit.doubleValue(), scale);
                futuresQuote.upperLimit = upperText;
                futuresQuote.lowerLimit = lowerText;
                break;
            // Kind 1 first stores the feed's uplmtprice and dnlmtprice. They survive only when
            // prevClose is zero or below, because the block after the close check replaces both
            // for any positive close.
            case 0x1:
                byteBuffer = binaryReader.buffer;
                length = byteBuffer.getInt();
                bytes = binaryReader.readBytes(length);
                IndexQuoteFields.hname.read(bytes);
                final Quote indexQuote = this.quote;
                indexQuote.price = IndexQuoteFields.price.readDecimal(bytes, decimals);
                indexQuote.sign = IndexQuoteFields.sign.read(bytes);
                indexQuote.change = IndexQuoteFields.change.read(bytes);
                indexQuote.prevClose = IndexQuoteFields.jnilclose.readDecimal(bytes, decimals);
                indexQuote.changeRate = IndexQuoteFields.diff.read(bytes);
                IndexQuoteFields.volume.read(bytes);
                IndexQuoteFields.value.read(bytes);
                indexQuote.open = IndexQuoteFields.open.readDecimal(bytes, decimals);
                indexQuote.high = IndexQuoteFields.high.readDecimal(bytes, decimals);
                indexQuote.low = IndexQuoteFields.low.readDecimal(bytes, decimals);
                indexQuote.upperLimit = IndexQuoteFields.uplmtprice.readDecimal(bytes, decimals);
                indexQuote.lowerLimit = IndexQuoteFields.dnlmtprice.readDecimal(bytes, decimals);
                IndexQuoteFields.lastmonth.read(bytes);
                // prevClose must parse as a decimal. Otherwise the BigDecimal constructor throws
                // after the feed limits were stored but before any derived limit is set.
                BigDecimal closePrice = new BigDecimal(indexQuote.prevClose);
                if (closePrice.compareTo(BigDecimal.ZERO) > 0) {
                    // Limits at 120% and 80% of the previous close, in 0.05 steps
                    BigDecimal tickStep = BigDecimal.valueOf(0.05);
                    // Example with close 10.37: 120% is 12.444, so the range is 2.074, which is
                    // 41.48 steps of 0.05, rounded to 41. The ceiling is 10.37 + 2.05 = 12.42.
                    // Only the range is snapped to steps, so the limit itself need not be a
                    // multiple of 0.05.
                    BigDecimal upperRange = closePrice.multiply(BigDecimal.valueOf(1.2)).subtract(closePrice);
                    BigDecimal ceiling = closePrice.add(tickStep.multiply(upperRange.divide(tickStep, 0, RoundingMode.HALF_UP)));
                    // The floor repeats this at 80%: 10.37 - 8.296 = 2.074 gives the same 41
                    // steps, so the floor is 10.37 - 2.05 = 8.32.
                    BigDecimal floor = closePrice.subtract(tickStep.multiply(closePrice.subtract(closePrice.multiply(BigDecimal.valueOf(0.8))).divide(tickStep, 0, RoundingMode.HALF_UP)));
                    final String ceilingText = BaseService.formatDecimal(ceiling.doubleValue(), decimals);
                    final String floorText = BaseService.formatDecimal(floor.doubleValue(), decimals);
                    indexQuote.upperLimit = ceilingText;
                    indexQuote.lowerLimit = floorText;
                    break;
                }
                break;
            // Kind 2 rescales the feed's own limits instead of deriving them from the close: the
            // upper is multiplied by 4 and the lower is halved, and prevClose plays no part.
            case 0x2:
                byteBuffer = binaryReader.buffer;
                length = byteBuffer.getInt();
                bytes = binaryReader.readBytes(length);
                IndexQuoteFieldsB.hname.read(bytes);
                final Quote indexQuoteB = this.quote;
                indexQuoteB.price = IndexQuoteFieldsB.price.readDecimal(bytes, decimals);
                indexQuoteB.sign = IndexQuoteFieldsB.sign.read(bytes);
                indexQuoteB.change = IndexQuoteFieldsB.change.read(bytes);
                indexQuoteB.prevClose = IndexQuoteFieldsB.jnilclose.readDecimal(bytes, decimals);
                indexQuoteB.changeRate = IndexQuoteFieldsB.diff.read(bytes);
                IndexQuoteFieldsB.volume.read(bytes);
                IndexQuoteFieldsB.value.read(bytes);
                indexQuoteB.open = IndexQuoteFieldsB.open.readDecimal(bytes, decimals);
                indexQuoteB.high = IndexQuoteFieldsB.high.readDecimal(bytes, decimals);
                indexQuoteB.low = IndexQuoteFieldsB.low.readDecimal(bytes, decimals);
                indexQuoteB.upperLimit = IndexQuoteFieldsB.uplmtprice.readDecimal(bytes, decimals);
                indexQuoteB.lowerLimit = IndexQuoteFieldsB.dnlmtprice.readDecimal(bytes, decimals);
                // Both feed limits must parse as decimals; a non-numeric limit makes the
                // BigDecimal constructor throw before either limit is replaced.
                BigDecimal upperValue = new BigDecimal(indexQuoteB.upperLimit).multiply(BigDecimal.valueOf(4L));
                BigDecimal lowerValue = new BigDecimal(indexQuoteB.lowerLimit).multiply(BigDecimal.valueOf(0.5));
                BigDecimal lowerClamped;
                // The halved lower is floored at 0.01. A feed lower of 0.015 halves to 0.0075 and
                // is raised to 0.01, and a feed lower of zero also ends at 0.01. The lower is
                // never snapped to 0.05 steps in this branch.
                if (lowerValue.compareTo(BigDecimal.valueOf(0.01)) < 0) {
                    lowerClamped = BigDecimal.valueOf(0.01);
                }
                else {
                    lowerClamped = lowerValue;
                }
                if (upperValue.compareTo(BigDecimal.TEN) > 0) {
                    // Only an upper above 10 reaches this step. It is rounded to a whole number
                    // of 0.05 steps, as in the default branch: 12.36 / 0.05 = 247.2, which rounds
                    // to 247 steps, giving 12.35.
                    upperValue = upperValue.divide(BigDecimal.valueOf(0.05), 0, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(0.05));
                }
                // Both values are formatted with the instrument's decimals, unlike kind 0, which
                // takes its scale from the trade price.
                final String upperFormatted = BaseService.formatDecimal(upperValue.doubleValue(), decimals);
                final String lowerFormatted = BaseService.formatDecimal(lowerClamped.doubleValue(), decimals);
                indexQuoteB.upperLimit = upperFormatted;
                indexQuoteB.lowerLimit = lowerFormatted;
                break;
            // Any other kind applies the kind 2 rescaling to the IndexQuoteFields limits. It also
            // snaps the halved lower to 0.05 steps when that value is above 10.
            default:
                byteBuffer = binaryReader.buffer;
                length = byteBuffer.getInt();
                bytes = binaryReader.readBytes(length);
                IndexQuoteFields.hname.read(bytes);
                final Quote fallbackQuote = this.quote;
                fallbackQuote.price = IndexQuoteFields.price.readDecimal(bytes, decimals);
                fallbackQuote.sign = IndexQuoteFields.sign.read(bytes);
                fallbackQuote.change = IndexQuoteFields.change.read(bytes);
                fallbackQuote.prevClose = IndexQuoteFields.jnilclose.readDecimal(bytes, decimals);
                fallbackQuote.changeRate = IndexQuoteFields.diff.read(bytes);
                IndexQuoteFields.volume.read(bytes);
                IndexQuoteFields.value.read(bytes);
                fallbackQuote.open = IndexQuoteFields.open.readDecimal(bytes, decimals);
                fallbackQuote.high = IndexQuoteFields.high.readDecimal(bytes, decimals);
                fallbackQuote.low = IndexQuoteFields.low.readDecimal(bytes, decimals);
                fallbackQuote.upperLimit = IndexQuoteFields.uplmtprice.readDecimal(bytes, decimals);
                fallbackQuote.lowerLimit = IndexQuoteFields.dnlmtprice.readDecimal(bytes, decimals);
                IndexQuoteFields.lastmonth.read(bytes);
                // Example: a feed upper of 2.40 becomes 9.60, which is not above 10 and is kept as
                // is. A feed upper of 2.61 becomes 10.44, which is 208.8 steps, rounded to 209,
                // giving 10.45.
                BigDecimal defaultUpper = new BigDecimal(fallbackQuote.upperLimit).multiply(BigDecimal.valueOf(4L));
                BigDecimal defaultLower = new BigDecimal(fallbackQuote.lowerLimit).multiply(BigDecimal.valueOf(0.5));
                BigDecimal adjustedLower;
                if (defaultLower.compareTo(BigDecimal.valueOf(0.01)) < 0) {
                    adjustedLower = BigDecimal.valueOf(0.01);
                }
                else if (defaultLower.compareTo(BigDecimal.TEN) > 0) {
                    adjustedLower = defaultLower.divide(BigDecimal.valueOf(0.05), 0, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(0.05));
                }
                else {
                    adjustedLower = defaultLower;
                }
                if (defaultUpper.compareTo(BigDecimal.TEN) > 0) {
                    defaultUpper = defaultUpper.divide(BigDecimal.valueOf(0.05), 0, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(0.05));
                }
                final String defaultUpperText = BaseService.formatDecimal(defaultUpper.doubleValue(), decimals);
                final String defaultLowerText = BaseService.formatDecimal(adjustedLower.doubleValue(), decimals);
                fallbackQuote.upperLimit = defaultUpperText;
                fallbackQuote.lowerLimit = defaultLowerText;
                break;
        }
    }

}
