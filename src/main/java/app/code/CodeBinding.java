package app.code;

import env.CodeInfo;

/** 코드 바인딩 (종목코드+정보 연결) */
public final class CodeBinding {
    /**
     * findByInternalCode looks this code up with getByName to find the StockCode.
     */
    public String code;
    public CodeInfo codeInfo;
}
