/*
 * HashMap whose clear and toString depend on the mode fixed at construction. In mode 3 the keys
 * are StockCode and the values OrderOutstandingList: clear empties each list before removing the
 * entries, and toString prints each key's korName with its value. Other modes behave as a plain
 * HashMap.
 */
package app.code;

import trade.order.OrderOutstandingList;

import java.util.HashMap;

/** 모드별 동작을 갖는 맵 (mode 3: 미체결 리스트 맵) */
public final class OutstandingMap extends HashMap {
    public final int mode;

    public OutstandingMap(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public void clear() {
        switch (mode) {
            case 3:
                // In mode 3 every value must be an OrderOutstandingList, or the cast throws before
                // super.clear runs and the map keeps its entries.
                for (Object entry : values())
                    ((OrderOutstandingList) entry).clear();
                super.clear();
                return;
            default:
                super.clear();
                return;
        }
    }

    @Override
    public String toString() {
        switch (mode) {
            case 3: {
                StringBuilder res = new StringBuilder("OrderOutstandingListMap { ");
                for (Object key : keySet()) {
                    // Every key must be a StockCode in mode 3, or the cast throws.
                    StockCode code = (StockCode) key;
                    res.append("\n Key Name(").append(code.korName).append(") = ");
                    res.append(get(key).toString());
                }
                res.append("\n }");
                return res.toString();
            }
            default:
                return super.toString();
        }
    }
}
