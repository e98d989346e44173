/*
 * StockCode subtype created with market 3 whose record adds a side value and an expiry string
 * after the common fields. parse maps the raw side -1, 67 and 80 to 1, 2 and 3 and throws on any
 * other value; the catch logs every failure and returns false.
 */
package app.code;

import app.core.EnumFromIntException;
import app.io.BinaryReader;

import app.common.AppLog;

import app.util.TimeUtils;

public final class DerivativeCode extends StockCode {
    /** 구분: 1=기준(-1), 2='C'(67), 3='P'(80) */
    public int sideType = 1;
    /** 만기 문자열 */
    public String expiry;
    /** 만기 문자열을 변환한 시간 값 */
    public long expiryTime;

    public DerivativeCode() {
        super(3);
    }

    @Override
    public final boolean parse(BinaryReader bin) {
        try {
            // A failure in the common fields returns false before any derivative field is read.
            if (!super.parse(bin)) {
                return false;
            }

            int raw = bin.buffer.getInt();
            int mapped;
            if (raw == -1) {
                mapped = 1;
            } else if (raw == 67) {
                mapped = 2;  // 'C'
            } else if (raw == 80) {
                mapped = 3;  // 'P'
            } else {
                throw new EnumFromIntException("not found", raw);
            }
            sideType = mapped;
            expiry = bin.readString();
            // A parse failure here also returns false, but fields already assigned above keep
            // their new values.
            expiryTime = TimeUtils.parseTime(expiry);
            return true;
        } catch (Exception ex) {
            AppLog.v(this, ex);
            return false;
        }
    }
}
