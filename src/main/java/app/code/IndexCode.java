/*
 * StockCode subtype whose record adds two enumerated ints after the common fields, each followed
 * by three skipped ints. Each raw value must be a valid index into CodeTable.values(4) or
 * values(5); an out-of-range value throws, which the catch logs and turns into false.
 */
package app.code;

import app.core.EnumFromIntException;
import app.io.BinaryReader;

import app.common.AppLog;

import app.code.CodeTable;

public final class IndexCode extends StockCode {
    public IndexCode(int market) {
        super(market);
    }

    @Override
    public final boolean parse(BinaryReader bin) {
        try {
            if (super.parse(bin)) {
                // Unlike the price format in StockCode.parse, the raw value is used as the index
                // directly, with no offset of one.
                int idx1 = bin.buffer.getInt();
                if (idx1 < 0 || idx1 >= CodeTable.values(4).length) {
                    throw new EnumFromIntException("calculated index = " + idx1, idx1);
                }
                int firstIdx = CodeTable.values(4)[idx1];
                bin.skipInt();
                bin.skipInt();
                bin.skipInt();
                int idx2 = bin.buffer.getInt();
                if (idx2 < 0 || idx2 >= CodeTable.values(5).length) {
                    throw new EnumFromIntException("calculated index = " + idx2, idx2);
                }
                int secondIdx = CodeTable.values(5)[idx2];
                bin.skipInt();
                bin.skipInt();
                bin.skipInt();
                return true;
            }
        } catch (Exception ex) {
            AppLog.v(this, ex);
        }

        // Reached when the common fields fail to parse or when any read or index check throws.
        return false;
    }
}
