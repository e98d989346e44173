/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * One client connection: reads the client's frames, answers each request from its fields and the server's state.
 */
package stub;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ClientSession implements Runnable {
    /** Which of the entry's three ports the client came in on. */
    enum Port { TRADING, AUTH, SESSION }

    static final ZoneId ZONE = ZoneId.of("Asia/Seoul");
    private static final SecureRandom RANDOM = new SecureRandom();

    final TradingServer server;
    final Port port;
    private final Socket socket;
    private OutputStream out;
    private volatile boolean closed;

    private boolean helloDone;
    /** The logged-in account, set by a successful credentials step. */
    volatile Account account;
    volatile boolean ready;
    private LocalDateTime loginTime;
    private String sessionKey;
    /** The data requests after login (orders, quotes, queries). */
    private final Requests requests = new Requests(this);

    /** One quote subscription: the instrument, the type wire, the code form of the request, trades and book wanted. */
    static final class Subscription {
        Market market;
        int typeWire;
        boolean codeAsText;
        boolean trades;
        boolean book;
    }

    /** Subscriptions by code id and type wire. */
    final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

    ClientSession(TradingServer server, Port port, Socket socket) {
        this.server = server;
        this.port = port;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            out = socket.getOutputStream();
            InputStream in = new BufferedInputStream(socket.getInputStream());
            while (!closed) {
                byte[] payload = Wire.readFrame(in);
                if (payload == null) {
                    break;
                }
                try {
                    handle(new Wire.In(payload));
                } catch (RuntimeException e) {
                    // A request that does not parse as its type says is dropped; the connection stays.
                    server.log(port + ": malformed request dropped: " + e);
                }
            }
        } catch (IOException e) {
            if (!closed) {
                server.log(port + ": connection ended: " + e.getMessage());
            }
        } finally {
            close();
            server.forget(this);
            server.data.exchange.loggedIn.remove(this);
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Sends one payload; frames of one connection never interleave. */
    synchronized void send(Wire.Out payload) throws IOException {
        Wire.writeFrame(out, payload.bytes());
    }

    private void handle(Wire.In in) throws IOException {
        int pt = in.i();
        switch (pt) {
            case Wire.PT_AUTH:
                handleAuth(in);
                break;
            case Wire.PT_PING:
                server.pings.incrementAndGet();
                // Echo the client's clock so it sees the server is alive.
                send(new Wire.Out().i(Wire.PT_PING).i(in.i()));
                break;
            case Wire.PT_HEART_BEAT:
                break;
            case Wire.PT_DATA:
            case Wire.PT_MSG:
                if (account == null) {
                    server.log(port + ": data before login dropped");
                    return;
                }
                if (pt == Wire.PT_DATA) {
                    requests.handle(in);
                } else {
                    server.log(port + ": message from the client ignored");
                }
                break;
            default:
                server.log(port + ": unknown packet type " + pt + " dropped");
        }
    }

    private void handleAuth(Wire.In in) throws IOException {
        int step = in.i();
        switch (step) {
            case Wire.AUTH_GUID:
                hello(in);
                break;
            case Wire.AUTH_USER_PASSWORD:
                credentials(in);
                break;
            case Wire.AUTH_READY:
                ready();
                break;
            case Wire.AUTH_REGISTER:
                register(in);
                break;
            default:
                server.log(port + ": auth step " + step + " not served");
        }
    }

    /**
     * The hello of each port (sendHello on the trading port, sendAppInfo on the auth port, sendClientInfo on the session
     * port). Accepted: GUID_COMPLETED (plus the environment on the trading port). Refused: step GUID again.
     */
    private void hello(Wire.In in) throws IOException {
        boolean accepted;
        String what;
        try {
            switch (port) {
                case TRADING: {
                    int version = in.i();
                    String tag = in.s();
                    in.s(); // client id
                    in.s(); // client key
                    in.i();
                    in.i();
                    String platform = in.s();
                    String versionName = in.s();
                    String address = in.s();
                    in.s(); // time text
                    accepted = version == 101;
                    what = "version " + version + ", tag " + tag + ", " + platform + ", app " + versionName + ", " + address;
                    break;
                }
                case SESSION: {
                    String tag = in.s();
                    in.s(); // client version
                    int version = in.i();
                    String versionName = in.s();
                    in.s(); // time text
                    accepted = version == 101;
                    what = "version " + version + ", tag " + tag + ", app " + versionName;
                    break;
                }
                default: {
                    String token = in.s();
                    accepted = true;
                    what = "token of " + token.length() + " chars";
                }
            }
        } catch (RuntimeException e) {
            accepted = false;
            what = "unreadable hello (" + e + ")";
        }
        server.log(port + ": hello, " + what + (accepted ? "" : " -> refused"));
        Wire.Out o = new Wire.Out().i(Wire.PT_AUTH);
        if (!accepted) {
            send(o.i(Wire.AUTH_GUID));
            return;
        }
        helloDone = true;
        o.i(Wire.AUTH_GUID_COMPLETED);
        if (port == Port.TRADING) {
            server.data.environment.write(o);
        }
        send(o);
    }

    private void credentials(Wire.In in) throws IOException {
        int header = in.i();
        String user = in.s();
        String password = in.s();
        String third = in.s();
        TradingServer.LoginResult r = helloDone
                ? server.login(user, password)
                : new TradingServer.LoginResult(Wire.LOGIN_FAIL_BY_SERVER, "인증 절차가 완료되지 않았습니다.", null);
        server.log(port + ": login " + user + (third.isEmpty() ? "" : " (" + third + ")") + " -> result " + r.wire
                + (r.message.isEmpty() ? "" : " " + r.message));
        Wire.Out o = new Wire.Out().i(Wire.PT_AUTH).i(Wire.AUTH_LOGIN_RESULT).i(header).i(r.wire);
        if (r.account == null) {
            send(o.s(r.message));
            return;
        }
        account = r.account;
        server.data.exchange.loggedIn.add(this);
        loginTime = LocalDateTime.now(ZONE);
        sessionKey = Long.toHexString(RANDOM.nextLong());
        switch (port) {
            case TRADING:
                o.s(r.message);
                writeAccount(o);
                o.i(notifyCode(4));
                server.data.writeCodeList(o);
                break;
            case AUTH:
                // The mode index selects the same marketDataMode as the trading port's quote mode.
                o.i(server.data.environment.quoteMode);
                break;
            default:
                o.s(r.message);
        }
        send(o);
    }

    /** After READY the trading connection gets the account and its outstanding orders. */
    private void ready() throws IOException {
        if (account == null) {
            server.log(port + ": ready before login ignored");
            return;
        }
        ready = true;
        if (port != Port.TRADING) {
            return;
        }
        Exchange x = server.data.exchange;
        Wire.Out info = notify(1);
        writeAccount(info);
        send(info);
        synchronized (x) {
            send(x.outstanding(account, -1));
            send(x.positions(account, null, 0, 0));
            send(x.noticeList());
        }
    }

    /** Sends a push; a connection that is gone just misses it. */
    void push(Wire.Out o) {
        if (closed) {
            return;
        }
        try {
            send(o);
        } catch (IOException e) {
            server.log(port + ": push failed: " + e.getMessage());
        }
    }

    /** NOTIFY 1 with the account as it is now (after a fill, a deposit, a setting). */
    void pushAccount() {
        if (port == Port.TRADING && ready) {
            Wire.Out info = notify(1);
            writeAccount(info);
            push(info);
        }
    }

    /** A trade (category 2) or book update (category 4) of the market, if this connection subscribed to it. */
    void pushQuote(Market m, int category) {
        for (Subscription sub : subscriptions.values()) {
            if (sub.market == m && (category == 2 ? sub.trades : sub.book)) {
                push(server.data.exchange.quote(m, category, sub.codeAsText, sub.typeWire));
            }
        }
    }

    /**
     * The sign-up request (sendRegister: id, password, real name, e-mail, phone, country, city, nickname, referral
     * code) on an anonymous trading connection. Answered with NOTIFY 2 REGISTER_RESULT: the echoed header, the code
     * (9 = created) and a text.
     */
    private void register(Wire.In in) throws IOException {
        int header = in.i();
        String[] f = new String[9];
        for (int k = 0; k < f.length; k++) {
            f[k] = in.s();
        }
        TradingServer.JoinResult r = port == Port.TRADING && helloDone
                ? server.join(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8])
                : new TradingServer.JoinResult(TradingServer.JOIN_REFUSED, "인증 절차가 완료되지 않았습니다.");
        server.log(port + ": sign-up " + f[0] + " -> code " + r.code + " " + r.message);
        send(notify(2).i(header).i(r.code).s(r.message));
    }

    private void writeAccount(Wire.Out o) {
        synchronized (account) {
            account.write(o, loginTime, LocalDateTime.now(ZONE), sessionKey);
        }
    }

    /** The wire code of server notify type n (1-based). */
    static int notifyCode(int n) {
        return TradingServer.BUILD_NUMBER + n - 1;
    }

    /** Starts a DATA / SDT_NOTIFY payload of server notify type n. */
    static Wire.Out notify(int n) {
        return new Wire.Out().i(Wire.PT_DATA).i(Wire.SDT_NOTIFY).i(notifyCode(n));
    }
}
