/*
 * Drives the speed-order panel: a header with the selected contract, last, open, high and low
 * prices and a price range, plus bid and ask lists laid out by ScaledLayoutManager. Market
 * callbacks either update views directly or post message codes 1, 2, 11 and 12 to a main-looper
 * Handler, whose MessageDispatcher does the actual work; deactivate removes all four codes.
 * rowCache and rowOffset hold a window of timeline rows that loadRows checks before it scrolls the
 * bid list, and recentRows keeps the latest trade ticks. Results from the contract, option and
 * quantity dialogs all come back through onDialogDismiss, which switches contracts or sends orders
 * through ConnectionManager.
 */
package app.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.code.CodeEntry;
import app.code.DerivativeCode;
import app.code.Quote;
import app.code.StockCode;
import app.code.TradeTick;
import app.connection.ClientConstants;
import app.connection.ConnectionManager;
import app.core.EnumFromIntException;
import app.dispatch.MessageDispatcher;
import app.error.ProtocolMappers;
import app.common.AppLog;
import app.net.AppUtils;
import app.net.BaseDialogFragment;
import app.net.DialogDismissListener;
import app.options.CodeListDialog;
import app.options.OptionSelectFragment;
import app.options.QuantityPickerFragment;
import app.market.OrderListener;
import app.timeline.CacheEntry;
import app.timeline.ScheduleTimeline;
import app.trade.adapter.ProfitListAdapter;
import app.trade.decor.BottomSpacingDecoration;
import app.util.TimeUtils;

import com.brilaria.R;
import com.brilaria.ui.speed.SpeedMainFragment;

import trade.order.PriceRange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;

import recycler.PagingScrollListener;
import recycler.ScrollAction;

public final class SpeedPanel extends BaseChartFragment implements View.OnClickListener, DialogDismissListener, CompoundButton.OnCheckedChangeListener {

    /** 视图引用 */
    public Button codeButton;
    public ImageButton optionButton;
    public AppCompatCheckBox autoCheck;
    public TextView onBoardUpdate;
    public TextView nameText;
    public TextView infoText;
    public TextView detailText;
    public TextView openPriceText;
    public TextView lowPriceText;
    public TextView highPriceText;
    public TextView lastPriceText;
    public TextView changeRateText;
    public TextView highText;
    public TextView lowText;
    public RecyclerView bidList;
    public ProfitListAdapter bidAdapter;
    public ScaledLayoutManager bidLayoutManager;
    public RecyclerView askList;
    public QuoteAdapter askAdapter;

    /** 颜色配置 */
    public int riseColor;
    public int fallColor;
    public int flatColor;
    public int rowBaseColor;
    public int highlightColor;
    public int selectedColor;
    public int textColor;
    public int gridColor;
    public int dividerColor;

    /** 数据缓存 */
    public final ScheduleTimeline timeline;
    /**
     * rowCache holds a contiguous run of timeline rows, and rowOffset is the timeline index of its
     * first element; loadRows subtracts rowOffset to get a cache position.
     */
    public final ArrayList rowCache;
    public int rowOffset;

    /**
     * Holds up to 8 recent trade ticks with the newest at the head; onTrade merges into it and
     * onPagePause clears it.
     */
    public final LinkedList recentRows;
    /**
     * Bound to the main looper, so every posted message code is handled on the UI thread.
     */
    public final Handler handler;

    public SpeedPanel(SpeedMainFragment host) {
        super(host);
        timeline = ScheduleTimeline.getInstance();
        rowCache = new ArrayList();
        rowOffset = 0;
        recentRows = new LinkedList();
        handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(12, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.riseColor = this.getColorRes(R.color.rise_color);
        this.fallColor = this.getColorRes(R.color.fall_color);
        this.flatColor = this.getColorRes(R.color.flat_color);
        this.rowBaseColor = this.getColorRes(R.color.row_base_index);
        this.highlightColor = this.getColorRes(R.color.yellow);
        this.selectedColor = this.getColorRes(R.color.selected_bg);
        this.textColor = this.getColorRes(R.color.black);
        this.gridColor = this.getColorRes(2131099786);
        this.dividerColor = this.getColorRes(R.color.text_primary);
        this.getColorRes(R.color.accent_color);
        View layout = inflater.inflate(R.layout.fragment_speed_orders, container, false);
        this.autoCheck = layout.findViewById(R.id.chkChart1);
        // The box is checked before its listener is attached, so creating the view does not
        // trigger loadRows.
        this.autoCheck.setChecked(true);
        this.autoCheck.setOnCheckedChangeListener(this);
        layout.findViewById(R.id.btnChartLoad).setOnClickListener(this);
        layout.findViewById(R.id.btnCurrentCode).setOnClickListener(this);
        layout.findViewById(R.id.btnSell).setOnClickListener(this);
        // btnSell is kept as optionButton: onClick opens the option picker from it, and reset()
        // shows it only for market 3.
        this.codeButton = layout.findViewById(R.id.btnCurrentCode);
        this.optionButton = layout.findViewById(R.id.btnSell);
        this.onBoardUpdate = layout.findViewById(R.id.txtChart1);
        this.nameText = layout.findViewById(R.id.txtChart2);
        this.infoText = layout.findViewById(R.id.txtC1);
        this.detailText = layout.findViewById(R.id.txtChart3);
        this.openPriceText = layout.findViewById(R.id.txtC2);
        this.highPriceText = layout.findViewById(R.id.txtC3);
        this.lowPriceText = layout.findViewById(R.id.txtC4);
        this.lastPriceText = layout.findViewById(R.id.txtC5);
        this.changeRateText = layout.findViewById(R.id.txtC6);
        this.highText = layout.findViewById(R.id.txtChart5);
        this.lowText = layout.findViewById(R.id.txtChart4);
        this.bidList = layout.findViewById(R.id.lstProfitOrders);
        configureRecycler(this.bidList);
        this.requireContext();
        this.bidLayoutManager = new ScaledLayoutManager(this, 1);
        this.bidList.setLayoutManager(this.bidLayoutManager);
        this.bidList.addItemDecoration(new BottomSpacingDecoration(this.requireContext(), 0));
        this.askList = layout.findViewById(R.id.lstLossOrders);
        this.requireContext();
        RecyclerView askView = this.askList;
        ScaledLayoutManager askLayout = new ScaledLayoutManager(this, 0);
        askView.setLayoutManager(askLayout);
        RecyclerView askView2 = this.askList;
        BottomSpacingDecoration asksDecoration = new BottomSpacingDecoration(this.requireContext(), 0);
        askView2.addItemDecoration(asksDecoration);
        this.askAdapter = new QuoteAdapter(this);
        this.askList.setAdapter(this.askAdapter);
        RecyclerView bidView = this.bidList;
        // Only the bid list gets a PagingScrollListener; the ask list has none.
        PagingScrollListener bidScrollListener = new PagingScrollListener(1, this);
        bidView.addOnScrollListener(bidScrollListener);
        this.bidAdapter = new ProfitListAdapter(this);
        this.bidList.setAdapter(this.bidAdapter);
        return layout;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume sends the market-data notice, refreshes the contract button through reset(),
        // and posts message 11 after 100 ms.
        ConnectionManager manager = ConnectionManager.getInstance();
        String notice = this.getString(R.string.group_market_data);
        manager.sendNotice(notice);
        this.reset();
        this.handler.sendEmptyMessageDelayed(11, 100L);
    }

    @Override
    public final void onPagePause() {
        // bidList is null until onCreateView has run, so a page pause before then does nothing.
        // Otherwise both caches are cleared and messages 1 and 2 are posted 200 ms later.
        RecyclerView list = this.bidList;
        if (list == null) {
            return;
        }
        configureRecycler(list);
        this.rowCache.clear();
        this.recentRows.clear();
        Handler h = this.handler;
        h.sendEmptyMessageDelayed(1, 200L);
        h.sendEmptyMessageDelayed(2, 200L);
    }

    @Override
    public final void deactivate() {
        // Removes every message code this class posts, so no delayed message handled by the
        // dispatcher runs after deactivation.
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(11);
        this.handler.removeMessages(12);
    }

    @Override
    public final void sendCandleStickResponses() {
        // 无需实现
    }

    /** 公共接口实现 */

    @Override
    public final void reset() {
        // Does nothing when no contract is selected. The button shows the title and display name
        // on two lines. INVISIBLE rather than GONE keeps the option button's space for other
        // markets.
        CodeEntry entry = ClientConstants.currentCode;
        if (entry == null) {
            return;
        } else {
            String text = entry.title() + "\n" + entry.displayName();
            this.codeButton.setText(text);
            StockCode codeRef = entry.code;
            if (codeRef.market == 3) {
                this.optionButton.setVisibility(View.VISIBLE);
            } else {
                this.optionButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onBookUpdate(OrderListener listener) {
        // Message 1 is posted on every book update. Message 11 is posted only when the current
        // index or play state differs from its previous value, and it arrives 100 ms after message
        // 1.
        listener.release();
        Handler h = this.handler;
        h.sendEmptyMessageDelayed(1, 200L);
        ScheduleTimeline timeline = this.timeline;
        if (timeline.prevIndex != timeline.currentIndex || timeline.prevPlayState != timeline.playState) {
            h.sendEmptyMessageDelayed(11, 300L);
        }
    }

    @Override
    public final void onTrade(OrderListener listener) {
        listener.refresh();
        Quote times = listener.quote;

        try {
            // The first character of sign selects a state from 1 to 6: NUL gives 1, and '1' to '5'
            // give 2 to 6. Any other character, an empty sign or a null sign throws; the catch
            // below logs it and leaves the last price and change rate unchanged.
            char status = times.sign.charAt(0);
            int state;

            switch (status) {
                case '\0':
                    state = 1;
                    break;
                case '1':
                    state = 2;
                    break;
                case '2':
                    state = 3;
                    break;
                case '3':
                    state = 4;
                    break;
                case '4':
                    state = 5;
                    break;
                case '5':
                    state = 6;
                    break;
                default:
                    throw new EnumFromIntException("not found", status);
            }

            // The same state colors the last price and the change rate and also chooses the arrow
            // prefix.
            this.lastPriceText.setTextColor(ProtocolMappers.colorForState(state));
            String codePrice;
            // Prices of priceType 12 go through TimeUtils.formatIn32nds. Others are shown as
            // received.
            if (listener.entry.code.priceTypeCode == 12) {
                codePrice = ProtocolMappers.arrowSymbol(state) + " " + TimeUtils.formatIn32nds(times.price, listener);
            } else {
                codePrice = ProtocolMappers.arrowSymbol(state) + " " + times.price;
            }

            lastPriceText.setText(codePrice);
            changeRateText.setTextColor(ProtocolMappers.colorForState(state));
            // The change rate is shown as received, with a percent sign appended.
            String changeRate = times.changeRate + "%";
            changeRateText.setText(changeRate);
        } catch (Exception exception) {
            AppLog.logError(this, exception);
        }

        // A price strictly above basePrice uses state 3. Equal or below uses state 6.
        // The texts are compared as numbers ("9.95" is below "10.00").
        int priceState = new BigDecimal(times.open).compareTo(new BigDecimal(times.prevClose)) > 0 ? 3 : 6;
        openPriceText.setTextColor(ProtocolMappers.colorForState(priceState));
        if (listener.entry.code.priceTypeCode == 12) {
            openPriceText.setText(TimeUtils.formatIn32nds(times.open, listener));
        } else {
            openPriceText.setText(times.open);
        }

        // High and low are each compared with prevClose on their own, so a high above the previous
        // close and a low below it get different colors.
        priceState = new BigDecimal(times.high).compareTo(new BigDecimal(times.prevClose)) > 0 ? 3 : 6;
        highPriceText.setTextColor(ProtocolMappers.colorForState(priceState));
        if (listener.entry.code.priceTypeCode == 12) {
            highPriceText.setText(TimeUtils.formatIn32nds(times.high, listener));
        } else {
            highPriceText.setText(times.high);
        }

        priceState = new BigDecimal(times.low).compareTo(new BigDecimal(times.prevClose)) > 0 ? 3 : 6;
        lowPriceText.setTextColor(ProtocolMappers.colorForState(priceState));
        if (listener.entry.code.priceTypeCode == 12) {
            lowPriceText.setText(TimeUtils.formatIn32nds(times.low, listener));
        } else {
            lowPriceText.setText(times.low);
        }

        LinkedList rows = this.recentRows;
        // The merge locks the listener's own entries list, so any other code synchronizing on that
        // list cannot change it mid-merge.
        LinkedList entries = listener.entries;
        // 合并最新记录到列表头部，最多保留 8 条
        synchronized (entries) {
            // An empty tick list, or one whose first element already heads recentRows, returns
            // before message 2, so that message is posted only when recentRows has been touched.
            if (listener.entries.size() == 0) {
                return;
            }
            if (rows.size() == 0) {
                rows.addAll(listener.entries);
            } else {
                // Finds the tick now at the head of recentRows in the new list, to see where the
                // already-known ticks begin.
                TradeTick first = (TradeTick) rows.getFirst();
                int entryIndex = listener.entries.indexOf(first);
                // Not found means the two lists share no known head. Fewer than 8 new ticks are
                // put in front and the tail is trimmed; 8 or more replace the contents of
                // recentRows with the new list.
                if (entryIndex == -1) {
                    if (listener.entries.size() < 8) {
                        // the newer ticks go in front, so the trim below drops the oldest
                        rows.addAll(0, listener.entries);
                        while (rows.size() > 8) {
                            rows.removeLast();
                        }
                    } else {
                        rows.clear();
                        rows.addAll(listener.entries);
                    }
                } else {
                    if (entryIndex == 0) {
                        return;
                    }

                    // Walks from just before the match down to index 0, adding each tick to the
                    // front, so index 0 of entries ends up first. For example, recentRows [C,B,A]
                    // and entries [E,D,C] give [E,D,C,B,A].
                    for (int index = entryIndex - 1; index >= 0; --index) {
                        rows.addFirst((TradeTick) listener.entries.get(index));
                    }

                    while (rows.size() > 8) {
                        rows.removeLast();
                    }
                }
            }
        }

        // Posted with no delay, unlike the 200 ms posts of message 1 from book and order updates.
        this.handler.sendEmptyMessage(2);
    }

    @Override
    public final void onOrderUpdate() {
        this.handler.sendEmptyMessageDelayed(1, 200L);
    }

    @Override
    public final void onQuote(PriceRange range) {
        // A null range shows 0 for both; otherwise second fills the high text and first the low
        // text.
        if (range == null) {
            highText.setText("0");
            lowText.setText("0");
        } else {
            String highPrice = String.valueOf(range.second);
            highText.setText(highPrice);
            String lowPrice = String.valueOf(range.first);
            this.lowText.setText(lowPrice);
        }
    }

    @Override
    public final void onDialogDismiss(BaseDialogFragment dialog, boolean confirmed) {
        // side starts at 3 and optionType at 1; the quantity branch may set side to 1, and the
        // code branch may take optionType from the stored option.
        boolean isCodeDialog = dialog instanceof CodeListDialog;
        int side = 3;
        int optionType = 1;
        if (isCodeDialog) {
            CodeListDialog codeDialog = (CodeListDialog) dialog;
            if (confirmed) {
                CodeEntry selected = codeDialog.selected;
                // For market 3 the option picker opens, and the contract switch waits for that
                // picker's own dismissal. The scale comes from the chosen code unless
                // host.selectedOption exists, in which case that option also supplies the expiry
                // and side type. With no stored option, expiry is null and optionType stays 1.
                if (selected.code.market == 3) {
                    // 期权市场：先选择期权合约
                    FragmentManager manager = this.getParentFragmentManager();
                    StockCode codeRef = selected.code;
                    int scaleNum = codeRef.priceScaleNum;
                    int scaleDen = codeRef.priceScaleDen;
                    DerivativeCode selectedOption = host.selectedOption;
                    String expiryDate;
                    if (selectedOption != null) {
                        expiryDate = selectedOption.expiry;
                        optionType = selectedOption.sideType;
                        scaleNum = selectedOption.priceScaleNum;
                        scaleDen = selectedOption.priceScaleDen;
                    } else {
                        expiryDate = null;
                    }
                    OptionSelectFragment optionDialog = OptionSelectFragment.newInstance(
                            expiryDate, selected.type, optionType, scaleNum, scaleDen);
                    // When newInstance returns null, the user sees the fetch error and no contract
                    // is switched.
                    if (optionDialog == null) {
                        showMessage(this.getString(R.string.error_fetch_failed));
                        return;
                    }
                    optionDialog.listener = this;
                    optionDialog.show(manager, "SelectOptionDialogFragment");
                    return;
                }
                // 非期权市场直接切换合约
                this.host.switchContract(this, selected, true);
            }
        } else if (dialog instanceof OptionSelectFragment) {
            // Without a controller there is no current entry to compare with, so the choice is
            // dropped.
            OrderListener controller = host.controller;
            if (controller == null) {
                return;
            }
            OptionSelectFragment optionDialog = (OptionSelectFragment) dialog;
            if (confirmed) {
                CodeEntry entry = new CodeEntry(optionDialog.selectedItem, optionDialog.marketType);
                // Switches only when the chosen contract differs from the current one. selectedOption
                // is set first, so it is already in place when switchContract runs.
                if (!controller.entry.equals(entry)) {
                    SpeedMainFragment fragment = host;
                    fragment.selectedOption = optionDialog.selectedItem;
                    fragment.switchContract(this, entry, true);
                }
            }
        } else if (dialog instanceof QuantityPickerFragment) {
            // An unconfirmed pick or a missing current code ends here without sending anything.
            QuantityPickerFragment picker = (QuantityPickerFragment) dialog;
            if (confirmed) {
                ProtocolMappers.posSideName(picker.orderType);
                CodeEntry current = ClientConstants.currentCode;
                if (current == null) {
                    return;
                }
                // The picked lot index chooses the timeline row whose price and priceText become
                // the limit price and label.
                CacheEntry row = timeline.getEntry(picker.selectedLot);
                String quantity = String.valueOf(picker.orderQuantity);
                String price = row.price;
                String label = row.priceText;
                boolean isMarketOrder = picker.isMarketOrder;
                StockCode codeRef = current.code;
                int priceKind;
                // Market order: price and label are sent as "0", price kind is 3, side
                // stays 3, and an extra notice is sent. Otherwise price kind is 2 and side is 1.
                if (isMarketOrder) {
                    String speedMessage = "\ubc84\ud2bc: " + this.getString(2131886310) + ProtocolMappers.sideLabel(picker.orderType) + "(" + codeRef.code + ")";
                    ConnectionManager.getInstance().sendNotice(speedMessage);
                    price = "0";
                    label = "0";
                    priceKind = 3;
                } else {
                    priceKind = 2;
                    side = 1;
                }
                // The order-type and market-kind labels come from side and priceKind, so limit and
                // market orders build different messages; the named request is sent before
                // sendOrder.
                String title = this.getString(2131886411);
                String message = ProtocolMappers.orderTypeLabel(side) + ": " + title + "[" + ProtocolMappers.marketKindLabel(priceKind) + "]";
                ConnectionManager.getInstance().sendNamedRequest(message, codeRef.korName, label, picker.orderType, quantity);
                ConnectionManager.getInstance().sendOrder(current, picker.orderType, priceKind, price, quantity);
            }
        }
    }

    @Override
    public final void onSessionEnd() {
        // Session start and end, like order updates, only post message 1 after 200 ms.
        this.handler.sendEmptyMessageDelayed(1, 200L);
    }

    @Override
    public final void onSessionStart() {
        this.handler.sendEmptyMessageDelayed(1, 200L);
    }

    /** 工具方法 */
    /** 将列表滚动到当前索引附近；超出缓存范围时请求重新加载 */
    public final void loadRows(boolean force) {
        // Without force, nothing happens unless the auto box is checked; an unloaded timeline also
        // stops here, forced or not.
        if (!force && !autoCheck.isChecked()) {
            // 若未启用自动和未强制刷新，直接返回
            return;
        }
        ScheduleTimeline timeline = this.timeline;
        if (!timeline.loaded) {
            // 若时间线未加载完成，直接返回
            return;
        }
        Handler h = handler;
        ArrayList rows = rowCache;
        // The cache covers timeline indices from rowOffset to rowOffset plus its size minus one.
        // When the current index is within 7 rows of either end, message 1 with arg1 1 is posted
        // after 200 ms and no scroll happens. For example, offset 100 with 50 cached rows accepts
        // indices 107 to 142, while an empty cache rejects every index.
        if (force || autoCheck.isChecked()) {
            int currentIndex = timeline.currentIndex;
            int offset = rowOffset;
            int boundEnd = rows.size() + offset - 7;
            if (currentIndex < offset + 7 || currentIndex >= boundEnd) {
                // 当前索引靠近或超出缓存边界，延迟请求重新加载
                h.sendMessageDelayed(h.obtainMessage(1, 1, 0), 200L);
                return;
            }
        }
        // The target leaves the current row 7 rows below the top, or 6 when its entry has status
        // 3, then is clamped to 0..minVisible. For example, current 120 with status 3 gives 114.
        int offsetInRows = 7 - (timeline.getEntry(timeline.currentIndex).status == 3 ? 1 : 0);
        int targetIndex = timeline.currentIndex - offsetInRows;
        if (targetIndex < 0) {
            targetIndex = 0;
        } else {
            int maxIndex = timeline.minVisible;
            if (targetIndex > maxIndex) {
                targetIndex = maxIndex;
            }
        }
        // A forced load also checks that the target lies inside the cache, with an inclusive end
        // bound. Outside it, the cache is emptied and message 1 is sent at once.
        if (force) {
            int offset = rowOffset;
            if (targetIndex < offset || targetIndex > rows.size() + offset) {
                // 行序号越界，清除缓存并重新请求
                rows.clear();
                h.sendEmptyMessage(1);
                return;
            }
        }
        // Converts the target to a cache position, floored at 0; with offset 100, target 114
        // becomes position 14.
        int position = targetIndex - rowOffset;
        scrollToRow(position >= 0 ? position : 0);
    }

    /** 滚动到缓存中的指定位置 */
    public final void scrollToRow(int position) {
        // position is a cache position from loadRows, not a timeline index. With no rows on screen
        // both visible positions are -1, so any position counts as off-screen, and the delayed
        // message 12 carries the position in arg1.
        int firstVisible = bidLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = bidLayoutManager.findLastVisibleItemPosition();
        if (position < firstVisible || position > lastVisible) {
            // 目标位置不在当前可见范围内：先直接跳转，再延迟发送消息
            bidLayoutManager.scrollToPosition(position);
            handler.sendMessageDelayed(handler.obtainMessage(12, position, 0), 100L);
        } else {
            // 目标位置已在可见范围内，直接启动平滑滚动
            ScrollAction scroller = new ScrollAction(requireContext(), 1);
            scroller.setTargetPosition(position);
            bidLayoutManager.startSmoothScroll(scroller);
        }
    }

    // === 事件监听实现 ===

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        // Unchecking does nothing here, and loadRows then stays idle unless forced; checking
        // forces an immediate load.
        if (view == autoCheck && checked) {
            loadRows(true);
        }
    }

    @Override
    public final void onClick(View view) {
        AppUtils.disableTemporarily(view);
        int id = view.getId();
        if (id == R.id.btnChartLoad) {
            loadRows(true);
        } else if (id == R.id.btnCurrentCode) {
            // Both dialog buttons need the controller's current entry and do nothing without it.
            OrderListener controller = host.controller;
            if (controller == null) {
                return;
            }
            FragmentManager fm = getParentFragmentManager();
            CodeEntry codeEntry = controller.entry;
            String code = codeEntry.code.code;
            int typeCode = codeEntry.type;
            CodeListDialog dialog = new CodeListDialog();
            Bundle args = new Bundle();
            args.putString("CurrentCode", code);
            // The dialog receives the current code and a zero-based market index. Its listener is
            // this panel, so the result comes back through onDialogDismiss.
            args.putInt("MarketType", ProtocolMappers.toZeroBasedIndex(typeCode));
            dialog.setArguments(args);
            dialog.listener = this;
            dialog.show(fm, "SelectCodeDialogFragment");
        } else if (id == R.id.btnSell) {
            OrderListener controller = host.controller;
            if (controller == null) {
                return;
            }
            FragmentManager fm = getParentFragmentManager();
            CodeEntry codeEntry = controller.entry;
            StockCode stockCode = codeEntry.code;
            // Only a DerivativeCode has an expiry, side type and scale, so the option picker opens
            // only for derivatives and is pre-filled from the current contract.
            if (!(stockCode instanceof DerivativeCode)) {
                return;
            }
            DerivativeCode derivativeCode = (DerivativeCode) stockCode;
            String expiryDate = derivativeCode.expiry;
            int typeCode = codeEntry.type;
            int optionType = derivativeCode.sideType;
            int scaleNum = derivativeCode.priceScaleNum;
            int scaleDen = derivativeCode.priceScaleDen;
            OptionSelectFragment optionSelectFragment = OptionSelectFragment.newInstance(
                    expiryDate, typeCode, optionType, scaleNum, scaleDen);
            if (optionSelectFragment == null) {
                showMessage(getString(R.string.error_fetch_failed));
                return;
            }
            optionSelectFragment.listener = this;
            optionSelectFragment.show(fm, "SelectOptionDialogFragment");
        }
    }
}
