package listeners;

import android.view.View;

import app.chart.OrderItemHolder;
import app.chart.PositionListFragment;
import app.common.AppLog;
import app.options.MessageDialog;

import com.brilaria.R;

import trade.order.TypedMessage;

/**
 * Tap on the action text of a position-list row (kind 7). A position row (type 1) is liquidated,
 * an outstanding order (type 2) is cancelled: at once when order confirmation is switched off,
 * otherwise after the confirmation box that PositionListFragment.onDialogDismiss answers.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final OrderItemHolder holder;

    public ItemClickListener(int kind, OrderItemHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position == -1) {
            return;
        }
        PositionListFragment fragment = (PositionListFragment) holder.adapter.fragment;
        if (position >= fragment.items.size()) {
            return;
        }
        boolean liquidation = ((TypedMessage) fragment.items.get(position)).type == 1;
        if (AppLog.isEnabled("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {
            if (liquidation) {
                fragment.liquidateOrder(position);
            } else {
                fragment.cancelOrder(position);
            }
            return;
        }
        String message = fragment.getString(liquidation ? R.string.confirm_liquidate_order : R.string.confirm_cancel_order);
        MessageDialog dialog = MessageDialog.newInstance(message, fragment.getString(2131886264), -1);
        if (dialog == null) {
            return;
        }
        dialog.index = position;
        dialog.listener = fragment;
        dialog.show(fragment.getParentFragmentManager(), liquidation ? "LiquidationConfirmDialog" : "CancelConfirmDialog");
    }
}
