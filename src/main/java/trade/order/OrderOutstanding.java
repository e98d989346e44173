/*
 * Holds one order record decoded field by field from a BinaryReader and exposes its display price
 * and volume through TypedMessage. toString formats the record for logs, and OrderOutstandingList
 * joins several of them.
 */
package trade.order;

import app.market.OptionChainRepository;
import app.code.StockCode;
import app.error.ProtocolMappers;
import app.io.BinaryReader;
import app.common.AppLog;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

public final class OrderOutstanding extends TypedMessage {
    public StockCode symbolInfo;
    public BigDecimal bigRemainContactVolume;
    public int orderNum;
    public int marketType;
    public int positionType;
    public int volume;
    public int volumeRemain;
    public boolean fakeUpdate;
    public boolean realOrderFailed;
    public String priceDisp;
    public String price;
    public long timestamp;

    /**
     * The given type is stored as TypedMessage.type.
     */
    public OrderOutstanding(int type) {
        super(type);
    }

    @Override
    public final String getPriceDisp() {
        return this.priceDisp;
    }

    @Override
    public final int getVolume() {
        return this.volume;
    }

    /**
     * Reads the fields in fixed order: the symbol id resolved through OptionChainRepository, the
     * mapped market and position types, the order number, two strings, two volumes, two flags, a
     * decimal and two trailing ints. Any exception is logged and gives false; fields assigned
     * before it keep their new values.
     */
    public final boolean parse(BinaryReader reader) {
        try {
            ByteBuffer buffer = reader.buffer;
            int code = buffer.getInt();
            this.symbolInfo = OptionChainRepository.getInstance().getById(code);
            this.marketType = ProtocolMappers.lookupCode4Next(buffer.getInt());
            this.positionType = ProtocolMappers.fromSideChar(buffer.getInt());
            this.orderNum = buffer.getInt();
            this.price = reader.readString();
            this.priceDisp = reader.readString();
            this.volume = buffer.getInt();
            this.volumeRemain = buffer.getInt();
            // Each flag is an int where any nonzero value means true.
            this.fakeUpdate = buffer.getInt() != 0;
            this.realOrderFailed = buffer.getInt() != 0;
            this.bigRemainContactVolume = reader.readDecimal();
            // The price text must parse as a BigDecimal; otherwise NumberFormatException makes
            // parse return false.
            BigDecimal bigPrice = new BigDecimal(this.price);
            // The last two ints are consumed so the buffer ends past this record.
            ProtocolMappers.checkKnownCode(buffer.getInt());
            reader.skipInt();
            return true;
        } catch (Exception e) {
            AppLog.v(this, e);
            return false;
        }
    }

    @Override
    public final String toString() {
        return "OrderOutstanding { orderNum = " + this.orderNum + ", codeName = " + this.symbolInfo.korName + ", marketType = " + ProtocolMappers.marketName(this.marketType) + ", positionType = " + ProtocolMappers.posSideName(this.positionType) + ", price = '" + this.price + "', priceDisp = '" + this.priceDisp + "', volume = " + this.volume + ", volumeRemain = " + this.volumeRemain + ", bHogaFakeUpdate = " + this.fakeUpdate + ", bRealOrderFailed = " + this.realOrderFailed + ", bigRemainContactVolume = " + this.bigRemainContactVolume + " }";
    }
}
