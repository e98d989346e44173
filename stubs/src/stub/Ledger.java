/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * What the stand-in keeps per account besides its record: orders, positions, fills, banking requests and event
 * applications (in memory only).
 */
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Ledger {
    static final int BUY = 66;
    static final int SELL = 83;

    /** One order. priceKind is the wire value: 0 limit, 1 market, 10 / 11 the two others, -1 none. */
    static final class Order {
        int number;
        Instrument inst;
        int type;
        int side;
        int priceKind;
        BigDecimal price;
        int qty;
        int remain;
        long epoch;
        boolean cancelled;

        boolean open() {
            return !cancelled && remain > 0;
        }
    }

    /** The net position of one instrument. */
    static final class Position {
        Instrument inst;
        int type;
        int side;
        int qty;
        BigDecimal average;
    }

    /** One fill of an order; liquidated = how much of it closed a position, profit = the won it realized. */
    static final class Fill {
        int orderNumber;
        Instrument inst;
        int side;
        int priceKind;
        BigDecimal orderPrice;
        BigDecimal price;
        int qty;
        int liquidated;
        BigDecimal openPrice;
        long profit;
        long epoch;
        int leverage;
    }

    /** One deposit (kind 0) or withdrawal (kind 1) request. */
    static final class Banking {
        int kind;
        long amount;
        String name;
        String bank;
        String account;
        String owner;
        String note;
        String state;
        long epoch;
    }

    final List<Order> orders = new ArrayList<>();
    final Map<Integer, Position> positions = new LinkedHashMap<>();
    final List<Fill> fills = new ArrayList<>();
    final List<Banking> banking = new ArrayList<>();
    /** The investing event level applied for (-1 = none). */
    int investingLevel = -1;

    Order order(int number) {
        for (Order o : orders) {
            if (o.number == number) {
                return o;
            }
        }
        return null;
    }
}
