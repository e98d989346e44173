/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * One instrument of the code list, written as StockCode.parse and its subclasses read it.
 */
package stub;

import java.util.Map;

final class Instrument {
    static final int KIND_STOCK = 0;
    static final int KIND_INDEX = 1;
    static final int KIND_DERIVATIVE = 2;
    static final int KIND_DETAILED = 3;

    int kind;
    /** MARKET value: 2 DEFAULT, 3 CME, 4 EUREX (wire = market - 2). */
    int market = 2;
    int codeId;
    String code = "";
    String name = "";
    String korName = "";
    String internalCode = "";
    int scaleNum;
    int scaleDen;
    int dotPos;
    int todayLiquidation;
    int dateLiquidation = 19800101;
    int priceFormat;
    String hogaUnit = "";
    /** DerivativeCode: -1, 67 'C' or 80 'P'. */
    int optionSide = -1;
    /** DerivativeCode: yyyyMMdd. */
    String expiry = "";
    /** IndexCode: the two table indexes. */
    int indexA;
    int indexB;
    final String[] extras = new String[5];
    /** Where the simulated market starts (its trade history ends there). */
    String basePrice = "";
    /** Won per 1.0 of price per contract: profit and margin. */
    long multiplier = 1;

    static Instrument fromRow(Map<String, String> r) {
        Instrument t = new Instrument();
        t.kind = Table.integer(r, "kind", KIND_STOCK);
        t.market = Table.integer(r, "market", 2);
        t.codeId = Table.integer(r, "codeId", -1);
        t.code = Table.text(r, "code");
        t.name = Table.text(r, "name");
        t.korName = Table.text(r, "korName");
        t.internalCode = Table.text(r, "internalCode");
        t.scaleNum = Table.integer(r, "scaleNum", 0);
        t.scaleDen = Table.integer(r, "scaleDen", 0);
        t.dotPos = Table.integer(r, "dotPos", 0);
        t.todayLiquidation = Table.integer(r, "todayLiquidation", 0);
        t.dateLiquidation = Table.integer(r, "dateLiquidation", 19800101);
        t.priceFormat = Table.integer(r, "priceFormat", 0);
        t.hogaUnit = Table.text(r, "hogaUnit");
        String side = Table.text(r, "optionSide");
        t.optionSide = side.isEmpty() || side.equals("-") ? -1 : side.charAt(0);
        t.expiry = Table.text(r, "expiry");
        t.indexA = Table.integer(r, "indexA", 0);
        t.indexB = Table.integer(r, "indexB", 0);
        for (int k = 0; k < 5; k++) {
            t.extras[k] = Table.text(r, "extra" + (k + 1));
        }
        t.basePrice = Table.text(r, "basePrice");
        t.multiplier = Table.number(r, "multiplier", 1);
        if (t.kind == KIND_DERIVATIVE) {
            t.market = 3;
        }
        return t;
    }

    /** recordKind, marketWire, then the record of that kind. */
    void write(Wire.Out o) {
        o.i(kind).i(market - 2);
        o.s(name).s(code).s(korName).s(internalCode).s("")
                .i(scaleNum).i(scaleDen).i(dotPos).i(codeId)
                .i(todayLiquidation).i(dateLiquidation).i(0).i(priceFormat).s(hogaUnit);
        switch (kind) {
            case KIND_INDEX:
                o.i(indexA).i(0).i(0).i(0).i(indexB).i(0).i(0).i(0);
                break;
            case KIND_DERIVATIVE:
                o.i(optionSide).s(expiry);
                break;
            case KIND_DETAILED:
                // 22 strings; the 4th, 6th, 8th, 15th and 16th are the client's extra1..extra5.
                for (int k = 1; k <= 22; k++) {
                    int extra = k == 4 ? 0 : k == 6 ? 1 : k == 8 ? 2 : k == 15 ? 3 : k == 16 ? 4 : -1;
                    o.s(extra < 0 ? "" : extras[extra]);
                }
                o.i(0);
                break;
            default:
                break;
        }
    }
}
