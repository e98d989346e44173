/*
 * Each test starts the in-process TradingServer on fixed ports and points ConnectionStates at it.
 * It then drives one of the three singleton managers and waits up to 15 s on a latch for the
 * listener's result. Because the managers are singletons, tearDown must close every one of them
 * before the server stops, or a live connection would carry over into the next test.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.ServerConfig;
import app.login.SessionPortManager;
import app.session.ConnectTask;
import app.session.ResultListener;
import app.session.SessionManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StandInState;
import stub.TradingServer;

/**
 * The trading-port login of ConnectionManager (ConnectionThread mode 1) against the stand-in server:
 * hello, environment, credentials, login result with the account record and code list, READY.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginProtocolTest {
    /**
     * The auth and session ports are PORT + 1 and PORT + 2, so 20340 to 20342 must all be free.
     */
    private static final int PORT = 20340;

    private TradingServer server;

    /** Records the first result of an auth-port or session-port login. */
    private static final class PortResult implements ResultListener {
        /**
         * Calls after the first are ignored once the count reaches 0, so a later callback cannot
         * overwrite the recorded result.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the connection thread and read on the test thread; the fields are volatile,
         * and countDown after the writes makes them visible after await.
         */
        volatile int sessionResult;
        volatile int result;
        volatile String message;

        @Override
        public void onResult(int sessionResult, int result, String message) {
            if (done.getCount() == 0) {
                return;
            }
            this.sessionResult = sessionResult;
            this.result = result;
            this.message = message;
            done.countDown();
        }

        void await() throws InterruptedException {
            assertTrue("no login result within 15 s", done.await(15, TimeUnit.SECONDS));
        }
    }

    /** Records the one onResponse the login ends with. */
    private static final class Result implements StatusListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile int status;
        volatile int result;
        volatile String message;

        /**
         * Unlike PortResult, this has no guard, so a second call overwrites the fields.
         */
        @Override
        public void onResponse(ConnectionManager manager, int status, int result, String message) {
            this.status = status;
            this.result = result;
            this.message = message;
            done.countDown();
        }

        void await() throws InterruptedException {
            assertTrue("no login result within 15 s", done.await(15, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() {
        // Resets the server's shared data before the server starts, so each test sees the same
        // accounts.
        StandInState.resetData();
        server = TradingServer.start("127.0.0.1", PORT);
        ServerConfig.buildNumber = TradingServer.BUILD_NUMBER;
        ConnectionStates.host = "127.0.0.1";
        ConnectionStates.tradingPort = PORT;
        ConnectionStates.authPort = PORT + 1;
        ConnectionStates.sessionPort = PORT + 2;
    }

    @After
    public void tearDown() {
        // Closes all three managers before stopping the server, since their state outlives the
        // test.
        ConnectionManager.getInstance().cancelTask(8);
        SessionManager.getInstance().disconnect(8);
        SessionPortManager.getInstance().close(8);
        server.stop();
    }

    @Test
    public void loginEndsWithStatus2AndFillsTheAccount() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        Result r = new Result();
        manager.startLogin(r, "demo01", "demo1234");
        r.await();

        assertEquals(2, r.status);
        assertEquals(2, r.result);
        assertEquals("110-234-567890", manager.accountNumber);
        assertEquals("김민준", manager.userName);
        assertEquals("demo01", manager.userId);
        assertEquals(50000000L, manager.balance);
        assertNotNull(manager.loginTime);
        assertNotNull(manager.getEnvValue(app.model.EnvKey.ENV_DEPOSIT_ACCOUNT_CHANGE_ALARM));

        // After READY the connection runs its read loop.
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s, because the read loop starts asynchronously after the
        // result is reported.
        while (!manager.isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(manager.isConnected());
    }

    @Test
    public void closedSocketEndsTheConnection() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        Result r = new Result();
        manager.startLogin(r, "demo01", "demo1234");
        r.await();
        assertEquals(2, r.status);
        // Kept before the drop, because activeTask is cleared when the socket closes.
        ConnectionThread task = manager.activeTask;
        assertNotNull(task);

        StandInState.dropConnections(server);
        long end = System.currentTimeMillis() + 5000;
        while (manager.activeTask != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The closed callback dropped the task; its read loop ended with the socket error.
        assertEquals(null, manager.activeTask);
        assertFalse(manager.isConnected());
        assertEquals(5, task.phase);
        assertNotNull(task.lastError);
    }

    @Test
    public void wrongPasswordEndsWithTheServersResultAndMessage() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        Result r = new Result();
        manager.startLogin(r, "demo02", "wrong-password");
        r.await();

        // PASSWORD1_INCORRECT with a message is reported as 11 (refused, with the server's text).
        assertFalse(r.status == 2);
        assertEquals(11, r.result);
        // Passes the message as the assertion text, so a failure shows what the server actually
        // sent.
        assertTrue(r.message, r.message.startsWith("비밀번호가 일치하지 않습니다."));
    }

    @Test
    public void authPortLoginReportsSuccessAndRefusalEndsTheConnection() throws Exception {
        PortResult r = new PortResult();
        SessionManager.getInstance().login(r, "demo01", "demo1234");
        r.await();
        assertEquals(2, r.sessionResult);
        assertEquals(2, r.result);
        // Disconnects first so that the second login runs on a new connection.
        SessionManager.getInstance().disconnect(8);

        PortResult refused = new PortResult();
        SessionManager.getInstance().login(refused, "nobody", "whatever");
        // Read right after login and before awaiting, so this is the task of the refused login.
        ConnectTask task = SessionManager.getInstance().connection;
        refused.await();
        assertEquals(3, refused.result);
        // the refused connection is closed; it does not go on to read from the server
        long end = System.currentTimeMillis() + 5000;
        // The refused task is expected to reach phase 5 within 5 s instead of entering a read
        // loop.
        while (task.phase != 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(5, task.phase);
    }

    @Test
    public void sessionPortLoginReportsSuccessAndRefusal() throws Exception {
        PortResult ok = new PortResult();
        SessionPortManager.getInstance().login(ok, "demo01", "demo1234");
        ok.await();
        assertEquals(2, ok.sessionResult);
        assertEquals(2, ok.result);
        SessionPortManager.getInstance().close(8);

        PortResult refused = new PortResult();
        SessionPortManager.getInstance().login(refused, "nobody", "whatever");
        refused.await();
        // ID_NOT_EXIST (3) with the server's message.
        assertEquals(3, refused.result);
        assertTrue(refused.message, refused.message.length() > 0);
    }
}
