/*
 * StockCode subtype whose record carries 22 strings and a trailing int after the common fields;
 * parse keeps the 4th, 6th, 8th, 15th and 16th strings as extra1 to extra5. Any exception is
 * logged and turns into false.
 */
package app.code;

import app.io.BinaryReader;

import app.common.AppLog;

public final class DetailedStockCode extends StockCode {
    public String extra1;
    public String extra2;
    public String extra3;
    public String extra4;
    public String extra5;

    @Override
    public final boolean parse(BinaryReader bin) {
        try {
            if (!super.parse(bin))
                return false;

            // Each discarded read still advances the buffer; dropping or adding one shifts every
            // later field.
            bin.readString();
            bin.readString();
            bin.readString();
            extra1 = bin.readString();
            bin.readString();
            extra2 = bin.readString();
            bin.readString();
            extra3 = bin.readString();
            bin.readString();
            bin.readString();
            bin.readString();
            bin.readString();
            bin.readString();
            bin.readString();
            extra4 = bin.readString();
            extra5 = bin.readString();
            bin.readString();
            bin.readString();
            bin.readString();
            bin.readString();
            bin.readString();
            bin.readString();
            // Consumes the trailing int of the record.
            bin.skipInt();
        } catch (Exception e) {
            AppLog.v(this, e);
            return false;
        }

        return true;
    }

    public DetailedStockCode(int market) {
        super(market);
    }
}
