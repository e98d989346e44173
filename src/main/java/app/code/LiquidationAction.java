package app.code;

import app.core.EnumFromIntException;
import app.error.ProtocolMappers;

/**
 * 청산 분류(Liquidation action) 타입.
 */
public enum LiquidationAction {
    /** 없음 */
    act_none,
    /** 신규 */
    act_new,
    /** 부분 청산 */
    act_partial_liquid,
    /** 전체 청산 */
    act_all_liquid,
    /** 반대(reverse) */
    act_reverse;

    /** 정수 인덱스로 값을 조회한다. */
    public static LiquidationAction fromIndex(int index)
            throws EnumFromIntException {
        // The index is the declaration order, so reordering the constants changes the mapping. For
        // example, 2 gives act_partial_liquid. A negative index or one of 5 or more throws.
        var values = values();
        if (index < 0 || index >= values.length) {
            throw new EnumFromIntException(
                    ProtocolMappers.concatInt("calculated index = ", index), index);
        }
        return values[index];
    }
}
