/*
 * Pairs a StockCode with an integer type to form one entry of the list that
 * CodeRepository.buildCodeList fills. displayName and title build text from the code's fields and
 * return null when the code is null. equals treats two entries as equal when both codes are null
 * or equal by StockCode.equals, and CodeTable.same accepts their types.
 */
package app.code;

import app.code.CodeTable;

import text.Strings;

public final class CodeEntry {
    public final StockCode code;
    public final int type;

    public CodeEntry(StockCode code, int type) {
        this.code = code;
        this.type = type;
    }

    /**
     * Builds the code followed by its price scale as a fraction, e.g. code "ABC" with scale 1 over
     * 100 gives "ABC (1/100)".
     */
    public final String displayName() {
        StockCode cd = code;
        if (cd != null)
            return cd.code + " (" + cd.priceScaleNum + "/" + cd.priceScaleDen + ")";

        return null;
    }

    public final String title() {
        StockCode cd = code;
        if (cd != null)
            switch (type) {
                case 3:  /* "한글명 / 야" */
                case 4:
                    return Strings.concat(new StringBuilder(), cd.korName, " / \uc57c");
                default:  /* 한글명만 */
                    return cd.korName;
            }
        return null;
    }

    @Override
    public final boolean equals(Object o) {
            if (this == o)
            return true;
        if (o instanceof CodeEntry) {
            CodeEntry self = (CodeEntry) o;
            int thisType = type;

            StockCode thisCode = code;
            int otherType = self.type;
            // An entry with a null code never equals one with a non-null code; two null codes are
            // compared on type alone.
            if (thisCode == null && self.code == null) {
                if (CodeTable.same(thisType, otherType))
                    return true;
            } else {
                if (thisCode != null && self.code != null) {
                    if (thisCode.equals(self.code))
                        if (CodeTable.same(thisType, otherType))
                            return true;
                }
            }
        }
        return false;
    }
}
