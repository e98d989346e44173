package tracker;

import app.code.CodeEntry;
import app.io.BinaryReader;
import app.market.OrderListener;

/**
 * Quote controller of the market-data mode 3 (ServerConfig.marketDataMode == 3). The record layouts
 * of this mode are not part of the client's code: each record is taken as a length-prefixed
 * block and consumed whole, so the stream stays aligned, and the listeners are still told about
 * every record by OrderListener.handle.
 */
public final class OrderTracker extends OrderListener {

    /** 1 for the regular session (and foreign futures), 0 for the night session. */
    public final int session;

    public OrderTracker(CodeEntry codeEntry, int session) {
        super(codeEntry);
        this.session = session;
    }

    @Override
    public final void decodeQuote(BinaryReader reader) {
        skipBlock(reader);
    }

    @Override
    public final void decodeTick(BinaryReader reader) {
        skipBlock(reader);
    }

    @Override
    public final void decodeDepth(BinaryReader reader) {
        skipBlock(reader);
    }

    @Override
    public final void decodeHoga(BinaryReader reader) {
        skipBlock(reader);
    }

    public final void skipBlock(BinaryReader reader) {
        int length = reader.buffer.getInt();
        reader.readBytes(length);
    }
}
