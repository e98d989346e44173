package records;

import java.util.ArrayList;

/**
 * Banking history (NOTIFY 12): BankingRecord rows.
 */
public final class BankingHistoryList extends ArrayList {
    public int count;
}
