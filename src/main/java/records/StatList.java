package records;

import java.util.ArrayList;

/**
 * Order history of one query (NOTIFY 10): ReplyInfo rows and the header totals.
 */
public final class StatList extends ArrayList {
    public int count;
    public long startTime;
    public long endTime;
    public long total;
}
