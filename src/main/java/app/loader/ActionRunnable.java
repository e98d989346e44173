package app.loader;

import com.brilaria.ui.JoinActivity;

import app.connection.ConnectionManager;
import app.trade.adapter.DialogDismissHandler;

import java.io.Serializable;

/**
 * 실행기에서 도는 작업.
 * kind 0: AssetLoader의 콜백에 이벤트를 전달한다.
 * 그 외: JoinActivity에 오류 다이얼로그를 띄운다.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;          // 0=AssetLoader 이벤트, 그 외=JoinActivity 오류 표시
    public final Object owner;      // AssetLoader 또는 JoinActivity
    public final int type;          // callback type 또는 error code
    public final Object data;       // Serializable 또는 String

    /**
     * kind selects the branch in run(). Kind 0 needs an AssetLoader owner. Any other kind needs a
     * JoinActivity owner with String data.
     */
    public ActionRunnable(Object owner, int type, Serializable data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.type = type;
        this.data = data;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                LoaderCallback cb = ((AssetLoader) owner).callback;
                cb.onEvent(type, data);
                break;
            }
            default: {
                JoinActivity act = (JoinActivity) owner;
                // The activity stops listening for server events and the progress dialog is
                // dismissed before any alert is shown.
                ConnectionManager.getInstance().removeListener(act);
                act.dismissProgressDialog();
                String err = (String) data;
                // Only type 9 gets a dismiss handler and its own title. Other codes show a plain
                // alert. Either way, cancelTask(3) runs afterwards.
                if (type == 9) {
                    act.showAlertDialog(
                            act.getString(2131886500),
                            err).setOnDismissListener(new DialogDismissHandler(act, 0));
                } else {
                    act.showAlertDialog(act.getString(2131886255), err);
                }
                ConnectionManager.getInstance().cancelTask(3);
                break;
            }
        }
    }
}
