/*
 * ArrayList of OrderOutstanding records whose toString prints one record per indented line for
 * logging.
 */
package trade.order;

import java.util.ArrayList;
import java.util.Iterator;

public final class OrderOutstandingList extends ArrayList {
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("\n\t OrderOutstandingList { ");
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            // Each element is cast to OrderOutstanding, so any other element type makes toString
            // throw.
            builder.append("\n\t\t" + ((OrderOutstanding) iterator.next()).toString());
        }
        return builder.append("\n\t }").toString();
    }
}
