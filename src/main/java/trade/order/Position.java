package trade.order;

import app.market.OptionChainRepository;
import app.code.StockCode;
import app.error.ProtocolMappers;
import app.io.BinaryReader;
import app.common.AppLog;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

/**
 * Position record of type 1. parse fills the fields in the exact order they appear on the wire.
 * One open position: codeName holds its average price as text, priceDisp the same for display, and timestamp
 * its open profit.
 */
public final class Position extends TypedMessage {
    public StockCode symbolInfo;
    public String codeName;
    public int marketType;
    public int positionType;
    public long timestamp;
    public String priceDisp;
    public BigDecimal price;
    public int volume;
    public boolean enabled = true;

    public Position() {
        super(1);
    }

    @Override
    public final String getPriceDisp() {
        return priceDisp;
    }

    @Override
    public final int getVolume() {
        return volume;
    }

    /**
     * Reads a fixed sequence of ints, strings and a long. Any read or format error is logged and
     * returns false, which can leave some fields already set.
     */
    public final boolean parse(BinaryReader reader) {
        try {
            ByteBuffer buffer = reader.buffer;
            int code = buffer.getInt();
            symbolInfo = OptionChainRepository.getInstance().getById(code);
            marketType = ProtocolMappers.lookupCode4Next(buffer.getInt());
            positionType = ProtocolMappers.fromSideChar(buffer.getInt());
            volume = buffer.getInt();
            this.codeName = reader.readString();
            priceDisp = reader.readString();
            // The third string is read only to move the buffer past it.
            reader.readString();
            timestamp = buffer.getLong();
            // Price is built from codeName, so a non-numeric codeName makes parse return false.
            this.price = new BigDecimal(this.codeName);
            return true;
        } catch (Exception e) {
            AppLog.v(this, e);
            return false;
        }
    }
}
