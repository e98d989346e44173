/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * The DATA requests of one logged-in connection (trader requests, trader notifies, orders, quote requests), parsed as
 * the client's RequestWriter writes them and answered from the stand-in's state (stubs/README.md, "Trading, quotes and
 * requests").
 */
package stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Dispatches the DATA requests of one session on their first int to four handlers: trader
 * requests, trader notifies, orders and current-quote requests, with other stream values only
 * logged. A trader request's value is the wire int minus TradingServer.BUILD_NUMBER plus 1, and it
 * is recorded on the account before its case runs. History, profit, banking and event requests get
 * a NOTIFY built under the exchange's lock. Changes to settings, mileage, events and money end in
 * a PRTC_MSG REQ_RESULT, with the account pushed on success. Orders are logged, listed in the
 * server's orderRequests and passed to Exchange. Quote requests 1 to 6 set the session's
 * subscription for that code and type wire, and request 7 returns candles.
 */
final class Requests {
    // Trader request values (the wire carries value - 1 + buildNumber).
    static final int REQ_DEPOSIT = 3;
    static final int REQ_WITHDRAW = 4;
    static final int REQ_ORDER_HISTORY = 5;
    static final int REQ_EACHDAY_PROFIT = 6;
    static final int REQ_BANKING_HISTORY = 8;
    static final int REQ_ENABLE_ORDER_VOLUME = 17;
    static final int REQ_CHANGE_PASSWORD = 19;
    static final int REQ_CHANGE_LEVERAGE = 20;
    static final int REQ_MILEAGE_EXCHANGE = 21;
    static final int REQ_CHANGE_OVERNIGHT = 22;
    static final int REQ_PRODUCT_READY = 24;
    static final int REQ_CLIENT_EVENT_INFO = 26;
    static final int REQ_CLIENT_EVENT_APPLY = 27;
    static final int REQ_INVESTING_EVENT_APPLY = 29;

    // Order request wires (value - 1).
    static final int ORDER_NEW = 0;
    static final int ORDER_CANCEL = 2;
    static final int ORDER_CANCEL_ALL = 3;
    static final int ORDER_SETTLEMENT = 4;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ClientSession session;

    Requests(ClientSession session) {
        this.session = session;
    }

    private Account account() {
        return session.account;
    }

    private Exchange exchange() {
        return session.server.data.exchange;
    }

    private void log(String text) {
        session.server.log(session.port + ": " + text);
    }

    void handle(Wire.In in) throws IOException {
        int sdt = in.i();
        switch (sdt) {
            case Wire.SDT_REQUEST:
                request(in);
                break;
            case Wire.SDT_NOTIFY:
                traderNotify(in);
                break;
            case Wire.SDT_ORDER:
                order(in);
                break;
            case Wire.SDT_CURRENT:
                current(in);
                break;
            default:
                log("data stream " + sdt + " not served");
        }
    }

    // ---- trader requests ---------------------------------------------------------------------------------------

    private void request(Wire.In in) throws IOException {
        int value = in.i() - TradingServer.BUILD_NUMBER + 1;
        Account a = account();
        if (a != null) {
            a.requests.add(value);
        }
        switch (value) {
            case REQ_DEPOSIT:
            case REQ_WITHDRAW:
                banking(in, value == REQ_DEPOSIT ? 0 : 1);
                break;
            case REQ_ORDER_HISTORY: {
                int header = in.i();
                LocalDate day = Wire.fromSerialDate(in.d()).toLocalDate();
                in.d();
                boolean liquidationsOnly = in.i() != 0;
                log("trading history " + day + (liquidationsOnly ? " (liquidations)" : ""));
                session.server.historyQueries.add(a.id + " history " + day + (liquidationsOnly ? " liquidations" : ""));
                synchronized (exchange()) {
                    session.send(tradingHistory(a, header, day, liquidationsOnly));
                }
                break;
            }
            case REQ_EACHDAY_PROFIT: {
                int header = in.i();
                LocalDate from = Wire.fromSerialDate(in.d()).toLocalDate();
                LocalDate to = Wire.fromSerialDate(in.d()).toLocalDate();
                log("daily profit " + from + " .. " + to);
                session.server.historyQueries.add(a.id + " profit " + from + ".." + to);
                synchronized (exchange()) {
                    session.send(dailyProfit(a, header, from, to));
                }
                break;
            }
            case REQ_BANKING_HISTORY: {
                int header = in.i();
                LocalDate from = Wire.fromSerialDate(in.d()).toLocalDate();
                LocalDate to = Wire.fromSerialDate(in.d()).toLocalDate();
                int kind = in.i();
                log("banking history " + from + " .. " + to + " kind " + kind);
                synchronized (exchange()) {
                    session.send(bankingHistory(a, header, from, to, kind));
                }
                break;
            }
            case REQ_ENABLE_ORDER_VOLUME: {
                in.i(); // constant 1
                int header = in.i();
                int codeId = in.i();
                int typeWire = in.i();
                Market m = exchange().market(codeId);
                if (m == null) {
                    log("orderable quantity of unknown code " + codeId);
                    break;
                }
                synchronized (exchange()) {
                    int[] able = exchange().orderable(a, m.inst);
                    session.send(ClientSession.notify(17).i(1).i(header).i(codeId).i(typeWire).l(0).i(able[0]).i(able[1]));
                }
                break;
            }
            case REQ_CHANGE_PASSWORD: {
                in.i();
                String old = in.s();
                String neu = in.s();
                String text;
                boolean ok = false;
                synchronized (a) {
                    if (!a.password.equals(old)) {
                        text = "현재 비밀번호가 일치하지 않습니다.";
                    } else if (neu.length() < 5 || neu.length() > 20) {
                        text = "새 비밀번호는 5~20자로 입력하세요.";
                    } else {
                        a.password = neu;
                        ok = true;
                        text = "비밀번호가 변경되었습니다.";
                    }
                }
                answer(REQ_CHANGE_PASSWORD, ok, "비밀번호 변경", text);
                break;
            }
            case REQ_CHANGE_LEVERAGE: {
                in.i();
                int leverage = in.i();
                List<Integer> allowed = new ArrayList<>();
                String env = session.server.data.environment.value("ENV_ENABLE_LEVERAGE");
                for (String p : (env == null ? "" : env).split(";")) {
                    if (!p.trim().isEmpty()) {
                        allowed.add(Integer.parseInt(p.trim()));
                    }
                }
                boolean ok = a.leverageSelectable != 0 && allowed.contains(leverage);
                synchronized (exchange()) {
                    if (ok) {
                        a.leverage = leverage;
                    }
                }
                answer(REQ_CHANGE_LEVERAGE, ok, "레버리지 변경", ok ? "레버리지가 1:" + leverage + "(으)로 변경되었습니다."
                        : a.leverageSelectable == 0 ? "레버리지를 변경할 수 없는 계정입니다." : "선택할 수 없는 레버리지입니다: " + leverage);
                break;
            }
            case REQ_MILEAGE_EXCHANGE: {
                in.i();
                long amount = in.l();
                String min = session.server.data.environment.value("ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT");
                long least = min == null || min.isEmpty() ? 0 : Long.parseLong(min);
                boolean ok;
                String text;
                synchronized (exchange()) {
                    if (amount <= 0 || amount < least) {
                        ok = false;
                        text = "마일리지는 " + money(least) + " 이상부터 전환할 수 있습니다.";
                    } else if (amount > a.mileage) {
                        ok = false;
                        text = "전환할 마일리지(" + money(a.mileage) + ")가 부족합니다.";
                    } else {
                        ok = true;
                        a.mileage -= amount;
                        a.balance += amount;
                        text = "마일리지 " + money(amount) + "이(가) 예탁금으로 전환되었습니다.";
                    }
                }
                answer(REQ_MILEAGE_EXCHANGE, ok, "마일리지 전환", text);
                break;
            }
            case REQ_CHANGE_OVERNIGHT: {
                in.i();
                int on = in.i() != 0 ? 1 : 0;
                synchronized (exchange()) {
                    a.overnightDeposit = on;
                }
                answer(REQ_CHANGE_OVERNIGHT, true, "오버나잇", on == 1 ? "오버나잇이 설정되었습니다." : "오버나잇이 해제되었습니다.");
                break;
            }
            case REQ_PRODUCT_READY: {
                String code = in.s();
                int typeWire = in.i();
                int flag = in.i();
                log("product ready " + code + " type " + typeWire + " flag " + flag);
                break;
            }
            case REQ_CLIENT_EVENT_INFO: {
                int header = in.i();
                synchronized (exchange()) {
                    session.send(clientEvents(a, header));
                }
                break;
            }
            case REQ_CLIENT_EVENT_APPLY: {
                int header = in.i();
                clientEventApply(header, in.s(), in.s());
                break;
            }
            case REQ_INVESTING_EVENT_APPLY:
                in.i();
                investing(in.i());
                break;
            default:
                log("trader request " + value + " not served");
        }
    }

    /**
     * On success the account as it is now (NOTIFY 1) first, then PRTC_MSG REQ_RESULT: code = the request, detail 0
     * accepted / 1 refused. The account goes first because the client refreshes its pages from the account fields when
     * the result arrives (settings page: MessageDispatcher case 11).
     */
    private void answer(int code, boolean ok, String title, String text) throws IOException {
        log(title + (ok ? " accepted: " : " refused: ") + text);
        if (ok) {
            session.pushAccount();
        }
        session.send(new Wire.Out().i(Wire.PT_MSG).i(Wire.MSG_REQ_RESULT).i(code).i(ok ? 0 : 1).s(title).s(text));
    }

    static String money(long v) {
        return new DecimalFormat("#,##0").format(v);
    }

    /**
     * A deposit (kind 0) or withdrawal (kind 1): amount, name, bank, account, owner, note. A deposit is credited at once;
     * a withdrawal is paid when the free money covers it, else refused. Either is recorded with its state; the answer is
     * PRTC_MSG REQ_RESULT with code 1 (deposit) or 2 (withdrawal).
     */
    private void banking(Wire.In in, int kind) throws IOException {
        Ledger.Banking b = new Ledger.Banking();
        b.kind = kind;
        b.amount = in.l();
        b.name = in.s();
        b.bank = in.s();
        b.account = in.s();
        b.owner = in.s();
        b.note = in.s();
        b.epoch = Exchange.now();
        Account a = account();
        boolean ok;
        String text;
        synchronized (exchange()) {
            if (b.amount <= 0) {
                ok = false;
                text = "금액을 입력하세요.";
            } else if (kind == 0) {
                ok = true;
                a.balance += b.amount;
                text = money(b.amount) + "원 입금 신청이 처리되었습니다.";
            } else if (b.amount > exchange().free(a)) {
                ok = false;
                text = "출금 가능 금액(" + money(Math.max(0, exchange().free(a))) + "원)을 초과했습니다.";
            } else {
                ok = true;
                a.balance -= b.amount;
                text = money(b.amount) + "원 출금 신청이 처리되었습니다.";
            }
            b.state = ok ? "완료" : "거부";
            a.ledger.banking.add(b);
        }
        String title = kind == 0 ? "입금 신청" : "출금 신청";
        log(title + " " + b.amount + " " + b.bank + " " + b.account + " " + b.owner + " -> " + b.state);
        session.send(new Wire.Out().i(Wire.PT_MSG).i(Wire.MSG_REQ_RESULT).i(kind + 1).i(ok ? 0 : 1).s(title).s(text));
        if (ok) {
            session.pushAccount();
        }
    }

    /**
     * NOTIFY 10: header, 0, count, total profit, net profit (no fees: the same), balance, then per fill of the day:
     * order number, time, name, side, new/liquidation, fill price, order price, quantity, price of the liquidated
     * position, price kind, profit, fee 0, net profit, leverage, leverage, code.
     */
    private Wire.Out tradingHistory(Account a, int header, LocalDate day, boolean liquidationsOnly) {
        List<Ledger.Fill> rows = new ArrayList<>();
        long profit = 0;
        for (Ledger.Fill f : a.ledger.fills) {
            if (Exchange.date(f.epoch).equals(day) && (!liquidationsOnly || f.liquidated > 0)) {
                rows.add(f);
                profit += f.profit;
            }
        }
        Wire.Out o = ClientSession.notify(10).i(header).i(0).i(rows.size()).l(profit).l(profit).l(a.balance);
        for (Ledger.Fill f : rows) {
            Market m = exchange().market(f.inst.codeId);
            String time = LocalDateTime.ofEpochSecond(f.epoch, 0, ClientSession.ZONE.getRules()
                    .getOffset(java.time.Instant.ofEpochSecond(f.epoch))).toLocalTime().toString();
            String what = f.liquidated == 0 ? "신규" : f.liquidated == f.qty ? "청산" : "청산/신규";
            o.s(String.valueOf(f.orderNumber)).s(time).s(f.inst.korName).i(f.side).s(what)
                    .s(m.text(f.price)).s(f.orderPrice == null ? "시장가" : m.text(f.orderPrice)).i(f.qty)
                    .s(f.openPrice == null ? "" : m.text(f.openPrice)).s(f.priceKind == 1 ? "시장가" : "지정가")
                    .l(f.profit).l(0).l(f.profit).i(f.leverage).i(f.leverage).s(f.inst.code);
        }
        return o;
    }

    /**
     * NOTIFY 11: header, format 0, count = days + 1, the summary (text "합계", total profit, average profit per day,
     * number of days), then per day with fills (date, contracts bought, contracts sold, profit).
     */
    private Wire.Out dailyProfit(Account a, int header, LocalDate from, LocalDate to) {
        if (from.isAfter(to)) {
            LocalDate t = from;
            from = to;
            to = t;
        }
        TreeMap<LocalDate, long[]> days = new TreeMap<>();
        for (Ledger.Fill f : a.ledger.fills) {
            LocalDate d = Exchange.date(f.epoch);
            if (!d.isBefore(from) && !d.isAfter(to)) {
                long[] v = days.computeIfAbsent(d, k -> new long[3]);
                v[f.side == Ledger.BUY ? 0 : 1] += f.qty;
                v[2] += f.profit;
            }
        }
        long total = 0;
        for (long[] v : days.values()) {
            total += v[2];
        }
        Wire.Out o = ClientSession.notify(11).i(header).i(0).i(days.size() + 1)
                .s("합계").l(total).l(days.isEmpty() ? 0 : total / days.size()).l(days.size());
        for (Map.Entry<LocalDate, long[]> e : days.entrySet()) {
            o.s(e.getKey().format(DAY)).l(e.getValue()[0]).l(e.getValue()[1]).l(e.getValue()[2]);
        }
        return o;
    }

    /** NOTIFY 12: header, 0, count, then per request of the range and kind (0 deposit, 1 withdrawal, else both). */
    private Wire.Out bankingHistory(Account a, int header, LocalDate from, LocalDate to, int kind) {
        if (from.isAfter(to)) {
            LocalDate t = from;
            from = to;
            to = t;
        }
        List<Ledger.Banking> rows = new ArrayList<>();
        for (Ledger.Banking b : a.ledger.banking) {
            LocalDate d = Exchange.date(b.epoch);
            if (!d.isBefore(from) && !d.isAfter(to) && (kind < 0 || kind > 1 || b.kind == kind)) {
                rows.add(b);
            }
        }
        Wire.Out o = ClientSession.notify(12).i(header).i(0).i(rows.size());
        for (Ledger.Banking b : rows) {
            String when = LocalDateTime.ofEpochSecond(b.epoch, 0, ClientSession.ZONE.getRules()
                    .getOffset(java.time.Instant.ofEpochSecond(b.epoch))).format(MINUTE);
            o.s(when).s(b.kind == 0 ? "입금" : "출금").s(money(b.amount)).s(b.bank).s(b.account).s(b.state);
        }
        return o;
    }

    /**
     * NOTIFY 35: header, count, two spare strings, the page head (HTML), then per event: code, begin, end (epoch
     * seconds), the user's last value, the event name (when the user applied), status (1 open), title, 1 (a report
     * follows), report title, report summary, the applications ("id;value;;time", ids masked), the user's row (-1 none).
     */
    private Wire.Out clientEvents(Account a, int header) {
        List<Exchange.ClientEvent> events = exchange().events;
        Wire.Out o = ClientSession.notify(35).i(header).i(events.size());
        if (events.isEmpty()) {
            return o;
        }
        o.s("").s("").s("<h3>진행 중인 고객 이벤트 " + events.size() + "건</h3>");
        for (Exchange.ClientEvent e : events) {
            String[] mine = e.applications.get(a.id);
            o.s(e.code).l(e.begin).l(e.end).s(mine == null ? "" : mine[0]).s(mine == null ? "" : e.name).i(e.status)
                    .s(e.title).i(1).s(e.reportTitle).s(e.summary).i(e.applications.size());
            int row = -1;
            int k = 0;
            for (Map.Entry<String, String[]> x : e.applications.entrySet()) {
                if (x.getKey().equals(a.id)) {
                    row = k;
                }
                String id = x.getKey();
                String shown = id.length() <= 3 ? id : id.substring(0, 3) + "***";
                o.s(shown + ";" + x.getValue()[0] + ";;" + x.getValue()[1]);
                k++;
            }
            o.i(row);
        }
        return o;
    }

    /** An application to the client event of code: a positive number while the event is open; replaces the earlier one. */
    private void clientEventApply(int header, String code, String value) throws IOException {
        Account a = account();
        Exchange.ClientEvent event = null;
        for (Exchange.ClientEvent e : exchange().events) {
            if (e.code.equals(code)) {
                event = e;
            }
        }
        boolean ok = false;
        String text;
        BigDecimal v = null;
        try {
            v = new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            v = null;
        }
        synchronized (exchange()) {
            if (event == null) {
                text = "진행 중인 이벤트가 없는 종목입니다: " + code;
            } else if (event.status == 0) {
                text = "마감된 이벤트입니다.";
            } else if (v == null || v.signum() <= 0) {
                text = "응모 가격은 양수로 입력하세요.";
            } else {
                event.applications.remove(a.id);
                event.applications.put(a.id, new String[] {v.toPlainString(),
                        LocalDateTime.now(ClientSession.ZONE).format(SECOND)});
                ok = true;
                text = "[" + event.name + "] " + v.toPlainString() + "(으)로 응모되었습니다.";
            }
        }
        answer(REQ_CLIENT_EVENT_APPLY, ok, "고객 이벤트", text);
        synchronized (exchange()) {
            session.send(clientEvents(a, header));
        }
    }

    /** The investing event apply with the chosen level, while the event of the environment is active. */
    private void investing(int level) throws IOException {
        Account a = account();
        String active = session.server.data.environment.value("ENV_INVESTING_EVENT_ACTIVE");
        boolean ok = "1".equals(active);
        if (ok) {
            synchronized (exchange()) {
                a.ledger.investingLevel = level;
            }
        }
        answer(REQ_INVESTING_EVENT_APPLY, ok, "투자 이벤트",
                ok ? "투자 이벤트 (" + level + ")에 신청되었습니다." : "진행 중인 투자 이벤트가 없습니다.");
    }

    // ---- trader notifies ---------------------------------------------------------------------------------------

    private void traderNotify(Wire.In in) {
        int n = in.i() + 1;
        if (n == 2) {
            String message = in.s();
            in.s();
            in.s();
            in.i();
            in.s();
            log("order action: " + message);
        } else {
            log("trader notify " + n);
        }
    }

    // ---- orders ------------------------------------------------------------------------------------------------

    private void order(Wire.In in) {
        int kind = in.i();
        in.i(); // header
        Account a = account();
        Exchange x = exchange();
        switch (kind) {
            case ORDER_NEW: {
                String code = in.s();
                in.i(); // market wire
                int typeWire = in.i();
                int side = in.i();
                int priceKind = in.i();
                String price = in.s();
                String qty = in.s();
                log("new order " + code + " side " + side + " kind " + priceKind + " price " + price + " qty " + qty);
                session.server.orderRequests.add(a.id + " new " + code + " " + side + " " + priceKind + " " + price + " " + qty);
                x.newOrder(session, a, code, typeWire, side, priceKind, price, qty);
                break;
            }
            case ORDER_CANCEL: {
                int number = in.i();
                in.s(); // volume
                log("cancel order " + number);
                session.server.orderRequests.add(a.id + " cancel " + number);
                x.cancel(a, number);
                break;
            }
            case ORDER_CANCEL_ALL:
                log("cancel all orders");
                session.server.orderRequests.add(a.id + " cancel all");
                x.cancelAll(a);
                break;
            case ORDER_SETTLEMENT: {
                int codeId = in.i();
                in.i(); // type wire
                log("liquidate " + (codeId == -1 ? "all" : "code " + codeId));
                session.server.orderRequests.add(a.id + " liquidate " + (codeId == -1 ? "all" : String.valueOf(codeId)));
                x.liquidate(a, codeId);
                break;
            }
            default:
                log("order request " + kind + " not served");
        }
    }

    // ---- quotes ------------------------------------------------------------------------------------------------

    private void current(Wire.In in) throws IOException {
        int request = in.i() - 1000;
        Exchange x = exchange();
        if (request == 7) {
            candles(in);
            return;
        }
        boolean text = in.remaining() != 8;
        Market m = text ? x.market(in.s()) : x.market(in.i());
        int typeWire = in.i();
        if (m == null) {
            log("quote request " + request + " for an unknown code");
            return;
        }
        String key = m.inst.codeId + ":" + typeWire;
        ClientSession.Subscription sub = session.subscriptions.computeIfAbsent(key, k -> new ClientSession.Subscription());
        sub.market = m;
        sub.typeWire = typeWire;
        sub.codeAsText = text;
        synchronized (x) {
            switch (request) {
                case 1:
                    session.send(x.quote(m, 1, text, typeWire));
                    break;
                case 2:
                case 3:
                    sub.trades = request == 2;
                    break;
                case 4:
                    session.send(x.quote(m, 3, text, typeWire));
                    break;
                case 5:
                case 6:
                    sub.book = request == 5;
                    break;
                default:
                    log("quote request " + request + " not served");
            }
        }
        log("quote request " + request + " " + m.inst.code + " type " + typeWire);
    }

    /**
     * Candles (category 6) from the instrument's trade history: period wire 4 = days, else periodUnit minutes; at most
     * count candles ending at the query date/time ("99999999" = the latest).
     */
    private void candles(Wire.In in) throws IOException {
        int codeId = in.i();
        int typeWire = in.i();
        long queryId = in.l();
        int period = in.i();
        int unit = in.i();
        int count = in.i();
        String date = in.s();
        String time = in.s();
        session.server.candleQueries.add(codeId + " " + typeWire + " " + period + " " + unit + " " + count + " " + date + " " + time);
        Market m = exchange().market(codeId);
        if (m == null) {
            log("candles of unknown code " + codeId);
            return;
        }
        long end = Long.MAX_VALUE;
        if (!date.equals("99999999") && !date.isEmpty()) {
            LocalDate d = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
            LocalTime t = LocalTime.MAX;
            if (!time.isEmpty()) {
                int hms = Integer.parseInt(time);
                t = LocalTime.of(hms / 10000, hms / 100 % 100, hms % 100);
            }
            end = d.atTime(t).atZone(ClientSession.ZONE).toEpochSecond();
        }
        Wire.Out o = new Wire.Out().i(Wire.PT_DATA).i(Wire.SDT_CURRENT_NOTIFY).i(2006).i(codeId).i(typeWire).l(queryId)
                .i(period).i(unit).s(date).s(time);
        synchronized (exchange()) {
            List<Market.Candle> list = m.candles(period == 4 ? 0 : Math.max(1, unit), Math.max(0, count), end);
            o.i(list.size());
            for (Market.Candle c : list) {
                o.l(c.epoch).i(0).i(0).s(m.text(c.open)).s(m.text(c.high)).s(m.text(c.low)).s(m.text(c.close))
                        .l(c.volume).i(0);
            }
            log("candles " + m.inst.code + " period " + period + "/" + unit + " -> " + list.size());
        }
        session.send(o);
    }
}
