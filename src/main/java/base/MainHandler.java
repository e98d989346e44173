package base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.net.AppUtils;
import app.net.ToastMessage;

/**
 * The app's shared Handler on the main looper (AppUtils.handler). AppUtils may create it from a
 * worker thread, so it always binds to the main looper.
 * 102: shows the ToastMessage in obj (type is the Toast duration). A forced one cancels the toast
 * still showing, so it appears at once.
 * 103: re-enables the View in obj that AppUtils.disableFor disabled.
 */
public final class MainHandler extends Handler {
    public final int kind;
    public Toast currentToast = null;

    public MainHandler(int kind) {
        super(Looper.getMainLooper());
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 102: {
                ToastMessage toast = (ToastMessage) msg.obj;
                if (toast.force && currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(AppUtils.appContext, toast.text, toast.type);
                currentToast.show();
                break;
            }
            case 103:
                ((View) msg.obj).setEnabled(true);
                break;
        }
    }
}
