/*
 * Shows a notice with its title, date and time and a body rendered as HTML, and can require the
 * user to confirm reading it before it can be closed. newInstance attaches the notice, and
 * onCreateView fills the views and decides mustRead. onViewCreated turns cancelling off or on to
 * match. onClick clears the requirement, records it and sends a message through ConnectionManager.
 */
package app.options;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.connection.ClientConstants;
import app.connection.ConnectionManager;
import app.common.AppLog;
import app.net.BaseDialogFragment;
import app.model.Notice;
import app.text.HtmlText;

import java.util.Objects;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    public Notice notice;
    public Button readButton;
    public Button closeButton;
    /**
     * True while a notice of type 2 or 3 has not been read; the close button and cancelling stay
     * off until the read button is tapped.
     */
    public boolean mustRead;

    public static NoticeDialog newInstance(Notice notice) {
        // Returns null unless it is given a notice with a header and a non-empty title.
        if (notice != null && notice.header != null && notice.title.length() != 0) {
            NoticeDialog dialog = new NoticeDialog();

            dialog.notice = notice;
            return dialog;
        }
        return null;
    }

    /**
     * コンストラクター
     */
    public NoticeDialog() {
        super();
        this.mustRead = false;
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
        View view = i.inflate(2131492917, c);
        this.readButton = (Button)view.findViewById(2131296399);
        this.closeButton = (Button)view.findViewById(2131296370);
        this.readButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        String title = this.notice.title;
        TextView titleView = (TextView)view.findViewById(2131297099);
        titleView.setText(title);
        String time = this.notice.date + " " + this.notice.time;
        TextView timeView = (TextView)view.findViewById(2131297004);
        timeView.setText(time);
        String text = this.notice.text;
        text = text.trim();
        TextView textView = (TextView)view.findViewById(2131297071);
        Spanned spanned = null;
        try {
            String html = text;
            // Text that already looks like HTML is passed through unchanged. Plain text has each
            // CRLF turned into a line break and is wrapped in a paragraph, so A, CRLF, B becomes
            // <P>A<br />B</P>.
            if (text.contains("<!DOCTYPE") || text.contains("<HTML>") || text.contains("<html>")
                || text.contains("</p>") || text.contains("</P>")) {
            }
            else {
                html = text.replaceAll("\r\n", "<br />");
                html = "<P>" + html + "</P>";
            }
            spanned = HtmlText.fromHtml(html, 0);
            Objects.toString(spanned);
        }
        catch (Exception e) {
        }
        // If HTML parsing throws, spanned stays null and the trimmed raw text is shown instead.
        if (spanned != null) {
            textView.setText(spanned);
        }
        else {
            textView.setText(text);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        this.mustRead = false;
        int type = this.notice.type;
        // Only types 2 and 3 can require reading, and only when ClientConstants reports the id as
        // not yet read.
        if ((type == 2 || type == 3)) {
            if (!ClientConstants.hasReadNotice(this.notice.id)) {
                this.mustRead = true;
            }
        }
        // A notice that must be read starts with close disabled; otherwise the read button is
        // removed and only close remains.
        if (this.mustRead) {
            this.closeButton.setEnabled(false);
        }
        else {
            this.readButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = this.getDialog();
        Window w;

        if (d != null) {
            w = d.getWindow();
            if (w != null) {
                DisplayMetrics m = getResources().getDisplayMetrics();
                // The width is 90 percent of the screen, truncated, so a screen 1080 pixels wide
                // gives 972.
                w.setLayout((int)(m.widthPixels * 0.9),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        Dialog d = this.getDialog();
        if (d != null) {
            Window w;

            // While reading is required, both the fragment and its dialog are made non-cancelable
            // and touches outside are ignored.
            if (this.mustRead) {
                this.setCancelable(false);
                if (d != null) {
                    d.setCancelable(false);
                }
                d.setCancelable(false);
                d.setCanceledOnTouchOutside(false);
            }
            else {
                this.setCancelable(true);
                if (d != null) {
                    d.setCancelable(true);
                }
                d.setCancelable(true);
                d.setCanceledOnTouchOutside(true);
            }
            w = d.getWindow();
            if (w != null) {
                w.setBackgroundDrawableResource(2131230916);
            }
        }
    }

    //***** OnClickListener

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Reading unlocks the dialog: close is enabled and back cancels it again. Then a
        // MustReadNoticeId flag for this id is saved, and a message built from a string resource
        // with the id is sent.
        if (viewId == 2131296399) {
            this.mustRead = false;
            this.readButton.setEnabled(false);
            this.closeButton.setEnabled(true);
            this.setCancelable(true);
            Dialog d = this.getDialog();
            if (d != null) {
                d.setCancelable(true);
            }
            AppLog.saveFlag("MustReadNoticeId_" + this.notice.id, true);
            ConnectionManager m = ConnectionManager.getInstance();
            m.sendNotice(this.getString(2131886112, this.notice.id));
        }
        else if (viewId == 2131296370) {
            // While reading is still required, the close tap is ignored as a second guard besides
            // the disabled button.
            if (this.mustRead) {
                return;
            }
            dispatchDismiss(true);
            dismiss();
        }
    }

    //***** BaseDialogFragment

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
    }
}
