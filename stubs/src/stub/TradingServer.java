/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * One server entry (letter 'A', 'B', ...) of the stand-in: the trading, auth and session ports on one host, each
 * connection served by a ClientSession. Start it in-process with start(...) and end it with stop(), or run main().
 */
package stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TradingServer {
    /** ServerConfig.buildNumber of the client build; notify and trader-request codes are offset by it. */
    public static final int BUILD_NUMBER = 1030;
    /** The chart page's HTTP port is the trading port + 8 (entry A: 20048). */
    static final int CHART_OFFSET = 8;
    /** Wrong passwords in a row after which the login is refused with FAIL_COUNT_LIMITED. */
    static final int FAIL_LIMIT = 5;

    final String host;
    final int basePort;
    final char letter;
    final ServerData data;
    private final List<ServerSocket> listeners = new ArrayList<>();
    private ChartHttp chart;
    final List<ClientSession> sessions = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    private TradingServer(String host, int basePort, char letter, ServerData data) {
        this.host = host;
        this.basePort = basePort;
        this.letter = letter;
        this.data = data;
    }

    /** Server entry 'A' on basePort (trading), basePort + 1 (auth), basePort + 2 (session), data from the default directory. */
    public static TradingServer start(String host, int basePort) {
        return start(host, basePort, 'A');
    }

    public static TradingServer start(String host, int basePort, char letter) {
        return start(host, basePort, letter, defaultDataDir());
    }

    public static TradingServer start(String host, int basePort, char letter, Path dataDir) {
        TradingServer server = new TradingServer(host, basePort, Character.toUpperCase(letter), ServerData.of(dataDir));
        try {
            server.listen(basePort, ClientSession.Port.TRADING);
            server.listen(basePort + 1, ClientSession.Port.AUTH);
            server.listen(basePort + 2, ClientSession.Port.SESSION);
        } catch (IOException e) {
            server.stop();
            throw new UncheckedIOException("stand-in server " + letter + " cannot listen on " + host + ":" + basePort, e);
        }
        try {
            server.chart = ChartHttp.start(server, host, basePort + CHART_OFFSET);
        } catch (IOException e) {
            server.log("chart page not served on port " + (basePort + CHART_OFFSET) + ": " + e.getMessage());
        }
        server.log("listening on " + host + " ports " + basePort + "-" + (basePort + 2)
                + (server.chart != null ? ", chart page on " + server.chart.port() : ""));
        return server;
    }

    /** The system property stub.data, else stubs/ under the working directory. */
    static Path defaultDataDir() {
        String dir = System.getProperty("stub.data");
        return dir != null ? Paths.get(dir) : Paths.get("stubs");
    }

    private void listen(int port, ClientSession.Port role) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        listeners.add(socket);
        Thread t = new Thread(() -> accept(socket, role), "stub-" + letter + "-" + role + "-accept");
        t.setDaemon(true);
        t.start();
    }

    private void accept(ServerSocket socket, ClientSession.Port role) {
        while (!stopped) {
            try {
                Socket client = socket.accept();
                accepted.incrementAndGet();
                client.setTcpNoDelay(true);
                ClientSession session = new ClientSession(this, role, client);
                sessions.add(session);
                Thread t = new Thread(session, "stub-" + letter + "-" + role + "-" + client.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!stopped) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    /** Closes the listening sockets and every open connection. */
    public void stop() {
        stopped = true;
        if (chart != null) {
            chart.stop();
        }
        for (ServerSocket s : listeners) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        for (ClientSession s : sessions) {
            s.close();
        }
        sessions.clear();
        log("stopped");
    }

    /** The outcome of one credentials check. */
    static final class LoginResult {
        final int wire;
        final String message;
        final Account account;

        LoginResult(int wire, String message, Account account) {
            this.wire = wire;
            this.message = message;
            this.account = account;
        }
    }

    /**
     * Checks credentials against the accounts: unknown id, another server entry (its letter is the message), too many
     * wrong passwords, wrong password, account not in normal status, else success.
     */
    LoginResult login(String user, String password) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            return new LoginResult(Wire.LOGIN_FAIL_BY_SERVER, "아이디와 비밀번호를 입력하세요.", null);
        }
        Account a = data.account(user);
        if (a == null) {
            return new LoginResult(Wire.LOGIN_ID_NOT_EXIST, "등록되지 않은 아이디입니다.", null);
        }
        synchronized (a) {
            if (a.server != letter) {
                return new LoginResult(Wire.LOGIN_RECONNECT_OTHER_SERVER, String.valueOf(a.server), null);
            }
            if (a.failCount >= FAIL_LIMIT) {
                return new LoginResult(Wire.LOGIN_FAIL_COUNT_LIMITED,
                        "비밀번호를 " + FAIL_LIMIT + "회 잘못 입력하여 로그인이 제한되었습니다.", null);
            }
            if (!a.password.equals(password)) {
                a.failCount++;
                return new LoginResult(Wire.LOGIN_PASSWORD_INCORRECT,
                        "비밀번호가 일치하지 않습니다. (" + a.failCount + "/" + FAIL_LIMIT + ")", null);
            }
            a.failCount = 0;
            if (a.status != 0) {
                return new LoginResult(Wire.LOGIN_STATUS_NOT_NORMAL, "정상 상태가 아닌 계정입니다.", null);
            }
            return new LoginResult(Wire.LOGIN_SUCCESS, "", a);
        }
    }

    /** REGISTER_RESULT codes: 9 created (JoinActivity closes), 1 id taken, 2 a field refused. */
    static final int JOIN_CREATED = 9;
    static final int JOIN_ID_TAKEN = 1;
    static final int JOIN_REFUSED = 2;

    static final class JoinResult {
        final int code;
        final String message;

        JoinResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Creates an account on this server entry from the sign-up fields; it can log in at once. A referral code, when
     * given, must be the id of an existing account.
     */
    JoinResult join(String id, String password, String realName, String email, String phone, String country,
                    String city, String nickname, String referral) {
        if (!id.matches("[A-Za-z0-9]{5,20}")) {
            return new JoinResult(JOIN_REFUSED, "아이디는 영문과 숫자 5~20자로 입력하세요.");
        }
        if (password.length() < 5 || password.length() > 20) {
            return new JoinResult(JOIN_REFUSED, "비밀번호는 5~20자로 입력하세요.");
        }
        if (realName.isEmpty() || email.indexOf('@') < 1 || phone.isEmpty() || country.isEmpty() || city.isEmpty()
                || nickname.isEmpty()) {
            return new JoinResult(JOIN_REFUSED, "가입 정보를 모두 입력하세요.");
        }
        if (!referral.isEmpty() && data.account(referral) == null) {
            return new JoinResult(JOIN_REFUSED, "추천코드 " + referral + "를 찾을 수 없습니다.");
        }
        Account a = new Account();
        a.id = id;
        a.password = password;
        a.server = letter;
        a.userName = realName;
        a.accountName = realName;
        a.ownerName = realName;
        a.remark = nickname;
        a.accountType = 1;
        a.branchCode = "001";
        a.grade = 1;
        a.userType = 1;
        a.accountTier = "일반";
        a.connectionState = 1;
        String leverages = data.environment.value("ENV_ENABLE_LEVERAGE");
        if (leverages != null && !leverages.isEmpty()) {
            a.leverage = Integer.parseInt(leverages.split(";")[0].trim());
        }
        a.accountNumber = data.newAccountNumber();
        if (!data.addAccount(a)) {
            return new JoinResult(JOIN_ID_TAKEN, "이미 사용 중인 아이디입니다.");
        }
        return new JoinResult(JOIN_CREATED, realName + "님, 회원가입이 완료되었습니다. 아이디 " + id + "로 로그인하세요.");
    }

    void forget(ClientSession session) {
        sessions.remove(session);
    }

    void log(String text) {
        if (!Boolean.getBoolean("stub.quiet")) {
            System.err.println("[stub " + letter + ":" + basePort + "] " + text);
        }
    }

    /** Connections accepted so far on this entry's three ports. */
    final java.util.concurrent.atomic.AtomicInteger accepted = new java.util.concurrent.atomic.AtomicInteger();
    /** PING_CHECK frames (the client's keep-alive) received so far on this entry. */
    final java.util.concurrent.atomic.AtomicInteger pings = new java.util.concurrent.atomic.AtomicInteger();

    /** The trading-history and daily-profit requests this entry received, oldest first ("userId kind dates"). */
    final List<String> historyQueries = new CopyOnWriteArrayList<>();

    /**
     * The order requests this entry received, oldest first: "userId new code side priceKind price qty",
     * "userId cancel orderNumber", "userId cancel all", "userId liquidate all" / "userId liquidate codeId".
     */
    final List<String> orderRequests = new CopyOnWriteArrayList<>();

    /** The candle requests this entry received, oldest first: "codeId typeWire periodWire unit count date time". */
    final List<String> candleQueries = new CopyOnWriteArrayList<>();

    /**
     * Starts the server entries of servers.txt (all, or those whose letters are given) and runs until killed.
     */
    public static void main(String[] args) throws Exception {
        Path dir = defaultDataDir();
        List<TradingServer> started = new ArrayList<>();
        for (Map<String, String> row : Table.read(dir.resolve("servers.txt"))) {
            char letter = Table.text(row, "letter").charAt(0);
            boolean wanted = args.length == 0;
            for (String a : args) {
                wanted |= a.equalsIgnoreCase(String.valueOf(letter));
            }
            if (wanted) {
                started.add(start(Table.text(row, "host"), Table.integer(row, "tradingPort", 20040), letter, dir));
            }
        }
        if (started.isEmpty()) {
            System.err.println("no server entry to start");
            System.exit(2);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> started.forEach(TradingServer::stop)));
        Thread.currentThread().join();
    }
}
