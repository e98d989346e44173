package app.market;

import app.code.CodeMap;
import app.code.CodeRepository;
import app.code.DerivativeCode;
import app.code.DetailedStockCode;
import app.code.IndexCode;
import app.code.RangeGroup;
import app.code.StockCode;
import app.common.AppLog;
import app.error.ProtocolMappers;
import app.io.BinaryReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The code list of the server (instrument master), shared by the whole app.
 */
public final class OptionChainRepository extends CodeRepository {

    public static OptionChainRepository instance;

    /** True once a code list has been loaded. */
    public boolean loaded;

    public static synchronized OptionChainRepository getInstance() {
        if (instance == null) {
            instance = new OptionChainRepository();
        }
        return instance;
    }

    /** Starts over with an empty repository. */
    public static synchronized void refresh() {
        instance = new OptionChainRepository();
    }

    /**
     * Reads a code list (stubs/README.md): int n, then n times int record kind (0 StockCode,
     * 1 IndexCode, 2 DerivativeCode, 3 DetailedStockCode), int market wire (market - 2) and the
     * record. It replaces the codes held so far; false when a record does not parse.
     */
    public final boolean load(BinaryReader reader) {
        try {
            ByteBuffer buffer = reader.buffer;
            codeMapById.clear();
            codeMapByKey.clear();
            for (Object map : outstandingLists) {
                ((CodeMap) map).clear();
            }
            groupsA.clear();
            groupsB.clear();
            cachedCodes.clear();
            loaded = false;

            int count = buffer.getInt();
            for (int i = 0; i < count; i++) {
                int kind = buffer.getInt();
                int market = buffer.getInt() + 2;
                StockCode code;
                switch (kind) {
                    case 0:
                        code = new StockCode(market);
                        break;
                    case 1:
                        code = new IndexCode(market);
                        break;
                    case 2:
                        code = new DerivativeCode();
                        break;
                    case 3:
                        code = new DetailedStockCode(market);
                        break;
                    default:
                        return false;
                }
                if (!code.parse(reader)) {
                    return false;
                }
                add(code);
            }
            loaded = true;
            return true;
        } catch (Exception e) {
            AppLog.logException(this, e);
            return false;
        }
    }

    /** Files a code by id, by code and under its market; options also by expiry, calls in A, puts in B. */
    public final void add(StockCode code) {
        codeMapById.put(code.nCodeId, code);
        codeMapByKey.put(code.code, code);
        ((CodeMap) outstandingLists.get(ProtocolMappers.toZeroBasedValue(code.market))).put(code.code, code);
        if (code instanceof DerivativeCode) {
            DerivativeCode option = (DerivativeCode) code;
            ArrayList<RangeGroup> groups;
            if (option.sideType == 2) {
                groups = groupsA;
            } else if (option.sideType == 3) {
                groups = groupsB;
            } else {
                return;
            }
            ArrayList items = option.sideType == 2
                    ? findGroupA(option.priceScaleNum, option.priceScaleDen)
                    : findGroupB(option.priceScaleNum, option.priceScaleDen);
            if (items == null) {
                RangeGroup group = new RangeGroup();
                group.first = option.priceScaleNum;
                group.second = option.priceScaleDen;
                groups.add(group);
                items = group.items;
            }
            items.add(option);
        }
    }
}
