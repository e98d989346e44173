/*
 * Background thread whose handler delivers messages to a MessageDispatcher. The handler is created
 * on the new thread once its looper is ready, so it stays null until then.
 */
package app.net;

import android.os.Handler;
import android.os.HandlerThread;

import app.dispatch.MessageDispatcher;

public final class CallbackHandlerThread extends HandlerThread {
    public Handler handler = null;
    public final Handler.Callback callback;

    public CallbackHandlerThread(MessageDispatcher messageDispatcher, String name) {
        super(name);
        callback = messageDispatcher;
    }

    @Override // android.os.HandlerThread
    public final void onLooperPrepared() {
        super.onLooperPrepared();
        handler = new Handler(getLooper(), callback);
    }
}
