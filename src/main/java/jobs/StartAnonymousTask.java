/*
 * Runnable whose run calls owner.startAnonymous with the stored listener, so the start can be
 * posted to a handler or executor. The kind and flag values are only kept in fields; run reads
 * neither of them.
 */
package jobs;

import app.connection.ConnectionManager;
import app.connection.StatusListener;

/**
 * Retries ConnectionManager.startAnonymous after the earlier connection was stopped.
 */
public final class StartAnonymousTask implements Runnable {
    public final ConnectionManager owner;
    public final StatusListener listener;
    public final int kind;
    public final boolean flag;

    public StartAnonymousTask(ConnectionManager owner, StatusListener listener, int kind, boolean flag) {
        this.owner = owner;
        this.listener = listener;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.owner.startAnonymous(this.listener);
    }
}
