package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: reads and changes the state of the stand-in trading server (stubs/), which the app cannot see.
 * Nothing here goes on the wire but what the hooks push (NOTIFY 1, NOTIFY 14, the ticker's quotes and NOTIFY 8) and
 * what dropping a connection does.
 * <ul>
 * <li>Hooks: {@code dropConnections(server)} closes every open client connection and keeps listening (for "the server
 * closed the socket"); {@code resetData()} forgets the in-memory state of every data directory, so the next start reads
 * the files again (sign-ups and wrong-password counts are gone); {@code pushNotice(server, type, title, text)} adds a
 * notice and sends it as NOTIFY 14 ({@code i id, i type, s title, s text, d time}) to every ready trading connection;
 * {@code setOvernight(server, userId, on)} changes the account's overnight flag as the server's operators can and pushes
 * NOTIFY 1; {@code tick(server)} makes one trade in each market, as the ticker does.</li>
 * <li>Login and sign-up: {@code acceptedConnections(server)} (connections accepted on the entry's three ports),
 * {@code loggedInPorts(server, userId)} (TRADING / AUTH / SESSION, one per open connection logged in as the user) and
 * {@code hasAccount(server, id)}.</li>
 * <li>History: {@code fills(server, userId)} ("orderNumber side qty price profit yyyy-MM-dd", oldest first) and
 * {@code historyQueries(server)} (the history requests the entry received as sent, before any swap: "userId history
 * day[ liquidations]" / "userId profit from..to").</li>
 * <li>Banking: {@code bankingRequests(server, userId)} lists the account's requests as the stand-in recorded them
 * ("kind amount|name|bank|account|owner|note|state", kind 0 deposit, 1 withdrawal).</li>
 * <li>Settings: {@code traderRequests(server, userId)} (the trader-request values the account sent) and
 * {@code accountSettings(server, userId)} ("leverage L, overnight O, mileage M").</li>
 * <li>Main screen: {@code pingsReceived(server)} (PING_CHECK frames: the client's keep-alive, SessionService/TimeoutTimer
 * every 8 s).</li>
 * <li>Notices and events: {@code clientEventValue(server, userId, code)} (the value the account applied with to that
 * client event, null none) and {@code investingLevel(server, userId)} (the investing level applied for, -1 none).</li>
 * <li>Chart: {@code chartPort(server)} (trading port + 8), {@code candleQueries(server)} (the candle requests the entry
 * received, oldest first: "codeId typeWire periodWire unit count date time", as sent) and {@code trades(server, code)}
 * (the instrument's trade history, oldest first: "epochSeconds price quantity").</li>
 * <li>Orders: {@code orderRequests(server)} (the order requests the entry received: "userId new code side priceKind price
 * qty", "userId cancel N", "userId cancel all", "userId liquidate all|codeId"), {@code openOrders(server, userId)}
 * ("orderNumber code side price remaining"), {@code positions(server, userId)} ("code side qty average") and
 * {@code orderable(server, userId, code)} ("sellable buyable", as NOTIFY 17 sends them).</li>
 * </ul>
 */
public final class StandInState {
    private StandInState() {
    }

    /** Closes every open client connection of the entry (as a server restart would) but keeps listening. */
    public static void dropConnections(TradingServer server) {
        for (ClientSession s : server.sessions) {
            s.close();
        }
    }

    /** Forgets the in-memory state of every data directory (its market ticker stops), so the next start reads the files again. */
    public static void resetData() {
        for (ServerData d : ServerData.LOADED.values()) {
            d.exchange.stopped = true;
        }
        ServerData.LOADED.clear();
    }

    /**
     * A new notice from the server: kept with the others (every entry of the same data sees it) and pushed at once as
     * NOTIFY 14 to every logged-in trading connection. type 2 or 3 = must be read.
     */
    public static void pushNotice(TradingServer server, int type, String title, String text) {
        Exchange x = server.data.exchange;
        synchronized (x) {
            Exchange.Notice n = new Exchange.Notice();
            n.id = x.notices.stream().mapToInt(e -> e.id).max().orElse(0) + 1;
            n.type = type;
            n.title = title;
            n.text = text;
            n.time = java.time.LocalDateTime.now(ClientSession.ZONE).withNano(0);
            x.notices.add(n);
            Wire.Out o = ClientSession.notify(14).i(n.id).i(n.type).s(n.title).s(n.text).date(n.time);
            for (ClientSession s : x.loggedIn) {
                if (s.port == ClientSession.Port.TRADING && s.ready) {
                    s.push(o);
                }
            }
        }
    }

    /** The server side changes the account's overnight flag and pushes NOTIFY 1 to the account's connections. */
    public static void setOvernight(TradingServer server, String userId, boolean on) {
        Account a = server.data.account(userId);
        if (a == null) {
            return;
        }
        synchronized (server.data.exchange) {
            a.overnightDeposit = on ? 1 : 0;
        }
        for (ClientSession s : server.sessions) {
            if (s.account == a) {
                s.pushAccount();
            }
        }
    }

    /** The entry's markets make one trade each, as the ticker does every stub.tickMillis ms (and send what it sends). */
    public static void tick(TradingServer server) {
        server.data.exchange.tick();
    }

    /** The account's deposit and withdrawal requests, oldest first; empty for an unknown id. */
    public static List<String> bankingRequests(TradingServer server, String userId) {
        List<String> out = new ArrayList<>();
        Account a = server.data.account(userId);
        if (a != null) {
            synchronized (server.data.exchange) {
                for (Ledger.Banking b : a.ledger.banking) {
                    out.add(b.kind + " " + b.amount + "|" + b.name + "|" + b.bank + "|" + b.account + "|" + b.owner
                            + "|" + b.note + "|" + b.state);
                }
            }
        }
        return out;
    }

    /** The trader-request values (19 password, 20 leverage, 21 mileage, 22 overnight, ...) the account sent, oldest first. */
    public static List<Integer> traderRequests(TradingServer server, String userId) {
        Account a = server.data.account(userId);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.requests);
    }

    /** The account's settings: "leverage L, overnight O, mileage M". Null for an unknown id. */
    public static String accountSettings(TradingServer server, String userId) {
        Account a = server.data.account(userId);
        if (a == null) {
            return null;
        }
        synchronized (server.data.exchange) {
            return "leverage " + a.leverage + ", overnight " + a.overnightDeposit + ", mileage " + a.mileage;
        }
    }

    /** PING_CHECK frames received so far on the entry. */
    public static int pingsReceived(TradingServer server) {
        return server.pings.get();
    }

    /** The value the account applied with to the client event of code; null when it has not applied. */
    public static String clientEventValue(TradingServer server, String userId, String code) {
        synchronized (server.data.exchange) {
            for (Exchange.ClientEvent e : server.data.exchange.events) {
                String[] mine = e.code.equals(code) ? e.applications.get(userId) : null;
                if (mine != null) {
                    return mine[0];
                }
            }
        }
        return null;
    }

    /** The investing event level the account applied for (-1 = none, also for an unknown id). */
    public static int investingLevel(TradingServer server, String userId) {
        Account a = server.data.account(userId);
        if (a == null) {
            return -1;
        }
        synchronized (server.data.exchange) {
            return a.ledger.investingLevel;
        }
    }

    /** The chart page's HTTP port of the entry (trading port + 8). */
    public static int chartPort(TradingServer server) {
        return server.basePort + TradingServer.CHART_OFFSET;
    }

    public static List<String> candleQueries(TradingServer server) {
        return new ArrayList<>(server.candleQueries);
    }

    /** The trade history of the instrument with this code, oldest first; empty if unknown. */
    public static List<String> trades(TradingServer server, String code) {
        List<String> out = new ArrayList<>();
        synchronized (server.data.exchange) {
            Market m = server.data.exchange.market(code);
            if (m != null) {
                for (Market.Trade t : m.history) {
                    out.add(t.epoch + " " + m.text(t.price) + " " + t.qty);
                }
            }
        }
        return out;
    }

    public static List<String> orderRequests(TradingServer server) {
        return new ArrayList<>(server.orderRequests);
    }

    /** The account's open orders, oldest first; empty for an unknown id. */
    public static List<String> openOrders(TradingServer server, String userId) {
        List<String> out = new ArrayList<>();
        Account a = server.data.account(userId);
        if (a != null) {
            synchronized (server.data.exchange) {
                for (Ledger.Order o : a.ledger.orders) {
                    if (o.open()) {
                        out.add(o.number + " " + o.inst.code + " " + o.side + " "
                                + (o.price == null ? "" : o.price.toPlainString()) + " " + o.remain);
                    }
                }
            }
        }
        return out;
    }

    /** The account's positions; empty for an unknown id. */
    public static List<String> positions(TradingServer server, String userId) {
        List<String> out = new ArrayList<>();
        Account a = server.data.account(userId);
        if (a != null) {
            synchronized (server.data.exchange) {
                for (Ledger.Position p : a.ledger.positions.values()) {
                    if (p.qty > 0) {
                        out.add(p.inst.code + " " + p.side + " " + p.qty + " " + p.average.toPlainString());
                    }
                }
            }
        }
        return out;
    }

    /** The orderable quantities of the account in the instrument with this code; null if either is unknown. */
    public static String orderable(TradingServer server, String userId, String code) {
        Account a = server.data.account(userId);
        synchronized (server.data.exchange) {
            Market m = server.data.exchange.market(code);
            if (a == null || m == null) {
                return null;
            }
            int[] able = server.data.exchange.orderable(a, m.inst);
            return able[0] + " " + able[1];
        }
    }

    /** Connections accepted so far on the entry's three ports. */
    public static int acceptedConnections(TradingServer server) {
        return server.accepted.get();
    }

    /** The ports (TRADING, AUTH, SESSION) of the entry's open connections logged in as the user, one per connection. */
    public static List<String> loggedInPorts(TradingServer server, String userId) {
        List<String> out = new ArrayList<>();
        for (ClientSession s : server.sessions) {
            Account a = s.account;
            if (a != null && a.id.equals(userId)) {
                out.add(s.port.name());
            }
        }
        return out;
    }

    /** Whether an account with this id exists (in the files or made by sign-up). */
    public static boolean hasAccount(TradingServer server, String userId) {
        return server.data.account(userId) != null;
    }

    /** The history requests received so far: "userId history yyyy-MM-dd[ liquidations]" / "userId profit from..to". */
    public static List<String> historyQueries(TradingServer server) {
        return new ArrayList<>(server.historyQueries);
    }

    /**
     * The fills of the account so far, oldest first, one text each: "orderNumber side qty price profit yyyy-MM-dd"
     * (side 66 buy / 83 sell, the day on the market's clock). Empty for an unknown id.
     */
    public static List<String> fills(TradingServer server, String userId) {
        List<String> out = new ArrayList<>();
        Account a = server.data.account(userId);
        if (a != null) {
            synchronized (server.data.exchange) {
                for (Ledger.Fill f : a.ledger.fills) {
                    out.add(f.orderNumber + " " + f.side + " " + f.qty + " " + f.price.toPlainString() + " " + f.profit
                            + " " + Exchange.date(f.epoch));
                }
            }
        }
        return out;
    }
}
