package app.connection;

import android.os.Handler;

import app.common.AppLog;
import app.dispatch.MessageDispatcher;
import app.io.BinaryReader;
import app.io.RequestWriter;
import app.net.CallbackHandlerThread;

import java.nio.Buffer;
import java.util.ArrayList;

/**
 * One socket connection run by a subclass on its own thread: handshake, then a read loop. A
 * second thread (MessageDispatcher type 1) writes requests once the read loop runs and fires the
 * handshake watchdog (message 100).
 */
public abstract class BaseConnection {
    public String host;
    public int port;
    public ProtocolSession channel;
    /** ConnectionListeners told of packets, the watchdog and the end. */
    public final ArrayList listeners = new ArrayList();
    public CallbackHandlerThread thread;
    private volatile Handler handler;

    /** 2 once logged in; 15 when the server did not complete the program check. */
    public volatile int sessionResult;
    /** Last status set: 14 refused, 20 SSL error, 21 other error, otherwise a stop reason. */
    public volatile int status;
    public volatile Exception lastError;
    /** 3 while the read loop runs, 4 when failed or leaving, 5 when torn down. */
    public volatile int phase;
    /** A stop was requested. */
    public volatile boolean closed;
    public volatile boolean timedOut;
    public volatile boolean aborted;
    public volatile boolean failed;

    /** Clears the state of an earlier run before the thread starts. */
    public void prepare() {
        this.sessionResult = 0;
        this.status = 0;
        this.lastError = null;
        this.phase = 0;
        this.closed = false;
        this.timedOut = false;
        this.aborted = false;
        this.failed = false;
    }

    private synchronized Handler handler() {
        if (this.thread == null) {
            this.thread = new CallbackHandlerThread(new MessageDispatcher(1, this), "connection " + this.port);
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper(), this.thread.callback);
        }
        return this.handler;
    }

    /** Starts the handshake watchdog: after ms the listeners get onTimeout. */
    public void startTimeout(long ms) {
        Handler h = handler();
        h.removeMessages(100);
        h.sendEmptyMessageDelayed(100, ms);
    }

    /** Ends the handshake: the watchdog is cancelled and the writer thread is ready. */
    public void beginSession() {
        handler().removeMessages(100);
    }

    /**
     * During the handshake the request is written on the calling thread; once the read loop runs
     * it is handed to the writer thread. Returns the frame size, or -1 when it could not be sent.
     */
    public int send(RequestWriter request) {
        try {
            if (this.phase == 3) {
                handler().obtainMessage(0, request).sendToTarget();
            } else {
                write(request);
            }
            return request.buffer.limit();
        } catch (Exception e) {
            AppLog.v(this, e);
            return -1;
        }
    }

    public void write(RequestWriter request) throws Exception {
        ProtocolSession session = this.channel;
        if (session == null) {
            throw new IllegalStateException("not connected");
        }
        session.write(request.buffer.array(), request.buffer.limit());
    }

    /**
     * Records a status. 14, 20 and 21 describe the handshake's outcome; any other code asks the
     * connection to stop, and closing the socket ends the blocked read. A stop asked for during
     * the handshake, other than by the watchdog, marks it aborted.
     */
    public void setStatus(int code) {
        this.status = code;
        if (code == 14 || code == 20 || code == 21) {
            return;
        }
        if (!this.closed && this.phase < 3 && code != 3 && code != 9) {
            this.aborted = true;
        }
        this.closed = true;
        ProtocolSession session = this.channel;
        if (session != null) {
            session.close();
        }
    }

    /** Cancels the watchdog and returns the text shown for the last error ("" when none). */
    public String statusMessage() {
        Handler h = this.handler;
        if (h != null) {
            h.removeMessages(100);
        }
        Exception error = this.lastError;
        if (error == null || error.getMessage() == null) {
            return "";
        }
        return error.getMessage();
    }

    /** Hands one frame to every listener, each from the frame's start. */
    public void dispatch(BinaryReader reader) {
        int start = reader.buffer.position();
        for (Object listener : new ArrayList(this.listeners)) {
            ((Buffer) reader.buffer).position(start);
            ((ConnectionListener) listener).onPacket(reader);
        }
    }

    /** Stops the writer thread and tells the listeners that the connection has ended. */
    public void notifyClosed(Exception error) {
        Handler h = this.handler;
        if (h != null) {
            h.removeMessages(100);
            h.sendEmptyMessage(-1);
        }
        for (Object listener : new ArrayList(this.listeners)) {
            try {
                ((ConnectionListener) listener).onClosed(this, error);
            } catch (Exception e) {
                AppLog.v(this, e);
            }
        }
    }
}
