/*
 * Keeps one shared SessionManager that starts a mode-0 ConnectTask for login and forwards its
 * outcome, through notifyResult, to the ResultListener given to login. As the task's
 * ConnectionListener it handles timeouts, closure and incoming packets. Kind-2 packets are decoded
 * in dispatch and handed to the subscribers stored in listenersByType under OrderReplyListener or
 * OrderListener. onTimeout and onClosed act only for the task held in connection, and disconnect
 * clears that task along with the result listener, so a later login starts a new one.
 */
package app.session;

import android.os.Handler;
import android.os.Message;
import app.code.CodeTable;
import app.common.AppLog;
import app.config.ServerConfig;
import app.connection.ActivityHolder;
import app.connection.BaseConnection;
import app.connection.ConnectionListener;
import app.core.EnumFromIntException;
import app.error.ProtocolMappers;
import app.io.BinaryReader;
import app.market.OrderListener;
import app.net.AppUtils;
import app.reply.OrderReply;
import app.task.LoginTask;
import app.ui.ShowErrorRunnable;
import com.brilaria.ui.MainActivity;
import handlers.SessionListener;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;

// singleton that owns the login connection and routes its messages to listeners
public final class SessionManager implements ConnectionListener,
    Handler.Callback {
    /**
     * The task currently logging in, or null; onTimeout and onClosed compare against it by
     * identity, so events from a replaced task are ignored.
     */
    public volatile ConnectTask connection = null;
    /**
     * Receives login outcomes through notifyResult; login sets it and disconnect clears it.
     */
    public volatile ResultListener listener = null;
    /**
     * Read by ConnectTask.authenticate on its own thread when it sends credentials, so it must be
     * set before the task starts.
     */
    public String loginId;
    public String loginPassword;
    /**
     * Cast to MainActivity in onClosed to show the closing error.
     */
    public volatile ActivityHolder activity = null;
    public volatile static SessionManager instance = null;
    /**
     * Maps a listener interface Class to the ListenerList of its subscribers; lookups synchronize
     * on this map.
     */
    public final HashMap listenersByType = new HashMap();

    public SessionManager() {
        new ArrayList();
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Reads one int and uses it as an index into CodeTable.values(3). Out-of-range values throw
     * with that index. The selected value becomes marketDataMode, and the value 3 also clears
     * modeFlag; any other value leaves modeFlag unchanged.
     */
    public static void parseMode(BinaryReader reader)
        throws EnumFromIntException {
        int index = reader.buffer.getInt();
        if (index < 0 || index >= CodeTable.values(3).length) {
            throw new EnumFromIntException(ProtocolMappers.concatInt("calculated index = ", index), index);
        } else {
            int mode = CodeTable.values(3)[index];
            ServerConfig.marketDataMode = mode;
            if (mode == 3) {
                ServerConfig.modeFlag = false;
            }

        }
    }

    @Override
    public final void onTimeout(BaseConnection conn) {
        // Events from any task other than the current connection are ignored.
        if (this.connection != conn) {
            return;
        } else {
            BaseConnection current = this.connection;
            current.timedOut = true;
            current.setStatus(9);
        }
    }

    @Override
    public final void onClosed(BaseConnection conn, Exception error) {
        if (error != null) {
            AppLog.v(this, error);
        }

        // Clearing connection only on a match keeps a newer task in place when an older one
        // closes.
        if (this.connection == conn) {
            this.connection = null;
        }

        try {
            if (this.activity != null) {
                MainActivity mainActivity = (MainActivity) this.activity;
                // The error is posted to the UI thread with code 3, and only while the activity is
                // not paused; any failure doing so is logged.
                if (!mainActivity.isPaused) {
                    mainActivity.runOnUiThread(
                        new ShowErrorRunnable(mainActivity, 3, error));
                }
            }
        } catch (Exception ex) {
            AppLog.v(this, ex);
        }

    }

    @Override
    public final void onPacket(BinaryReader reader) {
        try {
            // Only kind 2 is passed on, and every exception is logged and swallowed, so none
            // leaves onPacket.
            if (reader.readRecord(false)) {
                if (reader.kind == 2) {
                    this.dispatch(reader);
                }
            }
        } catch (Exception ex) {
            AppLog.v(this, ex);
        }

    }

    public final void dispatch(BinaryReader reader)
        throws EnumFromIntException {
        // The first int selects the message type through lookupCode9; types other than 1 and 8 are
        // ignored.
        int type = ProtocolMappers.lookupCode9(reader.buffer.getInt());
        ByteBuffer buffer = reader.buffer;
        switch (type) {
            case 1:
                int rawCode = buffer.getInt();
                // Codes start at 1001: a raw 1001 gives index 0, while a raw 1000 gives index -1
                // and throws with the raw code attached.
                int index = rawCode - 1001;
                if (index < 0 || index >= CodeTable.values(8).length) {
                    throw new EnumFromIntException(ProtocolMappers.concatInt("calculated index = ", index), rawCode);
                }

                int code = CodeTable.values(8)[index];
                break;

            case 8:
                // Category 5 is parsed as an OrderReply and passed on only if read succeeds; every
                // other category goes unparsed to OrderListener subscribers.
                int category = ProtocolMappers.lookupCode6Shifted(buffer.getInt());
                switch (category) {
                    case 5:
                        OrderReply reply = new OrderReply();
                        if (reply.read(reader)) {
                            dispatchToListeners(OrderReplyListener.class, category, reader, reply);
                        }

                        return;
                    default:
                        dispatchToListeners(OrderListener.class, category, reader, null);
                        return;
                }

            default:
        }

    }

    /**
     * The exception argument is not forwarded, and an exception from the listener is logged so it
     * does not reach the connection thread.
     */
    public final void notifyResult(int sessionResult, int appResult,
     String message,
                              Exception ex) {
        try {
            if (this.listener != null) {
                this.listener.onResult(sessionResult, appResult, message);
            }
        } catch (Exception ex1) {
            AppLog.v(this, ex1);
        }

    }

    /**
     * The map lock is held only for the lookup, and iteration runs outside it. Each subscriber is
     * cast to OrderListener, so every registered entry must implement it. The buffer is reset
     * after each subscriber, so all of them read from the same start: a position of 12 read up to
     * 40 goes back to 12.
     */
    public final void dispatchToListeners(Class listenerType, int category,
                                     BinaryReader reader, OrderReply reply) {
        AbstractCollection collection;
        synchronized (this.listenersByType) {
            collection = (ListenerList) this.listenersByType.get(listenerType);
        }

        if (collection != null && collection.size() > 0) {
            // every listener reads from the same start position
            int position = reader.buffer.position();
            for (SessionListener subscriber : (AbstractCollection<SessionListener>) collection) {
                ((OrderListener) subscriber).onOrderMessage(category, reader);
                ((Buffer) reader.buffer).position(position);
            }
        }
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what != -1) {
            throw null;
        } else {
            return true;
        }
    }

    /**
     * If a connection exists, it is dropped with reason 5 and the same login is retried through a
     * LoginTask posted with a 2000 delay. Otherwise the listener and credentials are stored before
     * the task starts, because authenticate reads them on its own thread.
     */
    public final void login(ResultListener listener,
                            String loginId,
                            String password) {
        if (this.connection != null) {
            this.disconnect(5);
            AppUtils.postDelayed(new LoginTask(this,
                listener, loginId, password, 1), 2000L);

        } else {
            this.listener = listener;
            this.loginId = loginId;
            this.loginPassword = password;
            ConnectTask task = new ConnectTask(0);
            task.listener = null;
            // connection is assigned before the thread starts, so timeout and close events from
            // this task match it.
            this.connection = task;
            this.connection.startAuthSession(this);
        }
    }
    /**
     * Clearing listener first means later notifyResult calls from the old task reach no one; the
     * old task gets reason as its status.
     */
    public final void disconnect(int reason) {
        this.listener = null;
        this.activity = null;
        if (this.connection != null) {
            this.connection.setStatus(reason);
        }
        this.connection = null;
    }
}
