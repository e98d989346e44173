/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * The trading side of the stand-in: one simulated market per instrument, the accounts' orders, fills and positions,
 * the notices and client events, and the pushes to the logged-in connections. Every change happens under this object's
 * lock; a ticker thread moves the markets (system property stub.tickMillis, default 1000; 0 = only orders move them).
 */
package stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Exchange {
    /** Order event types (value; the wire carries value - 2). */
    static final int EVENT_RECEIVED = 2;
    static final int EVENT_CANCELLED = 4;
    static final int EVENT_FILLED = 5;
    static final int EVENT_REJECTED = 6;

    /** One notice (NOTIFY 9 / 14). */
    static final class Notice {
        int id;
        int type;
        String title;
        String text;
        LocalDateTime time;
    }

    /** One client event and its applications (user id -> value, time). */
    static final class ClientEvent {
        String code;
        String name;
        String title;
        int status;
        String reportTitle;
        String summary;
        long begin;
        long end;
        final Map<String, String[]> applications = new LinkedHashMap<>();
    }

    final ServerData data;
    final QuoteLayouts layouts;
    final Map<Integer, Market> markets = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<ClientEvent> events = new ArrayList<>();
    /** Every logged-in connection of every entry started from this data. */
    final List<ClientSession> loggedIn = new CopyOnWriteArrayList<>();
    private int nextOrder = 1001;
    volatile boolean stopped;

    Exchange(ServerData data, Path dir) throws IOException {
        this.data = data;
        this.layouts = QuoteLayouts.load(dir.resolve("quotefields.txt"));
        long now = now();
        for (Instrument t : data.instruments) {
            markets.put(t.codeId, new Market(t, now));
        }
        Path n = dir.resolve("notices.txt");
        if (Files.exists(n)) {
            for (Map<String, String> row : Table.read(n)) {
                Notice x = new Notice();
                x.id = Table.integer(row, "id", notices.size() + 1);
                x.type = Table.integer(row, "type", 1);
                x.title = Table.text(row, "title");
                x.text = Table.text(row, "text");
                x.time = LocalDateTime.parse(Table.text(row, "time"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                notices.add(x);
            }
        }
        Path e = dir.resolve("events.txt");
        if (Files.exists(e)) {
            for (Map<String, String> row : Table.read(e)) {
                ClientEvent x = new ClientEvent();
                x.code = Table.text(row, "code");
                x.name = Table.text(row, "name");
                x.title = Table.text(row, "title");
                x.status = Table.integer(row, "status", 1);
                x.reportTitle = Table.text(row, "reportTitle");
                x.summary = Table.text(row, "summary");
                x.begin = day(Table.text(row, "begin"));
                x.end = day(Table.text(row, "end"));
                events.add(x);
            }
        }
        long every = Long.getLong("stub.tickMillis", 1000L);
        if (every > 0) {
            Thread t = new Thread(() -> run(every), "stub-market");
            t.setDaemon(true);
            t.start();
        }
    }

    private static long day(String yyyymmdd) {
        return yyyymmdd.isEmpty() ? 0 : LocalDate.parse(yyyymmdd, DateTimeFormatter.BASIC_ISO_DATE)
                .atStartOfDay(ClientSession.ZONE).toEpochSecond();
    }

    static long now() {
        return ZonedDateTime.now(ClientSession.ZONE).toEpochSecond();
    }

    private void run(long every) {
        while (!stopped) {
            try {
                Thread.sleep(every);
            } catch (InterruptedException e) {
                return;
            }
            if (!stopped) {
                tick();
            }
        }
    }

    /** Every market makes one trade; resting orders that the new prices cross are filled. */
    synchronized void tick() {
        long now = now();
        for (Market m : markets.values()) {
            m.step(now);
            pushQuotes(m);
            pushOpenProfit(m, null);
            matchResting(m, now);
        }
    }

    Market market(int codeId) {
        return markets.get(codeId);
    }

    Market market(String code) {
        for (Market m : markets.values()) {
            if (m.inst.code.equals(code)) {
                return m;
            }
        }
        return null;
    }

    // ---- quotes ------------------------------------------------------------------------------------------------

    /** The trade (category 2) and the book update (category 4) to every connection subscribed to them. */
    void pushQuotes(Market m) {
        for (ClientSession s : loggedIn) {
            s.pushQuote(m, 2);
            s.pushQuote(m, 4);
        }
    }

    /** SDT_CURRENT_NOTIFY category 1..4: the code as the request sent it, the type wire, the block of the layout. */
    Wire.Out quote(Market m, int category, boolean codeAsText, int typeWire) {
        Wire.Out o = new Wire.Out().i(Wire.PT_DATA).i(Wire.SDT_CURRENT_NOTIFY).i(2000 + category);
        if (codeAsText) {
            o.s(m.inst.code);
        } else {
            o.i(m.inst.codeId);
        }
        o.i(typeWire);
        return o.block(layouts.block(QuoteLayouts.layoutName(category, m.kind(typeWire + 2)), m.fields()));
    }

    // ---- orders ------------------------------------------------------------------------------------------------

    static long multiplier(Instrument i) {
        return Math.max(1, i.multiplier);
    }

    static int leverage(Account a) {
        return Math.max(1, a.leverage);
    }

    /** Won of open profit of one position at the market's last price. */
    long openProfit(Ledger.Position p) {
        BigDecimal diff = market(p.inst.codeId).price.subtract(p.average);
        if (p.side == Ledger.SELL) {
            diff = diff.negate();
        }
        return diff.multiply(BigDecimal.valueOf((long) p.qty * multiplier(p.inst))).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    long openProfit(Account a) {
        long sum = 0;
        for (Ledger.Position p : a.ledger.positions.values()) {
            sum += openProfit(p);
        }
        return sum;
    }

    /** Margin of qty contracts at price: price x multiplier x qty / leverage. */
    static long margin(Account a, Instrument i, BigDecimal price, int qty) {
        return price.multiply(BigDecimal.valueOf((long) qty * multiplier(i)))
                .divide(BigDecimal.valueOf(leverage(a)), 0, RoundingMode.UP).longValue();
    }

    /** Balance plus open profit minus the margin of positions and open orders. */
    long free(Account a) {
        long used = 0;
        for (Ledger.Position p : a.ledger.positions.values()) {
            used += margin(a, p.inst, p.average, p.qty);
        }
        for (Ledger.Order o : a.ledger.orders) {
            if (o.open()) {
                BigDecimal at = o.price != null ? o.price : market(o.inst.codeId).price;
                used += margin(a, o.inst, at, o.remain);
            }
        }
        return a.balance + openProfit(a) - used;
    }

    /** {sellable, buyable}: what the free money opens, plus the opposite position that an order would close. */
    int[] orderable(Account a, Instrument i) {
        long one = Math.max(1, margin(a, i, market(i.codeId).price, 1));
        int opening = (int) Math.max(0, Math.min(Integer.MAX_VALUE, free(a) / one));
        Ledger.Position p = a.ledger.positions.get(i.codeId);
        int sell = opening + (p != null && p.side == Ledger.BUY ? p.qty : 0);
        int buy = opening + (p != null && p.side == Ledger.SELL ? p.qty : 0);
        return new int[] {sell, buy};
    }

    /**
     * A new order: refused (order event 6 with the reason) when the quantity or price does not parse or exceeds what the
     * account can order; else received (event 2), and filled at once (event 5) when it crosses the market: a market order
     * always, a limit buy at or above the best ask, a limit sell at or below the best bid. Unfilled orders rest.
     */
    synchronized void newOrder(ClientSession from, Account a, String code, int typeWire, int side, int priceKind,
                               String priceText, String qtyText) {
        Market m = market(code);
        if (m == null) {
            from.push(message(Wire.MSG_REQ_ERROR, 0, "주문", "종목 " + code + "을(를) 찾을 수 없습니다."));
            return;
        }
        Ledger.Order o = new Ledger.Order();
        o.inst = m.inst;
        o.type = typeWire + 2;
        o.side = side;
        o.priceKind = priceKind;
        o.epoch = now();
        String refusal = null;
        try {
            o.qty = Integer.parseInt(qtyText.replace(",", "").trim());
        } catch (NumberFormatException e) {
            o.qty = 0;
        }
        boolean market = priceKind == 1 || priceKind == 11;
        if (!market) {
            try {
                o.price = new BigDecimal(priceText.replace(",", "").trim());
            } catch (NumberFormatException e) {
                o.price = null;
            }
        }
        if (side != Ledger.BUY && side != Ledger.SELL) {
            refusal = "매수/매도 구분이 없습니다.";
        } else if (o.qty <= 0) {
            refusal = "주문 수량이 올바르지 않습니다.";
        } else if (!market && (o.price == null || o.price.signum() <= 0)) {
            refusal = "주문 가격이 올바르지 않습니다.";
        } else {
            int[] able = orderable(a, m.inst);
            int limit = side == Ledger.BUY ? able[1] : able[0];
            if (o.qty > limit) {
                refusal = "주문가능수량(" + limit + ")을 초과했습니다.";
            }
        }
        if (refusal != null) {
            o.cancelled = true;
            toAccount(a, orderEvent(EVENT_REJECTED, o, o.qty, o.price, refusal));
            return;
        }
        o.number = nextOrder++;
        o.remain = o.qty;
        a.ledger.orders.add(o);
        toAccount(a, orderEvent(EVENT_RECEIVED, o, o.qty, o.price, ""));
        BigDecimal best = m.bestFor(side == Ledger.BUY);
        boolean crosses = market || (side == Ledger.BUY ? o.price.compareTo(best) >= 0 : o.price.compareTo(best) <= 0);
        if (crosses) {
            fill(a, o, best, o.epoch);
        } else {
            pushOrders(a, o.number);
        }
    }

    /** Fills the rest of the order at price, moves the position, books the profit and tells the account. */
    private void fill(Account a, Ledger.Order o, BigDecimal at, long epoch) {
        int qty = o.remain;
        o.remain = 0;
        Market m = market(o.inst.codeId);
        m.trade(at, qty, o.side == Ledger.BUY ? '+' : '-', epoch);
        Ledger.Fill f = new Ledger.Fill();
        f.orderNumber = o.number;
        f.inst = o.inst;
        f.side = o.side;
        f.priceKind = o.priceKind;
        f.orderPrice = o.price;
        f.price = at;
        f.qty = qty;
        f.epoch = epoch;
        f.leverage = leverage(a);
        Map<Integer, Ledger.Position> positions = a.ledger.positions;
        Ledger.Position p = positions.get(o.inst.codeId);
        int action;
        if (p == null || p.side == o.side) {
            if (p == null) {
                p = new Ledger.Position();
                p.inst = o.inst;
                p.type = o.type;
                p.side = o.side;
                p.average = at;
                positions.put(o.inst.codeId, p);
            } else {
                p.average = p.average.multiply(BigDecimal.valueOf(p.qty)).add(at.multiply(BigDecimal.valueOf(qty)))
                        .divide(BigDecimal.valueOf(p.qty + qty), m.decimals + 4, RoundingMode.HALF_UP);
            }
            p.qty += qty;
            action = 1;
        } else {
            int close = Math.min(p.qty, qty);
            BigDecimal diff = at.subtract(p.average);
            if (p.side == Ledger.SELL) {
                diff = diff.negate();
            }
            f.liquidated = close;
            f.openPrice = p.average;
            f.profit = diff.multiply(BigDecimal.valueOf((long) close * multiplier(o.inst))).setScale(0, RoundingMode.HALF_UP)
                    .longValue();
            a.balance += f.profit;
            a.profit += f.profit;
            p.qty -= close;
            int rest = qty - close;
            if (rest > 0) {
                p.side = o.side;
                p.qty = rest;
                p.average = at;
                action = 4;
            } else if (p.qty == 0) {
                positions.remove(o.inst.codeId);
                action = 3;
            } else {
                action = 2;
            }
        }
        a.ledger.fills.add(f);
        pushQuotes(m);
        pushOpenProfit(m, a);
        toAccount(a, orderEvent(EVENT_FILLED, o, qty, at, ""));
        pushOrders(a, o.number);
        toAccount(a, positions(a, o.inst, o.type, action));
        for (ClientSession s : loggedIn) {
            if (s.account == a) {
                s.pushAccount();
            }
        }
    }

    /** Resting orders of every account that the market's new best prices cross are filled at those prices. */
    private void matchResting(Market m, long now) {
        for (Account a : data.accounts()) {
            for (Ledger.Order o : new ArrayList<>(a.ledger.orders)) {
                if (!o.open() || o.inst != m.inst || o.price == null) {
                    continue;
                }
                BigDecimal best = m.bestFor(o.side == Ledger.BUY);
                if (o.side == Ledger.BUY ? o.price.compareTo(best) >= 0 : o.price.compareTo(best) <= 0) {
                    fill(a, o, best, now);
                }
            }
        }
    }

    /** Cancels one open order (event 4); an unknown or closed one is refused with event 6. */
    synchronized void cancel(Account a, int number) {
        Ledger.Order o = a.ledger.order(number);
        if (o == null || !o.open()) {
            for (ClientSession s : loggedIn) {
                if (s.account == a) {
                    s.push(message(Wire.MSG_REQ_ERROR, 0, "주문취소", "취소할 수 있는 주문 " + number + "이(가) 없습니다."));
                }
            }
            return;
        }
        int rest = o.remain;
        o.cancelled = true;
        o.remain = 0;
        toAccount(a, orderEvent(EVENT_CANCELLED, o, rest, o.price, ""));
        pushOrders(a, number);
    }

    /** Cancels every open order of the account. */
    synchronized void cancelAll(Account a) {
        for (Ledger.Order o : a.ledger.orders) {
            if (o.open()) {
                int rest = o.remain;
                o.cancelled = true;
                o.remain = 0;
                toAccount(a, orderEvent(EVENT_CANCELLED, o, rest, o.price, ""));
            }
        }
        pushOrders(a, -1);
    }

    /** Liquidates the position of one instrument (codeId), or all (-1), with market orders. */
    synchronized void liquidate(Account a, int codeId) {
        for (Ledger.Position p : new ArrayList<>(a.ledger.positions.values())) {
            if (codeId != -1 && p.inst.codeId != codeId) {
                continue;
            }
            Ledger.Order o = new Ledger.Order();
            o.number = nextOrder++;
            o.inst = p.inst;
            o.type = p.type;
            o.side = p.side == Ledger.BUY ? Ledger.SELL : Ledger.BUY;
            o.priceKind = 1;
            o.qty = p.qty;
            o.remain = p.qty;
            o.epoch = now();
            a.ledger.orders.add(o);
            toAccount(a, orderEvent(EVENT_RECEIVED, o, o.qty, null, ""));
            fill(a, o, market(p.inst.codeId).bestFor(o.side == Ledger.BUY), o.epoch);
        }
    }

    /** NOTIFY 5 with the account's open orders. */
    void pushOrders(Account a, int selected) {
        toAccount(a, outstanding(a, selected));
    }

    /** SDT_ORDER_EVENT: type, three spare ints, code id, side, price kind, price, quantity, order number, message, state. */
    static Wire.Out orderEvent(int type, Ledger.Order o, int qty, BigDecimal price, String message) {
        return new Wire.Out().i(Wire.PT_DATA).i(Wire.SDT_ORDER_EVENT).i(type - 2).i(0).i(0).i(0)
                .i(o.inst.codeId).i(o.side).i(o.priceKind).s(price == null ? "" : price.toPlainString()).i(qty)
                .s(String.valueOf(o.number)).s(message).i(0).i(0);
    }

    /** NOTIFY 5 ORDER_OUTSTANDING. */
    Wire.Out outstanding(Account a, int selected) {
        List<Ledger.Order> open = new ArrayList<>();
        for (Ledger.Order o : a.ledger.orders) {
            if (o.open()) {
                open.add(o);
            }
        }
        Wire.Out w = ClientSession.notify(5).i(selected).i(open.size());
        for (Ledger.Order o : open) {
            Market m = market(o.inst.codeId);
            String price = o.price == null ? m.text(m.price) : m.text(o.price);
            // bHogaFakeUpdate 1: the book sent never holds the clients' own orders, so the client shows them
            // on their row for 8 s after placing
            w.i(o.inst.codeId).i(o.type - 2).i(o.side).i(o.number).s(price).s(price).i(o.qty).i(o.remain)
                    .i(1).i(0).s(String.valueOf(o.qty - o.remain)).i(o.priceKind).i(0);
        }
        return w;
    }

    /**
     * NOTIFY 6 ORDER_CONTRACTS: user id, name, the instrument and type of the last change, the liquidation action, the
     * positions (Position records: average price as the decimal, the position's open profit in won at the last price),
     * then open profit, realized profit, 0, balance plus open profit, 0, and three zeros more (read only when the client
     * has extended totals).
     */
    Wire.Out positions(Account a, Instrument changed, int type, int action) {
        Wire.Out w = ClientSession.notify(6).s(a.id).s(a.userName)
                .i(changed == null ? -1 : changed.codeId).i(changed == null ? -1 : type - 2).i(action)
                .i(a.ledger.positions.size());
        for (Ledger.Position p : a.ledger.positions.values()) {
            position(w, p);
        }
        long open = openProfit(a);
        return w.l(open).l(realizedToday(a)).l(0).l(a.balance + open).l(0).l(0).l(0).l(0);
    }

    /** One position as Position.parse reads it: code, type, side, quantity, average twice, "", open profit in won. */
    private Wire.Out position(Wire.Out w, Ledger.Position p) {
        return w.i(p.inst.codeId).i(p.type - 2).i(p.side).i(p.qty).s(p.average.toPlainString())
                .s(market(p.inst.codeId).text(p.average)).s("").l(openProfit(p));
    }

    /**
     * NOTIFY 8 after the market's last price moved, to each account (but except) that holds a position in it: the
     * account's open profit, its realized profit today, a count of 1 and the position.
     */
    void pushOpenProfit(Market m, Account except) {
        for (Account a : data.accounts()) {
            Ledger.Position p = a.ledger.positions.get(m.inst.codeId);
            if (a != except && p != null) {
                toAccount(a, position(ClientSession.notify(8).l(openProfit(a)).l(realizedToday(a)).i(1), p));
            }
        }
    }

    long realizedToday(Account a) {
        LocalDate today = LocalDate.now(ClientSession.ZONE);
        long sum = 0;
        for (Ledger.Fill f : a.ledger.fills) {
            if (date(f.epoch).equals(today)) {
                sum += f.profit;
            }
        }
        return sum;
    }

    static LocalDate date(long epoch) {
        return LocalDateTime.ofEpochSecond(epoch, 0, ClientSession.ZONE.getRules()
                .getOffset(java.time.Instant.ofEpochSecond(epoch))).toLocalDate();
    }

    /** Sends to every ready trading connection of the account (one still logging in gets the state at READY). */
    void toAccount(Account a, Wire.Out o) {
        for (ClientSession s : loggedIn) {
            if (s.account == a && s.port == ClientSession.Port.TRADING && s.ready) {
                s.push(o);
            }
        }
    }

    /** PRTC_MSG: message type wire, code, detail 0, title, text. */
    static Wire.Out message(int typeWire, int code, String title, String text) {
        return new Wire.Out().i(Wire.PT_MSG).i(typeWire).i(code).i(0).s(title).s(text);
    }

    // ---- notices -----------------------------------------------------------------------------------------------

    /** NOTIFY 9: header, count, notices (id, type, title, text, date). */
    synchronized Wire.Out noticeList() {
        Wire.Out o = ClientSession.notify(9).i(0).i(notices.size());
        for (Notice n : notices) {
            o.i(n.id).i(n.type).s(n.title).s(n.text).date(n.time);
        }
        return o;
    }
}
