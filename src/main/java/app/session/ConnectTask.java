/*
 * Runs one connection attempt on its own thread: mode 0 logs in on the auth port for a
 * SessionManager, and any other mode logs in on the session port for a SessionPortManager. Each
 * path sends a setup request and expects an authentication packet at step 2. It then sends
 * credentials, expects step 4 with a login result, and reports the outcome through the listener's
 * notifyResult. On success it enters the read loop and feeds each packet to dispatch until closed
 * is set. Either way, the finally block closes the channel, sets phase 5, drops the listener and
 * calls notifyClosed.
 */
package app.session;

import android.net.TrafficStats;

import app.login.SessionPortManager;
import app.common.AppLog;
import app.connection.BaseConnection;
import app.connection.ConnectionListener;
import app.connection.ConnectionStates;
import app.connection.ProtocolSession;
import app.error.ProtocolMappers;
import app.io.BinaryReader;
import app.io.RequestWriter;
import app.net.AppUtils;
import app.protocol.ProtocolException;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLException;

public final class ConnectTask extends BaseConnection implements Runnable {
    /**
     * Set once at construction; run sends 0 to authenticate and every other value to the
     * session-port handshake.
     */
    public final int mode;
    /**
     * Receives handshake outcomes; run casts it to SessionManager in mode 0 and to
     * SessionPortManager otherwise, so the start method used must match the mode. It is set to
     * null when the thread finishes.
     */
    public ConnectionListener listener;

    public ConnectTask(int mode) {
        this.mode = mode;
    }

    /**
     * Auth-port handshake for mode 0, called only from run on the worker thread. Exceptions from
     * the handshake are caught inside and reported to the listener; exceptions from beginSession
     * or the read loop fall to the outer catch, which records them only while closed is false.
     */
    private final void authenticate() {
        // Result code passed to notifyResult when the handshake throws: set to 9 in the catch,
        // then back to 1 for SSLException.
        int resultCode = 1;
        try {
            try {
                this.startTimeout(15000L);
                // A channel left from an earlier run is reused; otherwise one is opened with no
                // server name, while the session-port path passes ConnectionStates.serverName.
                if (this.channel == null) {
                    this.channel = new ProtocolSession(null, this.host, this.port);
                }

                RequestWriter setupRequest = new RequestWriter();
                setupRequest.sendAppInfo();
                int sendResult = this.send(setupRequest);
                // A non-positive count from send is treated as nothing sent; the messageId in the
                // exception ties the failure to the request that caused it.
                if (sendResult <= 0) {
                    throw new ProtocolException("send length = " + sendResult, setupRequest.messageId);
                }

                BinaryReader reader = this.channel.readPacket();
                // readPacket may return null or an empty reader, and both count as no response.
                if (reader == null || reader.count == 0) {
                    throw new ProtocolException("no response", setupRequest.messageId);
                }

                // readRecord decodes the record header and sets kind; only kind 1 is accepted
                // during the handshake.
                if (!reader.readRecord(false)) {
                    throw new ProtocolException("cannot parse protocol type", setupRequest.messageId);
                }

                if (reader.kind != 1) {
                    throw new ProtocolException("protocol type is not PRTC_AUTHENTICATION, received value = " + ProtocolMappers.packetTypeName(reader.kind), setupRequest.messageId);
                }

                // The next int is the raw auth step, mapped through lookupCode6; the server must
                // answer step 2 before credentials are sent.
                int authType = ProtocolMappers.lookupCode6(reader.buffer.getInt());
                if (authType != 2) {
                    // sessionResult 15 is stored so the catch block reports it as the session
                    // result for this failure.
                    this.sessionResult = 15;
                    throw new ProtocolException("auth type is not AUTH_PROGRAM_GUID_COMPLETED, received value = " + ProtocolMappers.authStepName(authType), setupRequest.messageId);
                }

                RequestWriter loginRequest = new RequestWriter();
                // Credentials come from the SessionManager that started this task; login stores
                // loginId and loginPassword before calling startAuthSession.
                SessionManager manager = (SessionManager) this.listener;
                loginRequest.sendAuthStep(1004, manager.loginId, manager.loginPassword, "");
                sendResult = this.send(loginRequest);
                if (sendResult <= 0) {
                    throw new ProtocolException("send length = " + sendResult, loginRequest.messageId);
                }

                reader = this.channel.readPacket();
                if (reader == null || reader.count == 0) {
                    throw new ProtocolException("no response", loginRequest.messageId);
                }
                ByteBuffer buffer = reader.buffer;

                if (!reader.readRecord(false)) {
                    throw new ProtocolException("cannot parse protocol type", loginRequest.messageId);
                }

                if (reader.kind != 1) {
                    throw new ProtocolException("protocol type is not PRTC_AUTHENTICATION, received value = " + ProtocolMappers.packetTypeName(reader.kind), loginRequest.messageId);
                }

                authType = ProtocolMappers.lookupCode6(buffer.getInt());
                // After the credentials the server must answer step 4; any other step is a
                // handshake failure.
                if (authType != 4) {
                    throw new ProtocolException("auth type is not AUTH_LOGIN_RESULT, received value = " + ProtocolMappers.authStepName(authType), loginRequest.messageId);
                }

                // One int sits between the auth step and the login result code and is skipped.
                reader.skipInt();
                // The raw code is mapped by lookupCode11Next, and only 2 counts as an accepted
                // login.
                int loginResult = ProtocolMappers.lookupCode11Next(buffer.getInt());
                // A rejected login is reported without an exception; phase 4 keeps the read loop
                // after the catch from running.
                if (loginResult != 2) {
                    this.setStatus(14);
                    this.phase = 4;
                    ((SessionManager) this.listener).notifyResult(this.sessionResult, loginResult, this.statusMessage(), null);
                } else {
                    // On success the next int picks the market data mode; an out-of-range index
                    // throws and is handled like any other handshake failure, with status 21 and
                    // result 9.
                    SessionManager.parseMode(reader);
                    RequestWriter keepAliveRequest = new RequestWriter();
                    // A keep-alive goes out before success is reported; if its send fails, the
                    // login is reported as a failure instead.
                    keepAliveRequest.sendKeepAlive();
                    int keepAliveResult = this.send(keepAliveRequest);
                    if (keepAliveResult <= 0) {
                        throw new ProtocolException("send length = " + keepAliveResult, keepAliveRequest.messageId);
                    }

                    // sessionResult 2 is stored before notifying, so later reports from this task
                    // carry it.
                    this.sessionResult = 2;
                    ((SessionManager) this.listener).notifyResult(2, loginResult, this.statusMessage(), null);
                }
            } catch (Exception e) {
                // Every handshake failure ends here with phase 4, and the listener is notified.
                // SSLException gives status 20 and result 1; any other exception status 21 and
                // result 9.
                AppLog.v(this, e);
                // lastError is handed to notifyClosed in the finally block unless the task was
                // closed.
                this.lastError = e;
                resultCode = 9;
                if (!(e instanceof SSLException)) {
                    this.setStatus(21);
                } else {
                    resultCode = 1;
                    this.setStatus(20);
                }
                this.phase = 4;
                ((SessionManager) this.listener).notifyResult(this.sessionResult, resultCode, this.statusMessage(), e);

            }
            // Reached after success and after a handled failure alike; only the phase check below
            // decides whether the read loop runs.
            this.beginSession();

            // The loop runs only if the handshake left phase below 4 and closed is still false;
            // null reads are skipped and other readers go to dispatch.
            if (!this.closed && this.phase != 4) {
                this.phase = 3;
                // Exits when closed becomes true, or when readPacket or dispatch throws, which
                // lands in the outer catch.
                while (!this.closed) {
                    BinaryReader reader = this.channel.readPacket();
                    if (reader != null) {
                        this.dispatch(reader);
                    }
                }
            }
            this.phase = 4;
        } catch (Exception e) {
            // Exceptions raised once closed is set are neither logged nor stored.
            if (!this.closed) {
                AppLog.v(this, e);
                this.lastError = e;
            }
        } finally {
            this.statusMessage();
            if (this.channel != null) {
                this.channel.close();
            }

            this.channel = null;
            // Phase 5 is set here, after the channel is closed and before the listener is cleared.
            this.phase = 5;
            this.listener = null;
            // A closed task reports a null error to notifyClosed; otherwise the last recorded
            // exception is passed, which is null if nothing failed.
            if (!this.closed) {
                this.notifyClosed(this.lastError);
            } else {
                this.notifyClosed(null);
            }

            // Status 3 is set after notifyClosed, and the TrafficStats tag of this worker thread
            // is cleared before it ends.
            this.setStatus(3);
            TrafficStats.clearThreadStatsTag();
        }

    }

    /**
     * Points the task at the auth port, registers the listener once in listeners, calls prepare on
     * the caller's thread, then starts a new thread running run. The authenticate path casts
     * listener to SessionManager, so this pairs with mode 0.
     */
    public void startAuthSession(SessionManager listener) {
        this.host = ConnectionStates.host;
        this.port = ConnectionStates.authPort;
        this.listener = listener;
        // The contains check keeps one listener from being added twice when the same task is
        // started again.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

        super.prepare();
        (new Thread(this)).start();
    }
    /**
     * Same sequence as startAuthSession, but for the session port and a SessionPortManager.
     */
    public void startSession(SessionPortManager listener) {
        this.host = ConnectionStates.host;
        this.port = ConnectionStates.sessionPort;
        this.listener = listener;
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

        super.prepare();
        (new Thread(this)).start();
    }

    @Override
    public final void run() {
        // Mode 0 hands the whole job to authenticate, which has its own cleanup in its finally
        // block.
        switch (this.mode) {
            case 0:
                this.authenticate();
                return;
            default:
                BinaryReader reader;
                // Result code for handshake exceptions: stays 1 for SSLException and becomes 9
                // otherwise.
                int resultCode = 1;
                try {
                    try {
                        // This path passes 25000 to startTimeout, where authenticate passes 15000.
                        this.startTimeout(25000L);
                        if (this.channel == null) {
                            this.channel =
                                new ProtocolSession(ConnectionStates.serverName, this.host, this.port);
                        }

                        RequestWriter clientRequest = new RequestWriter();
                        clientRequest.sendClientInfo();
                        int sendResult = this.send(clientRequest);
                        // The checks nest: each success goes one level deeper, and each failure
                        // falls through to the throw after its block. For example, an empty first
                        // reply reaches the no response throw tagged with clientRequest.messageId.
                        if (sendResult > 0) {
                            reader = this.channel.readPacket();
                            if (reader != null && reader.count != 0) {
                                if (reader.readRecord(false)) {
                                    if (reader.kind != 1) {
                                        throw new ProtocolException("protocol type is not PRTC_AUTHENTICATION, received value = " + ProtocolMappers.packetTypeName(reader.kind), clientRequest.messageId);
                                    }
                                    ByteBuffer buffer = reader.buffer;
                                    int authType = ProtocolMappers.lookupCode6(buffer.getInt());
                                    if (authType != 2) {
                                        this.sessionResult = 15;
                                        throw new ProtocolException("auth type is not AUTH_PROGRAM_GUID_COMPLETED, received value = " + ProtocolMappers.authStepName(authType), clientRequest.messageId);
                                    }
                                    RequestWriter loginRequest = new RequestWriter();
                                    SessionPortManager session = (SessionPortManager) this.listener;
                                    // Step code 1002 with the SessionPortManager's userId and
                                    // password, where authenticate sends 1004 with the
                                    // SessionManager's credentials.
                                    loginRequest.sendAuthStep(1002, session.userId, session.password, "");
                                    sendResult = this.send(loginRequest);
                                    if (sendResult > 0) {
                                        reader = this.channel.readPacket();
                                        if (reader != null && reader.count != 0) {
                                            if (reader.readRecord(false)) {
                                                if (reader.kind != 1) {
                                                    throw new ProtocolException("protocol type is not PRTC_AUTHENTICATION, received value = " + ProtocolMappers.packetTypeName(reader.kind), loginRequest.messageId);
                                                }
                                                buffer = reader.buffer;
                                                authType = ProtocolMappers.lookupCode6(buffer.getInt());
                                                if (authType != 4) {
                                                    throw new ProtocolException("auth type is not AUTH_LOGIN_RESULT, received value = " + ProtocolMappers.authStepName(authType), loginRequest.messageId);
                                                }
                                                reader.skipInt();
                                                int loginResult = ProtocolMappers.lookupCode11Next(buffer.getInt());
                                                // The server's message follows the login code and is
                                                // passed to notifyResult in place of statusMessage.
                                                String message = reader.readString();
                                                // A rejected login is reported with its mapped code
                                                // and sets phase 4, which the next check turns into
                                                // a return.
                                                if (loginResult != 2) {
                                                    this.setStatus(14);
                                                    this.phase = 4;
                                                    ((SessionPortManager) this.listener).notifyResult(this.sessionResult, loginResult, message, null);
                                                }

                                                // Returning here still runs the finally block, which
                                                // closes the channel and notifies closure.
                                                if (this.closed || this.phase == 4) {
                                                    this.phase = 4;
                                                    return;
                                                }

                                                // Unlike authenticate, phase becomes 3 before
                                                // beginSession; success is then reported.
                                                this.phase = 3;
                                                this.beginSession();
                                                this.sessionResult = 2;
                                                ((SessionPortManager) this.listener).notifyResult(2, loginResult, message, null);

                                                // Same loop as in authenticate: null reads are
                                                // skipped, and any exception ends the loop through
                                                // the catch.
                                                while (!this.closed) {
                                                    reader = this.channel.readPacket();
                                                    if (reader != null) {
                                                        this.dispatch(reader);
                                                    }
                                                }

                                                this.phase = 4;
                                                return;
                                            }

                                            throw new ProtocolException("cannot parse protocol type", loginRequest.messageId);
                                        }

                                        throw new ProtocolException("no response", loginRequest.messageId);
                                    }

                                    throw new ProtocolException("send length = " + sendResult, loginRequest.messageId);
                                }

                                throw new ProtocolException("cannot parse protocol type", clientRequest.messageId);
                            }

                            throw new ProtocolException("no response", clientRequest.messageId);
                        }

                        throw new ProtocolException("send length = " + sendResult, clientRequest.messageId);
                    } catch (Exception e) {
                        // Once closed is set, a failure is dropped with no logging, no stored
                        // error and no notification.
                        if (!this.closed) {
                            AppLog.v(this, e);
                            this.lastError = e;
                            if (!(e instanceof SSLException)) {
                                this.setStatus(21);
                                resultCode = 9;
                            } else {
                                this.setStatus(20);
                            }

                            ((SessionPortManager) this.listener).notifyResult(this.sessionResult, resultCode, this.statusMessage(), e);
                            return;
                        }
                        return;
                    }
                } finally {
                    this.statusMessage();
                    // If aborted or timedOut was set, the listener gets a further notifyResult
                    // with result 9, even when the handshake was already reported.
                    if (this.aborted || this.timedOut) {
                        ((SessionPortManager) this.listener).notifyResult(this.sessionResult, 9,
                            this.statusMessage(), null);
                    }

                    if (this.channel != null) {
                        this.channel.close();
                    }

                    // Cleanup matches authenticate's finally: phase 5, no listener, closure
                    // notified with lastError unless closed, then status 3.
                    this.channel = null;
                    this.phase = 5;
                    this.listener = null;
                    if (!this.closed) {
                        this.notifyClosed(this.lastError);
                    } else {
                        this.notifyClosed(null);
                    }

                    this.setStatus(3);
                    TrafficStats.clearThreadStatsTag();
                }

        }
    }
}
