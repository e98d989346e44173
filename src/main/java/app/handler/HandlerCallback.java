package app.handler;

import android.os.Handler;
import android.os.Message;

/**
 * Callback of the chart page's main-looper handler. The page only posts Runnables on it, so no
 * message is handled here.
 */
public final class HandlerCallback implements Handler.Callback {
    public final int kind;

    public HandlerCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
