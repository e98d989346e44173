/*
 * Holds the six views of one price-ladder row, attaches a RowClickListener to its card, and sizes
 * the columns from widths cached on the parent adapter.
 */
package app.chart;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.listener.RowClickListener;
import com.brilaria.R;

import app.list.BaseViewHolder;

public final class QuoteRowHolder extends BaseViewHolder {
    public final ImageView upIcon, downIcon;
    public final TextView codeText, stateText, volumeText, amountText;
    public final QuoteRowAdapter parentAdapter;

    public QuoteRowHolder(QuoteRowAdapter adapter, View itemView) {
        super(itemView);
        parentAdapter = adapter;
        RowClickListener listener = new RowClickListener(5, this);
        // The widths are computed only while totalWidth is 0. For example, a 1080-pixel screen
        // gives 667, then content 412 split into 206 and 206, and a right card of 255. If content
        // rounds to 0, the next holder computes them again.
        if (adapter.totalWidth == 0) {
            int screenWidth = (int) (adapter.host.getResources().getDisplayMetrics().widthPixels * 0.618F);
            int contentWidth = (int) (screenWidth * 0.618F);
            adapter.totalWidth = contentWidth;
            adapter.halfWidth = contentWidth / 2;
            adapter.remainderWidth = contentWidth - adapter.halfWidth;
            adapter.rightWidth = screenWidth - contentWidth;
        }
        upIcon = itemView.findViewById(R.id.imgUp);
        downIcon = itemView.findViewById(R.id.imgDown);
        codeText = itemView.findViewById(R.id.txtRowCode);
        stateText = itemView.findViewById(R.id.txtRowTrade);
        volumeText = itemView.findViewById(R.id.txtRowVolume);
        amountText = itemView.findViewById(R.id.txtRowAmount);
        ConstraintLayout card = itemView.findViewById(R.id.body);
        card.setOnClickListener(listener);
        LinearLayout content = itemView.findViewById(R.id.information);
        // -1 is MATCH_PARENT for height; because the widths come from the shared fields, every
        // row's columns line up.
        content.setLayoutParams(new LinearLayout.LayoutParams(adapter.totalWidth, -1));
        volumeText.setLayoutParams(new LinearLayout.LayoutParams(adapter.halfWidth, -1));
        amountText.setLayoutParams(new LinearLayout.LayoutParams(adapter.remainderWidth, -1));
        card.setLayoutParams(new LinearLayout.LayoutParams(adapter.rightWidth, -1));
    }
}
