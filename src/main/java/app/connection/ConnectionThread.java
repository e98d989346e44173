/*
 * Runs one client connection on its own thread. start copies host and port from ConnectionStates,
 * registers the manager as a listener, prepares the base connection and launches a thread whose
 * run picks a path by mode. Both paths send a hello, require an authentication reply at step 2 and
 * hand it to the manager's readEnvironment; the non-zero mode then sends credentials and expects a
 * login result. Afterwards beginSession is called and, unless the connection is closed or the
 * handshake failed (phase 4), packets are read and dispatched until closed. The finally block
 * tears the channel down and notifies listeners.
 */
package app.connection;

import android.net.TrafficStats;

import app.error.ProtocolMappers;
import app.io.BinaryReader;
import app.io.ServerEntry;
import app.io.RequestWriter;
import app.net.AppUtils;

import app.common.AppLog;

import app.protocol.ProtocolException;


import java.util.ArrayList;

import javax.net.ssl.SSLException;

public final class ConnectionThread extends BaseConnection implements Runnable {
    /**
     * 0 means authenticate only; any other value also logs in. It is fixed at construction.
     */
    public final int mode;
    /**
     * Set by start before the thread launches and cleared in teardown. The handshake dereferences
     * it, so run must only execute after start.
     */
    public ConnectionManager manager = null;

    public ConnectionThread(int mode) {
        this.mode = mode;
    }


    /**
     * Authenticate
     */
    private final void authenticate() {
        try {
            // Arms the base connection's 25000 ms (25-second) timeout before any network I/O.
            this.startTimeout(25000L);
            // Result code passed to notifyStatus in the catch below: it stays 1 for SSL failures
            // and becomes 9 for every other failure.
            int code = 1;

            try {
                // An existing channel is reused; otherwise a ProtocolSession opens to the host and
                // port that start copied in.
                if (this.channel == null) {
                    this.channel = new ProtocolSession(ConnectionStates.serviceName, this.host, this.port);
                }

                RequestWriter request1 = new RequestWriter();

                request1.sendHello();
                // A length of zero or less counts as a failed send; the exception carries the
                // request's messageId.
                int sentLen = this.send(request1);
                if (sentLen <= 0) {
                    throw new ProtocolException("send length = " + sentLen, request1.messageId);
                }

                BinaryReader response1 = this.channel.readPacket();
                // A null reply and an empty packet are both treated as no response.
                if (response1 == null || response1.count == 0) {
                    throw new ProtocolException("no response", request1.messageId);
                }

                // The record header must parse before kind and the buffer position are meaningful.
                if (!response1.readRecord(false)) {
                    throw new ProtocolException("cannot parse protocol type", request1.messageId);
                }

                // The first reply must be an authentication packet (kind 1) at step 2. A wrong
                // step also sets sessionResult 15.
                if (response1.kind != 1) {
                    throw new ProtocolException("protocol type is not PRTC_AUTHENTICATION, received value = " + ProtocolMappers.packetTypeName(response1.kind), request1.messageId);
                }

                // The int right after the header is mapped through lookupCode6 to an auth step,
                // and only step 2 is accepted.
                int value = response1.buffer.getInt();
                int  authStep = ProtocolMappers.lookupCode6(value);
                if (authStep != 2) {
                    this.sessionResult = 15;
                    throw new ProtocolException("auth type is not AUTH_PROGRAM_GUID_COMPLETED, received value = " + ProtocolMappers.authStepName(authStep), request1.messageId);
                }

                // readEnvironment consumes the rest of the reply; a false return aborts the
                // handshake.
                if (!this.manager.readEnvironment(response1, false)) {
                    throw new ProtocolException("read environment error!", request1.messageId);
                }

                // Success is reported as sessionResult 2 with result 0 and an empty message.
                this.sessionResult = 2;
                this.manager.notifyStatus(this.sessionResult, 0, "", null);
            } catch (Exception error) {
                AppLog.v(this, (Throwable) error);
                this.lastError = error;
                if (error instanceof SSLException) {
                    this.setStatus(20);
                } else {
                    this.setStatus(21);
                    code = 9;
                }

                this.phase = 4;
                this.manager.notifyStatus(this.sessionResult, code, this.statusMessage(), (Throwable) error);
            }

            // Called after both success and failure of the handshake.
            this.beginSession();

            // Phase 3 marks the reading stage; a closed connection or a failed handshake skips it.
            if (!this.closed && this.phase != 4) {
                this.phase = 3;

                // Only the closed flag ends the loop. A null packet is skipped rather than treated
                // as end of stream, and exceptions from reading or dispatch drop to the outer
                // catch.
                while (!this.closed) {
                    BinaryReader response2 = this.channel.readPacket();
                    if (response2 != null) {
                        this.dispatch(response2);
                    }
                }
            }

            this.phase = 4;
        } catch (Exception error) {
            if (!this.closed) {
                AppLog.v(this, (Throwable) error);
                this.lastError = error;
            }

        } finally {
            // Teardown order: disconnect, close and clear the channel, state 5, detach the
            // manager. onClosed gets null for a requested stop, else the last error; event 3 marks
            // the end.
            this.statusMessage();
            if (this.channel != null) {
                this.channel.close();
            }

            this.channel = null;
            this.phase = 5;
            this.manager = null;
            if (this.closed){
                this.notifyClosed(null);
            } else {
            this.notifyClosed(this.lastError);
            }

            this.setStatus(3);
            // Removes any TrafficStats tag from this thread so socket traffic is no longer
            // attributed to it.
            TrafficStats.clearThreadStatsTag();
        }
    }



    /**
     * Fills in the connection target and manager, then starts a new thread running run(). The
     * manager is added to listeners only if absent, so repeated starts do not register it twice.
     */
    public final void start(ConnectionManager mc) {
        this.host = ConnectionStates.host;
        this.port = ConnectionStates.tradingPort;
        this.manager = mc;
        ArrayList listeners = this.listeners;
        if (!listeners.contains(mc)) {
            listeners.add(mc);
        }

        // Base state is prepared before the thread starts, so run never sees it half set up.
        super.prepare();
        Thread thread = new Thread((Runnable) this);
        thread.start();
    }

    /**
     * Mode 0 only authenticates; any other mode also logs in.
     */
    @Override

    public final void run() {
        // Mode 0 delegates to authenticate. Any other mode repeats the same hello and step-2
        // checks inline, then performs the login exchange.
        switch (this.mode) {
            case 0:
                authenticate();
                break;
            default:
        try {
            this.startTimeout(25000L);
            int code = 1;

            try {
                if (null == this.channel) {
                    this.channel = new ProtocolSession(ConnectionStates.serviceName, this.host, this.port);
                }

                RequestWriter request1 = new RequestWriter();
                request1.sendHello();
                int sentLen = this.send(request1);
                if (sentLen <= 0) {
                    throw new ProtocolException("send length = " + sentLen, request1.messageId);
                }

                BinaryReader response1 = this.channel.readPacket();
                if (response1 == null || response1.count == 0) {
                    throw new ProtocolException("no response", request1.messageId);
                }

                boolean parsed1 = response1.readRecord(false);
                if (!parsed1) {
                    throw new ProtocolException("cannot parse protocol type", request1.messageId);
                }

                if (response1.kind != 1) {
                    throw new ProtocolException("protocol type is not PRTC_AUTHENTICATION, received value = " + ProtocolMappers.packetTypeName(response1.kind), request1.messageId);
                }

                int value = response1.buffer.getInt();
                int authStep = ProtocolMappers.lookupCode6(value);
                if (authStep != 2) {
                    this.sessionResult = 15;
                    throw new ProtocolException("auth type is not AUTH_PROGRAM_GUID_COMPLETED, received value = " + ProtocolMappers.authStepName(authStep), request1.messageId);
                }

                if (!this.manager.readEnvironment(response1, false)) {
                    throw new ProtocolException("read environment error!", request1.messageId);
                }

                // The login request is auth step 1003, carrying the manager's user and password
                // plus a message field.
                RequestWriter request2 = new RequestWriter();

                ConnectionManager mc = this.manager;
                // The enabled flag is consumed here: when set, it is cleared and the marker string
                // is sent in place of lastMessage. Only the first login after it is set carries
                // the marker.
                if (mc.enabled) {
                    mc.enabled = false;
                    request2.sendAuthStep(1003, mc.loginUser, mc.loginPassword, "__CONN_CHANGE__");
                } else {
                    request2.sendAuthStep(1003, mc.loginUser, mc.loginPassword, mc.lastMessage);
                }

                int sentLen2 = this.send(request2);
                if (sentLen2 <= 0) {
                    throw new ProtocolException("send length = " + sentLen2, request2.messageId);
                }

                // The login reply must be an authentication packet at step 4.
                BinaryReader response2 = this.channel.readPacket();
                if (response2 != null && response2.count != 0) {
                    boolean parsed2 = response2.readRecord(false);
                    if (!parsed2) {
                        throw new ProtocolException("cannot parse protocol type", request2.messageId);
                    }

                    if (response2.kind != 1) {
                        throw new ProtocolException("protocol type is not PRTC_AUTHENTICATION, received value = " + ProtocolMappers.packetTypeName(response2.kind), request2.messageId);
                    }

                    int value2 = response2.buffer.getInt();
                    int authStep2 = ProtocolMappers.lookupCode6(value2);
                    if (authStep2 != 4) {
                        throw new ProtocolException("auth type is not AUTH_LOGIN_RESULT, received value = " + ProtocolMappers.authStepName(authStep2), request2.messageId);
                    }

                    // Reply layout after the step: one ignored int, a result int mapped through
                    // lookupCode11Next, then the message string.
                    response2.skipInt();
                    value2 = response2.buffer.getInt();
                    value2 = ProtocolMappers.lookupCode11Next(value2);
                    String message = response2.readString();
                    // Result 2 is success: the code list is read, a keep-alive is sent, and
                    // status 2 is reported with the message.
                    if (value2 == 2) {
                        this.manager.readCodeList(response2);
                        RequestWriter request3 = new RequestWriter();
                        // A keep-alive is sent right after a successful login; if that send fails,
                        // the catch below reports a failure instead of success.
                        request3.sendKeepAlive();
                        int sentLen3 = this.send(request3);
                        if (sentLen3 <= 0) {
                            throw new ProtocolException("send length = " + sentLen3, request3.messageId);
                        }

                        this.sessionResult = 2;
                        this.manager.notifyStatus(this.sessionResult, value2, message, null);
                    } else {
                        // Status 14 marks a refused login.
                        this.setStatus(14);
                        if (value2 == 10) {
                            // With an empty message the stored status falls back to 'A' (char 65).
                            // It is stored under a fixed key prefix joined with the login user.
                            char status = message.length() > 0 ? message.charAt(0) : 65;
                            String user = this.manager.loginUser;
                            AppLog.store("5IA02AQPSAA0B7L7A0FYL3A0FYB7L6B4A5A0_" + user, String.valueOf(status), true);
                        } else if (message.length() > 0) {
                            value2 = 11;
                        }

                        // sessionResult is left as it was. State is not 4, so the read loop still
                        // runs after a refused login.
                        this.manager.notifyStatus(this.sessionResult, value2, message, null);
                    }
                } else {
                    throw new ProtocolException("no response", request2.messageId);
                }
            } catch (Exception error) {
                AppLog.v(this, (Throwable) error);
                this.lastError = error;
                if (error instanceof SSLException) {
                    this.setStatus(20);
                } else {
                    this.setStatus(21);
                    code = 9;
                }

                this.phase = 4;
                this.manager.notifyStatus(this.sessionResult, code, this.statusMessage(), (Throwable) error);
            }

            this.beginSession();

            if (!this.closed && this.phase != 4) {
                this.phase = 3;

                // Ends only when closed is set; null packets are ignored.
                while (!this.closed) {
                    BinaryReader response3 = this.channel.readPacket();
                    if (response3 != null) {
                        this.dispatch(response3);
                    }
                }
            }

            this.phase = 4;
        } catch (Exception error) {
            if (!this.closed) {
                AppLog.v(this, (Throwable) error);
                this.lastError = error;
            }

        } finally {
            // The returned text is discarded; only the call itself happens here.
            this.statusMessage();
            if (this.channel != null) {
                this.channel.close();
            }

            this.channel = null;
            this.phase = 5;
            this.manager = null;
            if (this.closed){
                this.notifyClosed(null);
            } else {
            this.notifyClosed(this.lastError);
            }

            this.setStatus(3);
            TrafficStats.clearThreadStatsTag();
        }
            // Ends the default branch after the whole login path, including its teardown, has
            // finished.
            break;
}
    }
}
