package records;

import java.util.ArrayList;

/**
 * Profit per day (NOTIFY 11): TimedRecord rows and the summary (total profit, average profit,
 * number of days).
 */
public final class DailyProfitList extends ArrayList {
    public int format;
    public int count;
    public long totalProfit;
    public long averageProfit;
    public long days;
}
