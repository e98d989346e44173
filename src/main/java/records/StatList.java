package records;

import java.util.ArrayList;

/**
 * Order history of one query (NOTIFY 10): OrderHistoryRecord rows and the header totals (total
 * profit, net profit, balance).
 */
public final class StatList extends ArrayList {
    public int count;
    public long totalProfit;
    public long netProfit;
    public long balance;
}
