package records;

import java.util.ArrayList;

/**
 * Profit per day (NOTIFY 11): TimedRecord rows; first, second and third hold the summary (total
 * profit, average profit, number of days).
 */
public final class EventList extends ArrayList {
    public int format;
    public int count;
    public long first;
    public long second;
    public long third;
}
