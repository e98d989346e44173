/*
 * A list of items keyed by a pair of ints; CodeRepository.findGroupA and findGroupB return the
 * items of the group whose first and second both match.
 */
package app.code;

import java.util.ArrayList;

/** 범위 그룹 데이터 */
public final class RangeGroup {
    public int first;
    public int second;
    public final ArrayList items = new ArrayList<>();
}
