/*
 * Merges open positions and unfilled outstanding orders from ConnectionManager's shared
 * collections into one LinkedList that ProfitListAdapter displays. It also sends single or bulk
 * cancel and liquidation requests. reloadPositions copies api.itemList first and records its size
 * in openCount, then appends orders, so rows below openCount come from itemList. Per-row actions
 * return through MessageDialog tags that carry the row index. Bulk buttons act at once or ask
 * first, depending on an AppLog flag.
 */
package app.chart;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.AppUtils;
import app.net.BaseDialogFragment;
import app.net.DialogDismissListener;
import app.connection.ConnectionManager;
import app.connection.EventListener;
import app.trade.decor.BottomSpacingDecoration;
import app.options.MessageDialog;
import app.dispatch.MessageDispatcher;
import app.trade.adapter.ProfitListAdapter;
import app.io.RequestWriter;

import com.brilaria.ui.speed.SpeedMainFragment;

import app.common.AppLog;

import trade.order.Position;
import trade.order.OrderOutstanding;
import trade.order.OrderOutstandingList;
import trade.order.PriceRange;
import trade.order.TypedMessage;

import app.market.OrderListener;

import java.util.Iterator;
import java.util.LinkedList;

public final class PositionListFragment extends BaseChartFragment implements EventListener, View.OnClickListener, DialogDismissListener {
    public ProfitListAdapter adapter;
    public Drawable liquidateIcon;
    public Drawable cancelIcon;
    public Button liquidateAllButton;
    public Button cancelAllButton;

    /**
     * Holds both kinds of rows, told apart by TypedMessage.type: 1 is cast to Position and 2 to
     * OrderOutstanding. As a LinkedList, get(index) walks the list.
     */
    public final LinkedList items = new LinkedList();
    /**
     * Number of rows copied from api.itemList in the last reload; these occupy indexes 0 to
     * openCount - 1.
     */
    public int openCount = 0;

    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(15, this));

    public PositionListFragment(SpeedMainFragment main) {
        super(main);
    }

    @Override 
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);
        this.liquidateIcon = getDrawableRes(2131230855);
        this.cancelIcon = getDrawableRes(2131230857);
        View root = inflater.inflate(2131492938, container, false);
        this.liquidateAllButton = (Button)root.findViewById(2131296380);
        this.cancelAllButton = (Button)root.findViewById(2131296367);
        this.liquidateAllButton.setOnClickListener(this);
        this.cancelAllButton.setOnClickListener(this);
        RecyclerView recycler = root.findViewById(2131296817);
        LinearLayoutManager lman = new LinearLayoutManager(this.requireContext(), RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(lman);
        recycler.addItemDecoration(new BottomSpacingDecoration(this.requireContext(), 0));
        ProfitListAdapter profitAdapter = new ProfitListAdapter(this);
        this.adapter = profitAdapter;
        recycler.setAdapter(profitAdapter);
        return root;
    }

    @Override 
    public final void onPause() {
        super.onPause();
    }

    @Override 
    public final void onResume() {
        super.onResume();
        ConnectionManager.getInstance().sendNotice(this.getString(2131886117));
        // The list is rebuilt on each resume, after the notice is sent.
        this.reloadPositions();
    }

    @Override 
    public final void onPagePause() {
    }

    @Override 
    public final void deactivate() {
    }

    @Override 
    public final void sendCandleStickResponses() {
    }

    @Override 
    public final void reset() {
    }

    @Override 
    public final void onBookUpdate(OrderListener order) {
    }

    @Override 
    public final void onTrade(OrderListener order) {
    }

    @Override 
    public final void onEvent(Class eventType, Object value1, Object value2) {
    }

    @Override 
    public final void onSessionStart() {
        // Session start and end both post message 21 after 200 ms instead of reloading directly.
        this.handler.sendEmptyMessageDelayed(21, 200L);
    }

    @Override 
    public final void onQuote(PriceRange range) {
    }

    @Override 
    public final void onDialogDismiss(BaseDialogFragment dialog, boolean confirm) {
        if (dialog instanceof MessageDialog) {
            // Only confirmed message dialogs act; the tag picks the action, and the per-row cases
            // use msg.index as the list index.
            if (!confirm) return;
            MessageDialog msg = (MessageDialog) dialog;
            String tag = dialog.getTag();
            if (tag != null) {
                switch (tag) {
                    case "CancelConfirmDialog":
                        this.cancelOrder(msg.index);
                        return;
                    case "LiquidationConfirmDialog":
                        this.liquidateOrder(msg.index);
                        return;
                    case "AllCancelConfirmDialog":
                        this.cancelAll();
                        return;
                    case "AllLiquidationConfirmDialog":
                        this.liquidateAll();
                }
            }
        }
    }

    @Override 
    public final void onOrderUpdate() {
    }

    @Override 
    public final void onSessionEnd() {
        this.handler.sendEmptyMessageDelayed(21, 200L);
    }

    public final void cancelOrder(int index) {
        LinkedList items = this.items;
        // The index and type checks come before the cast, so a stale index or a position row is
        // ignored.
        if (index < 0 || index >= items.size() || ((TypedMessage) items.get(index)).type != 2) return;

        OrderOutstanding order = (OrderOutstanding) items.get(index);

        String logMsg = "개별취소버튼: " + this.getString(2131886176);
        ConnectionManager.getInstance().sendNamedRequest(logMsg, order.symbolInfo.korName, order.priceDisp, 1, String.valueOf(order.volume));
        ConnectionManager manager = ConnectionManager.getInstance();
        // Errors while building or sending the request are logged, not rethrown; the log request
        // above has already been sent by then.
        try {
            RequestWriter writer = new RequestWriter();
            writer.sendCancel(order);
            manager.sendRequest(writer);
        } catch (Exception e) {
            AppLog.logException(manager, e);
        }
    }

    public final void cancelAll() {
        String logMsg = this.getString(2131886164) + ": " + this.getString(2131886175);
        ConnectionManager.getInstance().sendNotice(logMsg);
        ConnectionManager manager = ConnectionManager.getInstance();
        try {
            RequestWriter writer = new RequestWriter();
            // cancelAll passes null where cancelOrder passes a single order.
            writer.sendCancel(null);
            manager.sendRequest(writer);
        } catch (Exception e) {
            AppLog.logException(manager, e);
        }
    }

    public final void liquidateOrder(int index) {
        LinkedList items = this.items;
        // Type 1 rows are Positions. Any other row is ignored.
        if (index < 0 || index >= items.size() || ((TypedMessage) items.get(index)).type != 1) return;

        Position order = (Position) items.get(index);

        String logMsg = "개별청산버튼: " + this.getString(2131886288);
        // Liquidation logs with empty price and quantity strings.
        ConnectionManager.getInstance().sendNamedRequest(logMsg, order.symbolInfo.korName, "", 1, "");
        ConnectionManager manager = ConnectionManager.getInstance();
        try {
            RequestWriter writer = new RequestWriter();
            writer.sendSettlement(order);
            manager.sendRequest(writer);
        } catch (Exception e) {
            AppLog.logException(manager, e);
        }
    }

    public final void liquidateAll() {
        String logMsg = this.getString(2131886164) + ": " + this.getString(2131886286);
        ConnectionManager.getInstance().sendNotice(logMsg);
        ConnectionManager manager = ConnectionManager.getInstance();
        try {
            RequestWriter writer = new RequestWriter();
            // Like cancelAll, the bulk form passes null instead of a position.
            writer.sendSettlement(null);
            manager.sendRequest(writer);
        } catch (Exception e) {
            AppLog.logException(manager, e);
        }
    }

    public final void reloadPositions() {
        ConnectionManager api = ConnectionManager.getInstance();
        LinkedList dest = this.items;
        // Cleared first so each reload replaces the rows rather than appending to them.
        dest.clear();

        int size;
        // Each shared collection is copied while holding its own monitor.
        synchronized (api.itemList) {
            dest.addAll(api.itemList);
            size = api.itemList.size();
        }
        synchronized (api.itemsByKey) {
            Iterator iterator = api.itemsByKey.values().iterator();
            while (iterator.hasNext()) {
                OrderOutstandingList peer = (OrderOutstandingList) iterator.next();
                Iterator it = peer.iterator();
                while (it.hasNext()) {
                    OrderOutstanding order = (OrderOutstanding) it.next();
                    // Orders with nothing left to fill are skipped.
                    if (order.volumeRemain == 0) continue;
                    dest.addLast(order);
                }
            }
        }
        this.openCount = size;
        // Message 1 is posted only after openCount matches the new contents.
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onClick(View v) {
        int vid;
        // Every click disables the tapped button for one second before the id is checked.
        AppUtils.disableFor(v, 1000L);
        switch ((vid = v.getId())) {
            case 2131296367:
            case 2131296380: {
                LinkedList items = this.items;
                // An empty list ignores both bulk buttons.
                if (items.size() == 0) return;
                if (AppLog.isEnabled("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {
                    if (vid == 2131296380) {
                        // Immediate liquidate-all marks each Position among the first openCount
                        // rows disabled, refreshes those rows, then sends the bulk settlement.
                        if (this.openCount <= 0) return;
                        for (int i = 0; i < this.openCount; ++i) {
                            TypedMessage order = (TypedMessage) items.get(i);
                            if (order.type != 1) continue;
                            ((Position) order).enabled = false;
                        }
                        this.adapter.notifyItemRangeChanged(0, this.openCount);
                        this.liquidateAll();
                        return;
                    }
                    // Immediate cancel-all needs at least one order after the positions; e.g.
                    // openCount 3 and 5 rows leaves 2 orders.
                    if (items.size() - this.openCount <= 0) return;
                    this.cancelAll();
                } else {
                    FragmentManager fm = this.getParentFragmentManager();
                    int type = vid == 2131296380 ? 1 : 2;
                    // Positions come first and orders last, so the first row must be type 1 for
                    // liquidation and the last row type 2 for cancel, or no dialog appears.
                    TypedMessage order = (TypedMessage) items.getFirst();
                    if (vid == 2131296367) {
                        order = (TypedMessage) items.getLast();
                    }
                    if (order.type != type) return;
                    String tag = vid == 2131296380 ? "AllLiquidationConfirmDialog" : "AllCancelConfirmDialog";
                    String msg = vid == 2131296380 ? this.getString(2131886140) : this.getString(2131886137);
                    String title = this.getString(2131886264);
                    MessageDialog dialog = MessageDialog.newInstance(msg, title, -1);
                    if (dialog == null) return;
                    dialog.listener = this;
                    // The tag routes the confirmed result to liquidateAll or cancelAll in
                    // onDialogDismiss.
                    dialog.show(fm, tag);
                    return;
                }
            }
        }
    }
}
