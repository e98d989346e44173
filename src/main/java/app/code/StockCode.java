package app.code;

import app.core.EnumFromIntException;
import app.error.ProtocolMappers;
import app.io.BinaryReader;

import app.common.AppLog;

import app.code.CodeTable;

import java.nio.ByteBuffer;

/**
 * 종목 정보를 담는 데이터 클래스.
 * 수신한 종목 레코드를 파싱하는 역할을 한다.
 */
public class StockCode {

    // ── 종목 식별자 ──
    /** 종목코드 */
    public String code;

    /** 종목명 */
    public String name;

    /** 한글 종목명 */
    public String korName;

    /** 내부 종목코드 */
    public String internalCode;

    // ── 가격 관련 ──
    public int priceScaleNum = 0;

    public int priceScaleDen = 0;

    /** 가격 소수점 위치 */
    public int nDotPos = 0;

    /** 호가 단위 문자열 */
    public String hogaUnitPrice;

    /** 가격 포맷 코드 */
    public int priceTypeCode = 10;

    // ── 시장/종목 유형 ──
    /** 시장 타입 식별자 */
    public final int market;

    /** 코드 ID (-1 = 미설정) */
    public int nCodeId = -1;

    // ── 청산 관련 ──
    /** 당일 청산 여부 */
    public int todayLiquidation = 0;

    /** 청산일 */
    public int dateLiquidation = 19800101;

    // ── 생성자 ──

    /**
     * @param market 시장 타입
     */
    public StockCode(int market) {
        this.market = market;
    }

    // ── 바이너리 파싱 ──

    /**
     * 수신한 바이너리 데이터를 파싱하여 StockCode 객체를 채운다.
     *
     * @param bin BinaryReader
     * @return 파싱 성공 여부 (false이면 데이터 부족 또는 형식 오류)
     */
    public boolean parse(BinaryReader bin) {
        // The first string is read in its own try, so a failure here returns false before any
        // field is assigned.
        String name;
        try {
            name = bin.readString();
        } catch (Exception e) {
            AppLog.v(this, e);
            return false;
        }

        // Strings come through bin and ints straight from its buffer, and both share one position.
        // The read order therefore is the record layout.
        ByteBuffer buf = bin.buffer; // 바이너리 버퍼를 직접 접근하여 사용

        try {
            // Fields are assigned one by one, so a failure partway returns false with the earlier
            // fields already overwritten.
            this.name = name;
            code = bin.readString();
            korName = bin.readString();
            internalCode = bin.readString();
            // This string and the int skipped below are read only to keep the position aligned.
            bin.readString();
            priceScaleNum = buf.getInt();
            priceScaleDen = buf.getInt();
            nDotPos = buf.getInt();
            nCodeId = buf.getInt();
            todayLiquidation = buf.getInt();
            dateLiquidation = buf.getInt();
            bin.skipInt();
            // 가격 포맷 코드 파싱 (CodeTable의 13번 값 배열 사용)
            int rawPriceFormat = buf.getInt();
            // The stored value is offset by one. Raw -1 selects slot 0 of table 13, and raw 0
            // selects slot 1. Anything outside the table throws, and parse returns false.
            int fmtIdx = rawPriceFormat + 1;
            if (fmtIdx < 0 || fmtIdx >= CodeTable.values(13).length) {
                throw new EnumFromIntException("calculated index = " + fmtIdx, rawPriceFormat);
            }
            priceTypeCode = CodeTable.values(13)[fmtIdx];
            hogaUnitPrice = bin.readString();
        } catch (Exception e) {
            AppLog.v(this, e);
            return false;
        }

        return true;
    }

    // ── 동등성 비교 ──

    /**
     * priceScaleNum, priceScaleDen, nCodeId, code(종목코드)와 market(시장타입)이 모두 같으면 동등하다.
     */
    @Override
    public final boolean equals(Object other) {
            // Equality uses both scales, nCodeId, code and market. Names are ignored, and markets
            // are compared through CodeTable.same rather than ==.
            if (this == other)
            return true;

        if (other instanceof StockCode o) {
            if (priceScaleNum != o.priceScaleNum) return false;
            if (priceScaleDen != o.priceScaleDen) return false;
            if (nCodeId != o.nCodeId) return false;

            String leftCode = code;
            int leftMarket = market;
            int rightMarket = o.market;

            // code가 둘 다 null이면 market만 비교
            if (leftCode == null && o.code == null)
                return CodeTable.same(leftMarket, rightMarket);
            // code가 둘 다 null이 아니면 문자열 비교 후 market 비교
            if (leftCode != null && o.code != null) {
                if(leftCode.equals(o.code))
                return CodeTable.same(leftMarket, rightMarket);
            }
        }

        return false;
    }

    /** From the fields equals compares, so equal codes find the same map entry. */
    @Override
    public final int hashCode() {
        return java.util.Objects.hash(priceScaleNum, priceScaleDen, nCodeId, code, market);
    }

    // ── 디버그 출력 ──

    /**
     * 종목 정보를 "Code { code = ..., ... }" 형식으로 반환한다.
     */
    @Override
    public final String toString() {
        return "Code { "
                + "code = " + code + ", "
                + "nCodeID = " + nCodeId + ", "
                + "name = " + name + ", "
                + "korName = " + korName + ", "
                + "internalCode = " + internalCode + ", "
                + "nDotPos = " + nDotPos + ", "
                + "priceType = " + ProtocolMappers.gvtTypeName(priceTypeCode) + ", "
                + "hogaUnitPrice = " + hogaUnitPrice + ", "
                + "bTodayLiquidation = " + todayLiquidation + ", "
                + "dateLiquidation = " + dateLiquidation + ", "
                + " }";
    }
}
