/*
 * Turns the list screen's noticeItems into recycler rows; the count and each row's data are read
 * from the fragment's live list on every call, so a change to that list shows once the adapter is
 * notified. Rows inflate notice_list_item and keep their two text views in NoticeHolder, and
 * binding fills them and sets the tap handler that hands the notice to showNotice.
 */
package app.trade.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.list.BaseViewHolder;
import app.list.RecyclerAdapterBase;
import app.model.Notice;
import app.options.NoticeDialog;

import com.brilaria.R;
import com.brilaria.ui.NoticeListFragment;

/**
 * Rows of the notice list (NoticeListFragment.noticeItems): title and time of each notice. A tap
 * opens the notice in a NoticeDialog whose listener is the list screen.
 */
public final class NoticeAdapter extends RecyclerAdapterBase {
    public final NoticeListFragment fragment;

    public NoticeAdapter(NoticeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Reads the fragment's list directly, with no copy, so the count is whatever the list
        // holds at this moment.
        return fragment.noticeItems.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_list_item, parent, false);
        return new NoticeHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        NoticeHolder row = (NoticeHolder) holder;
        // The list is read untyped, so each item is cast; an item that is not a Notice throws
        // ClassCastException here.
        Notice notice = (Notice) fragment.noticeItems.get(position);
        row.titleView.setText(notice.title);
        row.dateView.setText(notice.header);
        // The listener is replaced on each bind, so a recycled row opens the notice it shows now,
        // not the one it held before.
        row.itemView.setOnClickListener(view -> showNotice(notice));
    }

    public final void showNotice(Notice notice) {
        NoticeDialog dialog = NoticeDialog.newInstance(notice);
        // Nothing is shown when newInstance gives null or the fragment is no longer attached,
        // since getParentFragmentManager needs an attached fragment.
        if (dialog == null || !fragment.isAdded()) {
            return;
        }
        dialog.listener = fragment;
        dialog.show(fragment.getParentFragmentManager(), "NoticeDialogFragment");
    }

    public static final class NoticeHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TextView dateView;

        public NoticeHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.noticeTitle);
            dateView = view.findViewById(R.id.noticeDate);
        }
    }
}
