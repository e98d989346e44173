/*
 * Shows a paged list of price rows from the shared ScheduleTimeline and sends an order for
 * ClientConstants.currentCode. The user picks a row, sets a quantity and chooses market or limit
 * pricing. Chart callbacks mostly post numbered messages to a main-looper Handler whose
 * MessageDispatcher(14, this) does the view work, and deactivate removes every code this class
 * posts. selectedIndex indexes orderData.entries directly, while scroll targets are converted to
 * list positions by subtracting windowStart. Dialog results (code list, option picker, quantity
 * pad, order confirmation) return through onDialogDismiss, which switches contracts, sets the
 * quantity or submits the order.
 */
package app.chart;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.code.CodeEntry;
import app.code.DerivativeCode;
import app.code.StockCode;
import app.net.AppUtils;
import app.net.BaseDialogFragment;
import app.net.DialogDismissListener;
import app.connection.ClientConstants;
import app.connection.ConnectionManager;
import app.trade.decor.BottomSpacingDecoration;
import app.options.CodeListDialog;
import app.options.CounterDialog;
import app.options.MessageDialog;
import app.options.OptionSelectFragment;
import app.dispatch.MessageDispatcher;
import app.error.ProtocolMappers;
import app.timeline.CacheEntry;
import app.timeline.ScheduleTimeline;

import com.brilaria.R;
import com.brilaria.ui.speed.SpeedMainFragment;

import app.common.AppLog;

import recycler.PagingScrollListener;
import recycler.ScrollAction;

import paging.PagingLayoutManager;

import trade.order.PriceRange;

import app.market.OrderListener;

import java.util.ArrayList;

public final class OrderEntryFragment
        extends BaseChartFragment
        implements View.OnClickListener,
                DialogDismissListener,
                CompoundButton.OnCheckedChangeListener {

    /**
     * Process-wide singleton shared with other code; this class reads entries, currentIndex,
     * prevIndex, playState, loaded and minVisible but never assigns them.
     */
    public final ScheduleTimeline orderData = ScheduleTimeline.getInstance();

    public RecyclerView orderList;
    public PagingLayoutManager layoutManager;
    public QuoteRowAdapter adapter;
    public AppCompatCheckBox followCheckBox;
    public AppCompatCheckBox marketCheckBox;
    public Button codeButton;
    public ImageButton optionButton;
    public TextView askQuantityText;
    public TextView bidQuantityText;
    public TextView quantityText;
    public TextView selectedOrderText;

    public int colorRise;
    public int colorDrop;
    public int colorCurrent;
    public int colorPending;
    public int colorFall;
    public int colorLimitUp;
    public int colorLimitDown;
    public int colorText;
    public Drawable emptyBackground;

    /**
     * Starts at 1 until an action button sets it to 2 or 3; submitOrder passes it unchanged to
     * both sendNamedRequest and sendOrder.
     */
    public int orderType = 1;
    /**
     * -1 means no row is selected; any other value must be a valid index into orderData.entries,
     * and updateSelection resets it to -1 when it is not.
     */
    public int selectedIndex = -1;
    /**
     * Timeline index that scrollToSelected treats as list position 0; its target index minus this
     * value is the position handed to scrollToPosition.
     */
    public int windowStart = 0;
    /**
     * Its size is taken as the number of rows currently loaded; onPagePause and a forced scroll
     * clear it before posting message 1.
     */
    public final ArrayList visibleItems = new ArrayList();

    /**
     * Bound to the main looper, so dispatched messages run on the UI thread whichever thread posts
     * them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(14, this));

    public OrderEntryFragment(SpeedMainFragment mainFrag) {
        super(mainFrag);
    }

    @Override 
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        super.onCreateView(inflater, parent, state);
        this.colorPending = this.getColorRes(2131099718);
        this.colorCurrent = this.getColorRes(2131099717);
        this.colorRise = this.getColorRes(2131099721);
        this.colorDrop = this.getColorRes(2131099719);
        this.colorLimitUp = this.getColorRes(2131099720);
        this.colorLimitDown = this.getColorRes(2131099722);
        this.colorFall = this.getColorRes(2131099716);
        this.colorText = this.getColorRes(2131099786);
        this.getColorRes(2131100485);
        this.getColorRes(2131100484);
        this.emptyBackground = this.getDrawableRes(2131230967);
        View root = inflater.inflate(2131492937, parent, false);
        
        // Twelve view ids share this fragment as click listener, and onClick branches on the id;
        // 2131297001 is the quantity text itself, so tapping it opens the number pad.
        int[] btnIds = new int[]{
            2131296599, 2131296405, 2131296406,
            2131296379, 2131296397, 2131296398,
            2131296376, 2131296377, 2131297001, 2131296428,
            2131296366, 2131296407
        };

        for (int i = 0; i < btnIds.length; i++) {
            root.findViewById(btnIds[i]).setOnClickListener(this);
        }

        // getValue with resolveRefs true reads a float dimension that is treated as a fraction of
        // screen width; if it held 0.4 on a 1080 px screen, the first column gets 432 px and the
        // constraint layout 648 px.
        TypedValue outValue = new TypedValue();
        getResources().getValue(2131165991, outValue, true);
        float orderWidth = outValue.getFloat();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The cast truncates, but the second width is computed as the remainder, so the two widths
        // always add up to screenWidth; the -1 heights are MATCH_PARENT.
        int orderWeight = (int)(((float)screenWidth) * orderWidth);
        
        ((LinearLayout)root.findViewById(2131296614)).setLayoutParams(
            new LinearLayout.LayoutParams(orderWeight, -1));
        ((ConstraintLayout)root.findViewById(2131296443)).setLayoutParams(
            new LinearLayout.LayoutParams(screenWidth - orderWeight, -1));
        
        this.followCheckBox = (AppCompatCheckBox)root.findViewById(2131296426);
        // Checked before the listener is attached, so this initial setChecked does not trigger
        // onCheckedChanged and a forced scroll during view creation.
        this.followCheckBox.setChecked(true);
        this.followCheckBox.setOnCheckedChangeListener(this);
        
        this.codeButton = (Button)root.findViewById(2131296405);
        this.optionButton = (ImageButton)root.findViewById(2131296406);
        
        this.bidQuantityText = (TextView)root.findViewById(2131297070);
        this.askQuantityText = (TextView)root.findViewById(2131297069);
        this.quantityText = (TextView)root.findViewById(2131297001);
        this.selectedOrderText = (TextView)root.findViewById(2131297075);
        this.marketCheckBox = (AppCompatCheckBox)root.findViewById(2131296428);
        
        BaseChartFragment.configureRecycler(this.orderList = (RecyclerView)root.findViewById(2131296816));
        this.requireContext();
        
        // The layout manager and scroll listener both receive this fragment, so paging callbacks
        // can reach its fields.
        this.layoutManager = new PagingLayoutManager(1, this);
        
        this.orderList.setLayoutManager(this.layoutManager);
        this.orderList.addItemDecoration(new BottomSpacingDecoration(this.requireContext(), 0));
        this.orderList.addOnScrollListener(new PagingScrollListener(2, this));
        
        this.adapter = new QuoteRowAdapter(this);
        this.orderList.setAdapter(this.adapter);
        return root;
    }

    @Override 
    public final void onPause() {
        super.onPause();
    }

    @Override 
    public final void onResume() {
        super.onResume();
        // Each resume sends a notice, refreshes the code button through reset, then posts message
        // 11 after 100 ms.
        ConnectionManager.getInstance().sendNotice(this.getString(2131886116));
        this.reset();
        this.handler.sendEmptyMessageDelayed(11, 100L);
    }

    @Override 
    public final void onPagePause() {
        RecyclerView list = this.orderList;
        // onPagePause can run before onCreateView has built the list; in that case it does
        // nothing.
        if (list == null) return;
        BaseChartFragment.configureRecycler(list);
        this.visibleItems.clear();
        this.handler.sendEmptyMessageDelayed(1, 200L);
        // Selection is dropped because rows are reloaded; updateSelection then clears the
        // selected-price text.
        this.selectedIndex = -1;
        this.updateSelection();
    }

    @Override 
    public final void deactivate() {
        // Clears every message code this class posts (1, 11, 12, 13), so no queued work runs after
        // deactivation.
        this.handler.removeMessages(1);
        this.handler.removeMessages(11);
        this.handler.removeMessages(12);
        this.handler.removeMessages(13);
    }

    @Override 
    public final void sendCandleStickResponses() {
    }

    @Override 
    public final void reset() {
        CodeEntry code = ClientConstants.currentCode;
        // Without a current code the button keeps its previous text and visibility.
        if (code == null) return;
        String label = code.title() + "\n" + code.displayName();
        this.codeButton.setText(label);
        // Visibility 0 is VISIBLE and 4 is INVISIBLE, so for non-market-3 codes the option button
        // is hidden but keeps its layout space.
        if (code.code.market == 3) {
            this.optionButton.setVisibility(0);
        } else {
            this.optionButton.setVisibility(4);
        }
    }

    @Override 
    public final void onBookUpdate(OrderListener data) {
        // The update object is released before anything is posted; message 1 is sent on every
        // update.
        data.release();
        this.handler.sendEmptyMessage(1);
        // Messages 13 and a delayed 11 follow only when the current index or play state differs
        // from the previous one.
        if (this.orderData.prevIndex != this.orderData.currentIndex || this.orderData.prevPlayState != this.orderData.playState) {
            this.handler.sendEmptyMessage(13);
            this.handler.sendEmptyMessageDelayed(11, 100L);
        }
    }

    @Override 
    public final void onTrade(OrderListener data) {
        data.refresh();
    }

    @Override 
    public final void onSessionStart() {
        this.handler.sendEmptyMessageDelayed(1, 200L);
    }

    @Override 
    public final void onQuote(PriceRange price) {
        // A null range shows zero for both sides; otherwise second goes to the bid field and first
        // to the ask field.
        if (price == null) {
            this.bidQuantityText.setText("0");
            this.askQuantityText.setText("0");
        } else {
            this.bidQuantityText.setText(String.valueOf(price.second));
            this.askQuantityText.setText(String.valueOf(price.first));
        }
    }

    @Override 
    public final void onDialogDismiss(BaseDialogFragment dialog, boolean confirmed) {
        if (dialog instanceof CodeListDialog) {
            CodeListDialog codeDialog = (CodeListDialog)dialog;
            // A cancelled code list leaves the contract unchanged.
            if (!confirmed) return;
            CodeEntry entry = codeDialog.selected;
            // Market 3 opens the option picker instead of switching at once. When host.selectedOption
            // is set, it supplies the expiry, side and price scale. Otherwise the picker gets no
            // expiry, side 1 and the selected code's price scale.
            if (entry.code.market == 3) {
                FragmentManager frag = this.getParentFragmentManager();
                StockCode codeInfo = entry.code;
                int priceNum = codeInfo.priceScaleNum;
                int priceDen = codeInfo.priceScaleDen;
                DerivativeCode global = host.selectedOption;
                String expiry = null;
                int side = 1;
                if (global != null) {
                    expiry = global.expiry;
                    side = global.sideType;
                    priceNum = global.priceScaleNum;
                    priceDen = global.priceScaleDen;
                }
                OptionSelectFragment optFrag = OptionSelectFragment.newInstance(expiry, entry.type, side, priceNum, priceDen);
                // When newInstance yields null, a message is shown and no picker opens.
                if (optFrag == null) {
                    this.showMessage(this.getString(2131886242));
                    return;
                }
                optFrag.listener = this;
                optFrag.show(frag, "SelectOptionDialogFragment");
            } else {
                host.switchContract(this, entry, true);
            }
        } else if (dialog instanceof OptionSelectFragment) {
            OrderListener ctrl = host.controller;
            // With no active controller the picker result is dropped even when confirmed.
            if (ctrl == null) return;
            OptionSelectFragment optDialog = (OptionSelectFragment)dialog;
            if (!confirmed) return;
            CodeEntry newEntry = new CodeEntry(optDialog.selectedItem, optDialog.marketType);
            // Picking the contract that is already active does nothing. Otherwise the choice is
            // stored in host.selectedOption first, so the next picker opens with it.
            if (ctrl.entry.equals(newEntry)) return;
            host.selectedOption = optDialog.selectedItem;
            host.switchContract(this, newEntry, true);
        } else if (dialog instanceof CounterDialog) {
            if (!confirmed) return;
            // The count is written back as plain text; the quantity buttons and confirmOrder later
            // parse it with Integer.parseInt.
            this.quantityText.setText(String.valueOf(((CounterDialog)dialog).count));
        } else if (dialog instanceof MessageDialog) {
            String tag = dialog.getTag();
            // Only the dialog tagged OrderConfirmDialog, which confirmOrder shows, can trigger
            // submitOrder; other message dialogs are ignored.
            if (tag == null || !tag.equals("OrderConfirmDialog")) return;
            if (!confirmed) return;
            this.submitOrder();
        }
    }

    @Override 
    public final void onOrderUpdate() {
        this.handler.sendEmptyMessageDelayed(1, 200L);
    }

    @Override 
    public final void onSessionEnd() {
        this.handler.sendEmptyMessageDelayed(1, 200L);
    }

    /**
     * Reads selection, quantity and the market box at call time, so after a confirmation dialog
     * the order uses the row selected when the user confirms.
     */
    public final void submitOrder() {
        int index = this.selectedIndex;
        // The range check keeps getEntry in bounds.
        if (index < 0 || index >= this.orderData.entries.size()) return;
        CodeEntry code = ClientConstants.currentCode;
        if (code == null) return;
        
        CacheEntry item = this.orderData.getEntry(this.selectedIndex);
        // Non-digit characters are stripped before the quantity is sent.
        String qtyStr = AppUtils.digitsOnly(this.quantityText.getText().toString());
        String priceStr = item.price;
        String selectedPrice = item.priceText;
        int marketType;
        
        // Market pricing uses type 3 and sends price "0" in both the log and the order; otherwise
        // type 2 sends the row's raw price, while the log uses its display text.
        if (this.marketCheckBox.isChecked()) {
            marketType = 3;
            priceStr = "0";
            selectedPrice = "0";
        } else {
            marketType = 2;
        }
        
        String logMsg = "주문: " + this.getString(2131886411) + "[" + ProtocolMappers.marketKindLabel(marketType) + "]";
        // The named log request is sent before the order itself.
        ConnectionManager.getInstance().sendNamedRequest(logMsg, code.code.korName, selectedPrice, this.orderType, qtyStr);
        ConnectionManager.getInstance().sendOrder(code, this.orderType, marketType, priceStr, qtyStr);
    }

    public final void scrollToSelected(boolean force) {
        // Without force, nothing happens unless the follow box is checked; nothing happens either
        // until the timeline has loaded.
        if (!force && !this.followCheckBox.isChecked()) return;
        if (!this.orderData.loaded) return;
        
        Handler h = this.handler;
        ArrayList items = this.visibleItems;
        
        if (force || this.followCheckBox.isChecked()) {
            int curIdx = this.orderData.currentIndex;
            int rangeEnd = this.windowStart + items.size() - 7;
            // Current row lies within 7 rows of either edge of the loaded rows
            if (curIdx < this.windowStart + 7 || curIdx >= rangeEnd) {
                h.sendMessageDelayed(h.obtainMessage(1, 1, 0), 200L);
                return;
            }
        }
        
        // The current row is placed 7 rows below the top, or 6 when its status is 3; e.g.
        // currentIndex 120 gives target 113, and list position 13 when windowStart is 100.
        int offsetVal = 7 - (this.orderData.getEntry(this.orderData.currentIndex).status == 3 ? 1 : 0);
        
        int targetIndex = this.orderData.currentIndex - offsetVal;
        // The target is clamped to the range 0 to orderData.minVisible.
        if (targetIndex < 0) {
            targetIndex = 0;
        } else if (targetIndex > this.orderData.minVisible) {
            targetIndex = this.orderData.minVisible;
        }
        
        // A forced scroll whose target lies outside the loaded rows clears them and posts message
        // 1 instead of scrolling.
        if (force && (targetIndex < this.windowStart || targetIndex > this.windowStart + items.size())) {
            items.clear();
            h.sendEmptyMessage(1);
            return;
        }
        
        // Negative positions are clamped to 0.
        this.scrollToPosition(targetIndex - this.windowStart >= 0 ? targetIndex - this.windowStart : 0);
    }

    public final void confirmOrder() {
        int index = this.selectedIndex;
        if (index < 0 || index >= this.orderData.entries.size()) return;
        if (ClientConstants.currentCode == null) return;
        
        CacheEntry item = this.orderData.getEntry(this.selectedIndex);
        String priceStr = item.priceText;
        // Unlike submitOrder, the quantity text is parsed directly here.
        int qtyVal = Integer.parseInt(this.quantityText.getText().toString());

        if (this.marketCheckBox.isChecked()) {
            // Market orders show a fixed string; limit orders show a formatted string built from
            // the row's price text and the quantity.
            priceStr = this.getString(2131886310);
        } else {
            priceStr = getString(2131886431, item.priceText, Integer.valueOf(qtyVal));
        }
        
        String msg = priceStr + "\n" + this.getString(2131886141);
        String title = this.getString(2131886264);
        FragmentManager frag = this.getParentFragmentManager();
        MessageDialog msgDialog = MessageDialog.newInstance(msg, title, -1);
        if (msgDialog == null) return;
        msgDialog.listener = this;
        // The tag is what onDialogDismiss checks before calling submitOrder.
        msgDialog.show(frag, "OrderConfirmDialog");
    }

    public final void scrollToPosition(int position) {
        int first = this.layoutManager.findFirstVisibleItemPosition();
        int last = this.layoutManager.findLastVisibleItemPosition();
        
        // A target already on screen gets a smooth scroll; otherwise the list jumps there and
        // message 12 is posted 100 ms later with the position in arg1.
        if (position >= first && position <= last) {
            ScrollAction smoothScroller = new ScrollAction(this.requireContext(), 1);
            smoothScroller.setTargetPosition(position);
            this.layoutManager.startSmoothScroll(smoothScroller);
            return;
        }
        
        this.layoutManager.scrollToPosition(position);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(12, position, 0), 100L);
    }

    public final void updateSelection() {
        int index = this.selectedIndex;
        // An out-of-range index also covers an empty timeline; it resets selection to -1 and
        // restores the empty background.
        if (index < 0 || index >= this.orderData.entries.size()) {
            this.selectedIndex = -1;
            this.selectedOrderText.setText("");
            this.selectedOrderText.setBackground(this.emptyBackground);
            return;
        }
        
        CacheEntry item = this.orderData.getEntry(this.selectedIndex);
        this.selectedOrderText.setText(item.priceText);
        // The background is colorCurrent for the current row, colorRise for lower indexes and
        // colorDrop for higher ones.
        if (this.selectedIndex == this.orderData.currentIndex) {
            this.selectedOrderText.setBackgroundColor(this.colorCurrent);
        } else if (this.selectedIndex < this.orderData.currentIndex) {
            this.selectedOrderText.setBackgroundColor(this.colorRise);
        } else {
            this.selectedOrderText.setBackgroundColor(this.colorDrop);
        }
    }

    @Override 
    public final void onCheckedChanged(CompoundButton btn, boolean checked) {
        if (btn == this.followCheckBox) {
            // Unchecking follow does nothing; checking it forces an immediate scroll to the
            // current row.
            if (!checked) return;
            this.scrollToSelected(true);
        }
    }

    @Override 
    public final void onClick(View view) {
        int vid = view.getId();
        if (vid == 2131296599) {
            // Forced scroll ignores the follow box.
            AppUtils.disableTemporarily(view);
            this.scrollToSelected(true);
        } else if (vid == 2131296405) {
            AppUtils.disableTemporarily(view);
            OrderListener ctrl = host.controller;
            if (ctrl == null) return;
            FragmentManager frag = this.getParentFragmentManager();
            // The code list is opened with the active contract's code and its market type
            // converted by toZeroBasedIndex.
            String code = ctrl.entry.code.code;
            int type = ctrl.entry.type;
            CodeListDialog codeDialog = new CodeListDialog();
            Bundle args = new Bundle();
            args.putString("CurrentCode", code);
            args.putInt("MarketType", ProtocolMappers.toZeroBasedIndex(type));
            codeDialog.setArguments(args);
            codeDialog.listener = this;
            codeDialog.show(frag, "SelectCodeDialogFragment");
        } else if (vid == 2131296406) {
            AppUtils.disableTemporarily(view);
            OrderListener ctrl = host.controller;
            if (ctrl == null) return;
            FragmentManager frag = this.getParentFragmentManager();
            CodeEntry entry = ctrl.entry;
            StockCode code = entry.code;
            // The option picker opens only when the active contract's code is a DerivativeCode,
            // seeded with its expiry, side and price scale.
            if (!(code instanceof DerivativeCode)) return;
            DerivativeCode deriv = (DerivativeCode)code;
            OptionSelectFragment optFrag = OptionSelectFragment.newInstance(deriv.expiry, entry.type, deriv.sideType, deriv.priceScaleNum, deriv.priceScaleDen);
            if (optFrag == null) {
                this.showMessage(this.getString(2131886242));
                return;
            }
            optFrag.listener = this;
            optFrag.show(frag, "SelectOptionDialogFragment");
        } else if (vid == 2131296376) {
            int qty = Integer.parseInt(this.quantityText.getText().toString());
            qty -= 1;
            // The quantity never drops below 1; e.g. 1 becomes 0 and is set back to 1.
            if (qty < 1) {
                qty = 1;
            }
            this.quantityText.setText(String.valueOf(qty));
        } else if (vid == 2131296377) {
            int qty = Integer.parseInt(this.quantityText.getText().toString());
            qty += 1;
            // Increment has no upper bound.
            this.quantityText.setText(String.valueOf(qty));
        } else if (vid == 2131296397) {
            // Both step buttons need an existing selection; this one raises the index, clamped to
            // the last entry, e.g. 49 of 50 entries stays 49.
            if (this.selectedIndex == -1) return;
            if (this.orderData.entries.size() == 0) return;
            this.selectedIndex += 1;
            if (this.selectedIndex >= this.orderData.entries.size()) {
                this.selectedIndex = this.orderData.entries.size() - 1;
            }
            this.updateSelection();
        } else if (vid == 2131296398) {
            if (this.selectedIndex == -1) return;
            this.selectedIndex -= 1;
            // Decrement stops at index 0.
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            this.updateSelection();
        } else if (vid == 2131297001) {
            FragmentManager frag = this.getParentFragmentManager();
            int qty = Integer.parseInt(this.quantityText.getText().toString());
            // The pad opens with at least 1; showNow adds the dialog synchronously.
            if (qty <= 0) {
                qty = 1;
            }
            CounterDialog numDialog = new CounterDialog();
            Bundle cArgs = new Bundle();
            cArgs.putInt("Count", qty);
            numDialog.setArguments(cArgs);
            numDialog.listener = this;
            numDialog.showNow(frag, "CountNumberPadDialogFragment");
        } else if (vid == 2131296379) {
            // Puts the panel back to quantity 1, limit pricing, and the current row selected.
            this.quantityText.setText("1");
            this.marketCheckBox.setChecked(false);
            this.selectedIndex = this.orderData.currentIndex;
            this.updateSelection();
        } else if (vid == 2131296366) {
            // The button is disabled for 1000 ms to absorb repeat taps; the AppLog flag decides
            // between sending at once and asking through confirmOrder.
            AppUtils.disableFor(view, 1000L);
            this.orderType = 2;
            if (AppLog.isEnabled("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {
                this.submitOrder();
            } else {
                this.confirmOrder();
            }
        } else if (vid == 2131296407) {
            AppUtils.disableFor(view, 1000L);
            // Same flow as the other action button, with order type 3.
            this.orderType = 3;
            if (AppLog.isEnabled("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {
                this.submitOrder();
            } else {
                this.confirmOrder();
            }
        }
    }
}
