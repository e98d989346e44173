/*
 * Recomputes, from scratch on each recount call, how many orders in items are active and the sum
 * of their remaining volume.
 */
package app.timeline;

import trade.order.OrderOutstanding;
import trade.order.OrderOutstandingList;

public final class ActiveCounter {
    public OrderOutstandingList items;

    public int activeCount, activeTotal;

    public final void recount() {
        this.activeCount = 0;
        this.activeTotal = 0;
        long now = System.currentTimeMillis();
        for (OrderOutstanding order : (Iterable<OrderOutstanding>) items) {
            if (order.fakeUpdate) {
                // Fake updates count only while under 8000 ms old: one stamped at 1000 and checked
                // at 8500 still counts. Other orders count only when their real order failed.
                if (now - order.timestamp < 8000L) {
                    this.activeCount++;
                    this.activeTotal += order.volumeRemain;
                }
            } else {
                if (order.realOrderFailed) {
                    this.activeCount++;
                    this.activeTotal += order.volumeRemain;
                }
            }
        }
    }
}
