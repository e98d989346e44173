/*
 * Serves seven different lists from one RecyclerView adapter. The constructor that is called fixes
 * viewType, and every callback switches on it to do three things: read that screen's backing list
 * from the held fragment, inflate the screen's row layout, and bind one row. Daily profit, trading
 * history and banking rows have their views looked up here at creation. The other four holders are
 * built with this adapter, so that binding can reach the fragment's selection state, drawables and
 * colours through holder.adapter.fragment. Any viewType not handled by an explicit case falls to
 * the position list branch.
 */
package app.trade.adapter;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.OrderItemHolder;
import app.chart.PositionListFragment;
import app.chart.SpeedPanel;
import app.chart.SymbolViewHolder;
import app.code.CodeEntry;
import app.code.DerivativeCode;
import app.config.ServerConfig;
import app.deposit.TextViewHolder;
import app.error.ProtocolMappers;
import app.options.ActionViewHolder;
import app.options.CodeListDialog;
import app.options.ItemViewHolder;
import app.options.OptionSelectFragment;
import app.options.RangePair;
import app.timeline.ActiveCounter;
import app.timeline.CacheEntry;
import app.timeline.ScheduleTimeline;
import com.brilaria.ui.EachDayProfitFragment;
import com.brilaria.ui.TradingHistoryFragment;
import com.brilaria.ui.banking.BankingHistoryFragment;
import app.util.TimeUtils;
import app.list.BaseViewHolder;
import app.list.RecyclerAdapterBase;
import records.BankingRecord;
import records.OrderHistoryRecord;
import records.TimedRecord;
import trade.order.Position;
import trade.order.OrderOutstanding;
import trade.order.TypedMessage;

import java.util.Iterator;

/**
 * Keeps no copy of any rows: counts and binds always read the fragment's current list, so the
 * fragment has to notify the adapter after it changes that list.
 */
public final class ProfitListAdapter extends RecyclerAdapterBase {
    /**
     * Captured once at construction from the owning screen and reused for every row this adapter
     * inflates.
     */
    public final LayoutInflater inflater;
    /**
     * Typed as a plain Fragment. Each branch casts it back to the class its constructor took,
     * which is why viewType and fragment must never be set independently.
     */
    public final androidx.fragment.app.Fragment fragment;
    /**
     * 0 daily profit, 1 trading history, 2 banking history, 3 code list, 4 option select, 5 speed
     * panel, 6 position list. Only the constructors set it, and it selects both the backing list
     * and the row layout.
     */
    public final int viewType;

    /**
     * Each constructor pairs one screen with its viewType. There is no setter, so one adapter
     * instance serves a single screen for its whole life.
     */
    public ProfitListAdapter(EachDayProfitFragment eachdayFragment) {
        this.viewType = 0;
        this.fragment = eachdayFragment;
        this.inflater = eachdayFragment.getLayoutInflater();
    }

    public ProfitListAdapter(TradingHistoryFragment tradingFragment) {
        this.viewType = 1;
        this.fragment = tradingFragment;
        this.inflater = tradingFragment.getLayoutInflater();
    }

    public ProfitListAdapter(BankingHistoryFragment bankingHistoryFragment) {
        this.viewType = 2;
        this.fragment = bankingHistoryFragment;
        this.inflater = bankingHistoryFragment.getLayoutInflater();
    }

    /**
     * From this mode onward, the holders receive the adapter itself and later read the dialog or
     * fragment fields through it rather than through this.fragment.
     */
    public ProfitListAdapter(CodeListDialog codedialog) {
        this.viewType = 3;
        this.fragment = codedialog;
        this.inflater = codedialog.getLayoutInflater();
    }

    public ProfitListAdapter(OptionSelectFragment optionSelectFragment) {
        this.viewType = 4;
        this.fragment = optionSelectFragment;
        this.inflater = optionSelectFragment.getLayoutInflater();
    }

    public ProfitListAdapter(SpeedPanel speedPanel) {
        this.viewType = 5;
        this.fragment = speedPanel;
        this.inflater = speedPanel.getLayoutInflater();
    }

    /**
     * The position list also serves as the default branch in every switch, so it is the mode used
     * for any viewType above 5.
     */
    public ProfitListAdapter(PositionListFragment positionListFragment) {
        this.viewType = 6;
        this.fragment = positionListFragment;
        this.inflater = positionListFragment.getLayoutInflater();
    }

    /**
     * Returns the size of the list that backs the current mode. For the option screen only
     * callItems is counted: put totals are never rows of their own and are looked up per call row
     * by expiry during binding.
     */
    @Override // recycler.RecyclerAdapterBase
    public int getItemCount() {
        switch (this.viewType) {
            case 0:
                return ((EachDayProfitFragment) this.fragment).dailyProfits.size();
            case 1:
                return ((TradingHistoryFragment) this.fragment).history.size();
            case 2:
                return ((BankingHistoryFragment) this.fragment).history.size();
            case 3:
                return ((CodeListDialog) this.fragment).items.size();
            case 4:
                return ((OptionSelectFragment) this.fragment).callItems.size();
            case 5:
                return ((SpeedPanel) this.fragment).rowCache.size();
            default:
                return ((PositionListFragment) this.fragment).items.size();
        }
    }

    /**
     * itemType is ignored, because every row of one adapter uses the same layout, chosen by
     * viewType. The first three modes find their child views here once per holder, so binding only
     * sets values. The remaining modes hand the view and this adapter to holders that manage their
     * own views.
     */
    @Override // recycler.RecyclerAdapterBase
    public BaseViewHolder onCreateViewHolder(ViewGroup recyclerView, int itemType) {
        View view;
        BaseViewHolder baseViewHolder;
        switch (this.viewType) {
            case 0:
                view = this.inflater.inflate(2131493020, recyclerView, false);
                DayProfitHolder dayProfitHolder = new DayProfitHolder(view);
                dayProfitHolder.dateView = (TextView) view.findViewById(2131296974);
                dayProfitHolder.buyView = (TextView) view.findViewById(2131296994);
                dayProfitHolder.sellView = (TextView) view.findViewById(2131296986);
                dayProfitHolder.profitView = (TextView) view.findViewById(2131296977);
                return dayProfitHolder;
            case 1:
                // The trading row holds fifteen text views. The bind for mode 1 sets every one of
                // them, so no value from an earlier position survives recycling.
                view = this.inflater.inflate(2131493028, recyclerView, false);
                TradingHistoryHolder tradingHistoryHolder = new TradingHistoryHolder(view);
                tradingHistoryHolder.firstText = (TextView) view.findViewById(2131296992);
                tradingHistoryHolder.secondText = (TextView) view.findViewById(2131296970);
                tradingHistoryHolder.thirdText = (TextView) view.findViewById(2131296991);
                tradingHistoryHolder.rankView = (TextView) view.findViewById(2131296982);
                tradingHistoryHolder.fourthText = (TextView) view.findViewById(2131296990);
                tradingHistoryHolder.fifthText = (TextView) view.findViewById(2131296984);
                tradingHistoryHolder.sixthText = (TextView) view.findViewById(2131296979);
                tradingHistoryHolder.flagsText = (TextView) view.findViewById(2131296971);
                tradingHistoryHolder.seventhText = (TextView) view.findViewById(2131296980);
                tradingHistoryHolder.eighthText = (TextView) view.findViewById(2131296972);
                tradingHistoryHolder.stamp1View = (TextView) view.findViewById(2131296985);
                tradingHistoryHolder.stamp2View = (TextView) view.findViewById(2131296977);
                tradingHistoryHolder.stamp3View = (TextView) view.findViewById(2131296995);
                tradingHistoryHolder.sizeView = (TextView) view.findViewById(2131296981);
                tradingHistoryHolder.ninthText = (TextView) view.findViewById(2131296966);
                return tradingHistoryHolder;
            case 2:
                view = this.inflater.inflate(2131493018, recyclerView, false);
                TextViewHolder textViewHolder = new TextViewHolder(view);
                textViewHolder.firstText = (TextView) view.findViewById(2131296969);
                textViewHolder.secondText = (TextView) view.findViewById(2131296989);
                textViewHolder.thirdText = (TextView) view.findViewById(2131296988);
                textViewHolder.fourthText = (TextView) view.findViewById(2131296968);
                textViewHolder.fifthText = (TextView) view.findViewById(2131296967);
                textViewHolder.sixthText = (TextView) view.findViewById(2131296978);
                return textViewHolder;
            case 3:
                view = this.inflater.inflate(2131493022, recyclerView, false);
                // ItemViewHolder is given this adapter so that, during binding, the dialog's
                // selectedIndex and its two drawables can be reached through
                // itemViewHolder.adapter.fragment.
                baseViewHolder = new ItemViewHolder(this, view);
                break;
            case 4:
                view = this.inflater.inflate(2131493023, recyclerView, false);
                baseViewHolder = new ActionViewHolder(this, view);
                break;
            case 5:
                view = this.inflater.inflate(2131493024, recyclerView, false);
                baseViewHolder = new SymbolViewHolder(this, view);
                break;
            default:
                view = this.inflater.inflate(2131493027, recyclerView, false);
                baseViewHolder = new OrderItemHolder(this, view);
                break;
        }
        return baseViewHolder;
    }

    /**
     * Each branch casts the holder and the list item to the types produced by its own creation
     * branch and screen, so a list holding a different type fails with ClassCastException. Most
     * conditions set the same views in every outcome, because a holder may still carry state from
     * another position.
     */
    @Override // recycler.RecyclerAdapterBase
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        switch (this.viewType) {
            case 0: {
                DayProfitHolder dayProfitHolder = (DayProfitHolder) baseViewHolder;
                // dailyProfits holds TimedRecord values. The date string is shown as is, while
                // bought, sold and profit go through TimeUtils.setNumberText.
                TimedRecord data = (TimedRecord) ((EachDayProfitFragment) this.fragment).dailyProfits.get(position);
                String dateText = data.date;
                dayProfitHolder.dateView.setText(dateText);
                TimeUtils.setNumberText(dayProfitHolder.buyView, data.bought);
                TimeUtils.setNumberText(dayProfitHolder.sellView, data.sold);
                TimeUtils.setNumberText(dayProfitHolder.profitView, data.profit);
                return;
            }
            case 1: {
                TradingHistoryHolder tradingHistoryHolder = (TradingHistoryHolder) baseViewHolder;
                OrderHistoryRecord item = (OrderHistoryRecord) ((TradingHistoryFragment) this.fragment).history.get(position);
                String text1 = item.text1;
                tradingHistoryHolder.firstText.setText(text1);
                tradingHistoryHolder.secondText.setText(item.text2);
                tradingHistoryHolder.thirdText.setText(item.text3);
                // ProtocolMappers.sideLabel turns the numeric side into the label text. The same
                // side code then picks the colour of both that label and fourthText.
                String directionHan = ProtocolMappers.sideLabel(item.side);
                tradingHistoryHolder.rankView.setText(directionHan);
                String dateHan = item.text4;
                tradingHistoryHolder.fourthText.setText(dateHan);
                // Side 3 (sell) gets one colour and every other side the other. Both views are set
                // in each branch so a recycled row never keeps the previous colour.
                if (item.side == 3) {
                    tradingHistoryHolder.rankView.setTextColor(-16776961);
                    tradingHistoryHolder.fourthText.setTextColor(-16776961);
                } else {
                    tradingHistoryHolder.rankView.setTextColor(-65536);
                    tradingHistoryHolder.fourthText.setTextColor(-65536);
                }
                tradingHistoryHolder.fifthText.setText(item.text5);
                tradingHistoryHolder.sixthText.setText(item.text6);
                // flags is shown as its plain decimal string, with no formatting.
                String str = String.valueOf(item.flags);
                tradingHistoryHolder.flagsText.setText(str);
                tradingHistoryHolder.seventhText.setText(item.text7);
                tradingHistoryHolder.eighthText.setText(item.text8);
                // stamp1 and stamp3 use the shared setNumberText helper. stamp2 is instead
                // formatted directly with TimeUtils.numberFormat and set as plain text.
                TimeUtils.setNumberText(tradingHistoryHolder.stamp1View, item.stamp1);
                TimeUtils.setNumberText(tradingHistoryHolder.stamp3View, item.stamp3);
                String formatted = TimeUtils.numberFormat.format(item.stamp2);
                tradingHistoryHolder.stamp2View.setText(formatted);
                // In ratio mode the size column shows "1:" followed by size2, so size2 = 10
                // displays "1:10". Otherwise size1 is shown, and a zero becomes an empty cell
                // rather than "0".
                boolean ratioMode = ServerConfig.isRatioMode();
                TextView size = tradingHistoryHolder.sizeView;
                if (ratioMode) {
                    size.setText("1:" + item.size2);
                } else {
                    int size1 = item.size1;
                    if (size1 == 0) {
                        size.setText("");
                    } else {
                        size.setText(String.valueOf(size1));
                    }
                }
                tradingHistoryHolder.ninthText.setText(item.text9);
                return;
            }
            case 2: {
                TextViewHolder textViewHolder = (TextViewHolder) baseViewHolder;
                // Every BankingRecord field is put into a view verbatim; amount is already text,
                // so no number formatting happens here.
                BankingRecord data = (BankingRecord) ((BankingHistoryFragment) this.fragment).history.get(position);
                String formatted = data.type;
                textViewHolder.firstText.setText(formatted);
                textViewHolder.secondText.setText(data.amount);
                String str = data.bank;
                textViewHolder.thirdText.setText(str);
                String noteText = data.account;
                textViewHolder.fourthText.setText(noteText);
                String hanTypeText = data.date;
                textViewHolder.fifthText.setText(hanTypeText);
                String dateHan = data.state;
                textViewHolder.sixthText.setText(dateHan);
                // Only a type exactly equal to the literal "출금" takes the first colour, and any
                // other value takes the second. Type, bank and date share that colour, while
                // amount, account and state are never recoloured by this adapter.
                if (data.type.equals("출금")) {
                    textViewHolder.firstText.setTextColor(-16776961);
                    textViewHolder.thirdText.setTextColor(-16776961);
                    textViewHolder.fifthText.setTextColor(-16776961);
                } else {
                    textViewHolder.firstText.setTextColor(-65536);
                    textViewHolder.thirdText.setTextColor(-65536);
                    textViewHolder.fifthText.setTextColor(-65536);
                }
                return;
            }
            case 3: {
                ItemViewHolder itemViewHolder = (ItemViewHolder) baseViewHolder;
                CodeEntry entry = (CodeEntry) ((CodeListDialog) this.fragment).items.get(position);
                // Entries whose code market is 3 become a single centred title, with the subtitle
                // set to GONE so it takes no space. Entry type 4 adds the " / 야" suffix to that
                // title. All other entries show title() bottom-centred, with displayName() beneath
                // it.
                if (entry.code.market == 3) {
                    String sideText = entry.type == 4 ? "옵션 / 야" : "옵션";
                    itemViewHolder.titleView.setGravity(17);
                    itemViewHolder.titleView.setText(sideText);
                    itemViewHolder.subtitleView.setVisibility(8);
                } else {
                    String nameText = entry.title();
                    String codeText = entry.displayName();
                    itemViewHolder.titleView.setGravity(81);
                    itemViewHolder.titleView.setText(nameText);
                    itemViewHolder.subtitleView.setText(codeText);
                    // Set back to VISIBLE because a recycled holder may have hidden the subtitle
                    // while showing a market-3 row.
                    itemViewHolder.subtitleView.setVisibility(0);
                }
                // The holder's adapter is this adapter, so this is the same dialog as
                // this.fragment. The row at selectedIndex gets selectedIcon and every other row
                // gets normalIcon. Moving the selection therefore needs both the old and the new
                // position rebound.
                CodeListDialog codeListDialogFragment = (CodeListDialog) itemViewHolder.adapter.fragment;
                if (position == codeListDialogFragment.selectedIndex) {
                    itemViewHolder.itemView.setBackground(codeListDialogFragment.selectedIcon);
                } else {
                    itemViewHolder.itemView.setBackground(codeListDialogFragment.normalIcon);
                }
                return;
            }
            case 4: {
                ActionViewHolder actionHolder = (ActionViewHolder) baseViewHolder;
                OptionSelectFragment fragment = (OptionSelectFragment) this.fragment;
                // callItems drives the rows. callTotals and putTotals are looked up by the row's
                // expiry string, so a put total appears only when its expiry matches a call row.
                DerivativeCode code = (DerivativeCode) fragment.callItems.get(position);
                RangePair callPair = (RangePair) fragment.callTotals.get(code.expiry);
                RangePair putPair = (RangePair) fragment.putTotals.get(code.expiry);
                String expiryText = code.expiry;
                actionHolder.titleView.setText(expiryText);
                // A pair is displayed as "first(second)", so first A and second B give "A(B)". A
                // missing total clears the button text so that text from another expiry is not
                // left behind.
                if (callPair != null) {
                    actionHolder.firstButton.setText(callPair.first + "(" + callPair.second + ")");
                } else {
                    actionHolder.firstButton.setText("");
                }
                if (putPair != null) {
                    actionHolder.secondButton.setText(putPair.first + "(" + putPair.second + ")");
                } else {
                    actionHolder.secondButton.setText("");
                }
                OptionSelectFragment selectFragment = (OptionSelectFragment) actionHolder.adapter.fragment;
                // A row counts as selected only when selectedItem is non-null and the position
                // equals selectedIndex. When optionsType is 2, the footer background goes on the
                // first button and the title. For any other type it goes on the title and the
                // second button. Unselected rows get the middle, top and bottom backgrounds.
                if (selectFragment.selectedItem != null && position == selectFragment.selectedIndex) {
                    if (selectFragment.optionsType == 2) {
                        actionHolder.firstButton.setBackground(selectFragment.footerBackground);
                        actionHolder.titleView.setBackground(selectFragment.footerBackground);
                        actionHolder.secondButton.setBackground(selectFragment.bottomBackground);
                    } else {
                        actionHolder.firstButton.setBackground(selectFragment.middleBackground);
                        actionHolder.titleView.setBackground(selectFragment.footerBackground);
                        actionHolder.secondButton.setBackground(selectFragment.footerBackground);
                    }
                } else {
                    actionHolder.firstButton.setBackground(selectFragment.middleBackground);
                    actionHolder.titleView.setBackground(selectFragment.topBackground);
                    actionHolder.secondButton.setBackground(selectFragment.bottomBackground);
                }
                return;
            }
            case 5: {
                SymbolViewHolder symbolViewHolder = (SymbolViewHolder) baseViewHolder;
                // rowCache holds only the slice of the panel being shown. Adding rowOffset turns
                // the list position into the absolute row that every timeline index below is
                // compared with; for example, position 4 with rowOffset 100 is row 104.
                CacheEntry cacheEntry = (CacheEntry) ((SpeedPanel) this.fragment).rowCache.get(position);
                ProfitListAdapter item = symbolViewHolder.adapter;
                int row = position + ((SpeedPanel) item.fragment).rowOffset;
                String str1 = cacheEntry.priceText;
                symbolViewHolder.titleText.setText(str1);
                SpeedPanel panel = (SpeedPanel) item.fragment;
                ScheduleTimeline timeline = panel.timeline;
                // The title background is decided in order of precedence. currentIndex wins first,
                // then firstIndex. Next come rows inside liveIndex through lastIndex: flatColor if
                // below firstIndex, rowBaseColor otherwise. Every row outside that range gets
                // riseColor.
                if (row == timeline.currentIndex) {
                    symbolViewHolder.titleText.setBackgroundColor(panel.fallColor);
                } else {
                    int firstIndex = timeline.firstIndex;
                    if (row == firstIndex) {
                        symbolViewHolder.titleText.setBackgroundColor(panel.highlightColor);
                    } else if (row >= timeline.liveIndex && row <= timeline.lastIndex) {
                        if (row < firstIndex) {
                            symbolViewHolder.titleText.setBackgroundColor(panel.flatColor);
                        } else {
                            symbolViewHolder.titleText.setBackgroundColor(panel.rowBaseColor);
                        }
                    } else {
                        symbolViewHolder.titleText.setBackgroundColor(panel.riseColor);
                    }
                }
                // The subtitle marks liveIndex, lastIndex or nextIndex, in that order of
                // precedence, each with its own string and text colour. Any other row gets empty
                // text, and its colour is left unchanged.
                timeline = panel.timeline;
                if (row == timeline.liveIndex) {
                    symbolViewHolder.subtitleText.setText(panel.getString(2131886260));
                    symbolViewHolder.subtitleText.setTextColor(-65536);
                } else if (row == timeline.lastIndex) {
                    symbolViewHolder.subtitleText.setText(panel.getString(2131886293));
                    symbolViewHolder.subtitleText.setTextColor(-16776961);
                } else if (row == timeline.nextIndex) {
                    symbolViewHolder.subtitleText.setText(panel.getString(2131886489));
                    symbolViewHolder.subtitleText.setTextColor(-16711936);
                } else {
                    symbolViewHolder.subtitleText.setText("");
                }
                // The icons appear only on the row at pendingIndex, where -1 means no row.
                // positionType 3 shows iconView, 2 shows badgeView, and anything else hides both.
                // Every other row hides both as well, which clears what a recycled holder showed.
                int pendingIndex = timeline.pendingIndex;
                if (pendingIndex != -1 && pendingIndex == row) {
                    int mode = timeline.currentPosition.positionType;
                    if (mode == 3) {
                        symbolViewHolder.iconView.setVisibility(0);
                        symbolViewHolder.badgeView.setVisibility(8);
                    } else if (mode == 2) {
                        symbolViewHolder.iconView.setVisibility(8);
                        symbolViewHolder.badgeView.setVisibility(0);
                    } else {
                        symbolViewHolder.iconView.setVisibility(8);
                        symbolViewHolder.badgeView.setVisibility(8);
                    }
                } else {
                    symbolViewHolder.iconView.setVisibility(8);
                    symbolViewHolder.badgeView.setVisibility(8);
                }
                // offset and duration start from the cached values and may be raised by this row's
                // ActiveCounter. orderCount and len become the bracketed extras printed beside
                // them.
                int offset = cacheEntry.offset;
                int duration = cacheEntry.duration;
                ActiveCounter counter = (ActiveCounter) timeline.slotViews.get(row);
                int orderCount;
                int len;
                // A missing or empty counter leaves both extras at zero, so the row shows only the
                // cached numbers.
                if (counter == null || counter.items.size() <= 0) {
                    len = 0;
                    orderCount = 0;
                } else {
                    // The counter's entries count toward orderCount only when the cached offset is
                    // positive. len is the sum of volumeRemain over all entries regardless; for
                    // example, remains of 2, 5 and 1 give a total of 8.
                    if (offset > 0) {
                        orderCount = counter.items.size();
                    } else {
                        orderCount = 0;
                    }
                    Iterator<OrderOutstanding> it = counter.items.iterator();
                    int total = 0;
                    while (it.hasNext()) {
                        total += it.next().volumeRemain;
                    }
                    // recount() runs first, then activeCount is added to a positive offset and
                    // activeTotal to duration. For example, offset 10, activeCount 3, duration 4
                    // and activeTotal 2 give 13 and 6.
                    if (ServerConfig.useActiveCounts) {
                        counter.recount();
                        if (offset > 0) {
                            offset += counter.activeCount;
                        }
                        duration += counter.activeTotal;
                        len = total;
                    } else if (offset <= 0 || offset >= counter.items.size()) {
                        len = total;
                    } else {
                        offset += counter.items.size();
                        len = total;
                    }
                }
                // status 3 fills the left pair (priceText with offset, changeText with duration)
                // and blanks the right pair. status 2 mirrors this on volumeText and timeText. Any
                // other status blanks all four and chooses the panels by where the row lies.
                int status = cacheEntry.status;
                if (status == 3) {
                    // Order count shown in parentheses before the quantity
                    if (orderCount > 0) {
                        // A positive orderCount is drawn as a bold, coloured number in
                        // parentheses, so orderCount 2 with offset 13 gives "(2)  13". Without a
                        // count, an offset of zero leaves the cell empty.
                        SpannableStringBuilder ssb4 = new SpannableStringBuilder();
                        ssb4.append(String.valueOf(orderCount));
                        ssb4.setSpan(new ForegroundColorSpan(-16776961), 0, ssb4.length(), 33);
                        ssb4.setSpan(new StyleSpan(1), 0, ssb4.length(), 33);
                        SpannableStringBuilder ssb2 = new SpannableStringBuilder();
                        ssb2.append("(");
                        ssb2.append(ssb4);
                        ssb2.append(")  ");
                        ssb2.append(String.valueOf(offset));
                        symbolViewHolder.priceText.setText(ssb2);
                    } else if (offset == 0) {
                        symbolViewHolder.priceText.setText("");
                    } else {
                        symbolViewHolder.priceText.setText(String.valueOf(offset));
                    }
                    // len is bracketed the same way ahead of duration, so len 8 with duration 6
                    // gives "(8)  6". Unlike offset, a zero duration is still shown as "0".
                    if (len > 0) {
                        SpannableStringBuilder ssb6 = new SpannableStringBuilder();
                        ssb6.append(String.valueOf(len));
                        ssb6.setSpan(new ForegroundColorSpan(-16776961), 0, ssb6.length(), 33);
                        ssb6.setSpan(new StyleSpan(1), 0, ssb6.length(), 33);
                        SpannableStringBuilder ssb5 = new SpannableStringBuilder();
                        ssb5.append("(");
                        ssb5.append(ssb6);
                        ssb5.append(")  ");
                        ssb5.append(String.valueOf(duration));
                        symbolViewHolder.changeText.setText(ssb5);
                    } else {
                        symbolViewHolder.changeText.setText(String.valueOf(duration));
                    }
                    // The opposite panel is set to INVISIBLE rather than GONE, so it keeps its
                    // space in the layout. Its text views take dividerColor, while the active pair
                    // takes selectedColor.
                    symbolViewHolder.leftPanel.setVisibility(0);
                    symbolViewHolder.changeText.setBackgroundColor(panel.selectedColor);
                    symbolViewHolder.priceText.setBackgroundColor(panel.selectedColor);
                    symbolViewHolder.volumeText.setText("");
                    symbolViewHolder.timeText.setText("");
                    symbolViewHolder.rightPanel.setVisibility(4);
                    symbolViewHolder.volumeText.setBackgroundColor(panel.dividerColor);
                    symbolViewHolder.timeText.setBackgroundColor(panel.dividerColor);
                } else if (status == 2) {
                    // Order count shown in parentheses after the quantity
                    if (orderCount > 0) {
                        // Uses the same bold span as status 3 but in the other colour, with the
                        // count placed after the number: offset 13 with orderCount 2 gives "13
                        // (2)".
                        SpannableStringBuilder ssb4 = new SpannableStringBuilder();
                        ssb4.append(String.valueOf(orderCount));
                        ssb4.setSpan(new ForegroundColorSpan(-65536), 0, ssb4.length(), 33);
                        ssb4.setSpan(new StyleSpan(1), 0, ssb4.length(), 33);
                        SpannableStringBuilder ssb3 = new SpannableStringBuilder();
                        ssb3.append(String.valueOf(offset));
                        ssb3.append("  (");
                        ssb3.append(ssb4);
                        ssb3.append(")");
                        symbolViewHolder.volumeText.setText(ssb3);
                    } else if (offset == 0) {
                        symbolViewHolder.volumeText.setText("");
                    } else {
                        symbolViewHolder.volumeText.setText(String.valueOf(offset));
                    }
                    if (len > 0) {
                        // duration 6 with len 8 gives "6  (8)". As on the left side, a zero
                        // duration still prints "0".
                        SpannableStringBuilder ssb6 = new SpannableStringBuilder();
                        ssb6.append(String.valueOf(len));
                        ssb6.setSpan(new ForegroundColorSpan(-65536), 0, ssb6.length(), 33);
                        ssb6.setSpan(new StyleSpan(1), 0, ssb6.length(), 33);
                        SpannableStringBuilder ssb5 = new SpannableStringBuilder();
                        ssb5.append(String.valueOf(duration));
                        ssb5.append("  (");
                        ssb5.append(ssb6);
                        ssb5.append(")");
                        symbolViewHolder.timeText.setText(ssb5);
                    } else {
                        symbolViewHolder.timeText.setText(String.valueOf(duration));
                    }
                    symbolViewHolder.rightPanel.setVisibility(0);
                    symbolViewHolder.volumeText.setBackgroundColor(panel.textColor);
                    symbolViewHolder.timeText.setBackgroundColor(panel.textColor);
                    symbolViewHolder.priceText.setText("");
                    symbolViewHolder.changeText.setText("");
                    symbolViewHolder.leftPanel.setVisibility(4);
                    symbolViewHolder.changeText.setBackgroundColor(panel.dividerColor);
                    symbolViewHolder.priceText.setBackgroundColor(panel.dividerColor);
                } else {
                    symbolViewHolder.priceText.setText("");
                    symbolViewHolder.changeText.setText("");
                    symbolViewHolder.volumeText.setText("");
                    symbolViewHolder.timeText.setText("");
                    // With no status, maxVisible and lastSlot split the rows into bands, and -1
                    // switches a bound off. Rows strictly between the two show neither panel, rows
                    // up to maxVisible show the left panel, and rows from lastSlot on show the
                    // right panel. For example, with maxVisible 5 and lastSlot 9, rows 0 to 5 show
                    // left, 6 to 8 show none, and 9 onward show right.
                    int leftEndIndex = timeline.maxVisible;
                    if (row > leftEndIndex && row < timeline.lastSlot) {
                        symbolViewHolder.leftPanel.setVisibility(4);
                        symbolViewHolder.rightPanel.setVisibility(4);
                        symbolViewHolder.priceText.setBackgroundColor(panel.gridColor);
                        symbolViewHolder.changeText.setBackgroundColor(panel.gridColor);
                        symbolViewHolder.volumeText.setBackgroundColor(panel.gridColor);
                        symbolViewHolder.timeText.setBackgroundColor(panel.gridColor);
                    } else if (leftEndIndex != -1 && row <= leftEndIndex) {
                        symbolViewHolder.leftPanel.setVisibility(0);
                        symbolViewHolder.rightPanel.setVisibility(4);
                        symbolViewHolder.priceText.setBackgroundColor(panel.gridColor);
                        symbolViewHolder.changeText.setBackgroundColor(panel.gridColor);
                        symbolViewHolder.volumeText.setBackgroundColor(panel.dividerColor);
                        symbolViewHolder.timeText.setBackgroundColor(panel.dividerColor);
                    } else {
                        int rightStartIndex = timeline.lastSlot;
                        if (rightStartIndex != -1 && row >= rightStartIndex) {
                            symbolViewHolder.leftPanel.setVisibility(4);
                            symbolViewHolder.rightPanel.setVisibility(0);
                            symbolViewHolder.priceText.setBackgroundColor(panel.dividerColor);
                            symbolViewHolder.changeText.setBackgroundColor(panel.dividerColor);
                            symbolViewHolder.volumeText.setBackgroundColor(panel.gridColor);
                            symbolViewHolder.timeText.setBackgroundColor(panel.gridColor);
                        } else {
                            symbolViewHolder.leftPanel.setVisibility(4);
                            symbolViewHolder.rightPanel.setVisibility(4);
                            symbolViewHolder.priceText.setBackgroundColor(panel.gridColor);
                            symbolViewHolder.changeText.setBackgroundColor(panel.gridColor);
                            symbolViewHolder.volumeText.setBackgroundColor(panel.gridColor);
                            symbolViewHolder.timeText.setBackgroundColor(panel.gridColor);
                        }
                    }
                }
                return;
            }
            default: {
                OrderItemHolder orderItemHolder = (OrderItemHolder) baseViewHolder;
                // items mixes Position and OrderOutstanding messages behind TypedMessage. The type
                // decides both the cast and whether the row gets the fragment's liquidateIcon or
                // cancelIcon background.
                TypedMessage message = (TypedMessage) ((PositionListFragment) this.fragment).items.get(position);
                int type = message.type;
                // Type 1 must always be a Position and every other type an OrderOutstanding, or
                // the casts below fail.
                if (type == 1) {
                    orderItemHolder.itemView.setBackground(((PositionListFragment) orderItemHolder.adapter.fragment).liquidateIcon);
                    Position order = (Position) message;
                    // codeText follows the position's enabled flag. Its label and nameText come
                    // from fixed string resources, while priceText carries the symbol name and
                    // quantityText the code name.
                    orderItemHolder.codeText.setEnabled(order.enabled);
                    orderItemHolder.codeText.setText(2131886287);
                    orderItemHolder.nameText.setText(2131886202);
                    orderItemHolder.priceText.setText(order.symbolInfo.name);
                    orderItemHolder.quantityText.setText(order.codeName);
                    // ratioText shows the side label. positionType 3 gets one colour and every
                    // other type gets the other, matching the rule used for history rows.
                    orderItemHolder.ratioText.setText(ProtocolMappers.sideLabel(order.positionType));
                    if (order.positionType == 3) {
                        orderItemHolder.ratioText.setTextColor(-16776961);
                    } else {
                        orderItemHolder.ratioText.setTextColor(-65536);
                    }
                    // Only positions fill sideText, using the timestamp through setNumberText.
                    // statusText shows the volume as a plain decimal.
                    TimeUtils.setNumberText(orderItemHolder.sideText, order.timestamp);
                    orderItemHolder.statusText.setText(String.valueOf(order.volume));
                } else {
                    orderItemHolder.itemView.setBackground(((PositionListFragment) orderItemHolder.adapter.fragment).cancelIcon);
                    OrderOutstanding outstanding = (OrderOutstanding) message;
                    // Re-enabled explicitly because a recycled row may have been disabled by a
                    // Position.
                    orderItemHolder.codeText.setEnabled(true);
                    orderItemHolder.codeText.setText(2131886174);
                    orderItemHolder.nameText.setText(2131886415);
                    orderItemHolder.priceText.setText(outstanding.symbolInfo.name);
                    // For outstanding orders, the quantityText column carries the order's price
                    // field, whereas for positions it carries the code name.
                    orderItemHolder.quantityText.setText(outstanding.price);
                    orderItemHolder.ratioText.setText(ProtocolMappers.sideLabel(outstanding.positionType));
                    if (outstanding.positionType == 3) {
                        orderItemHolder.ratioText.setTextColor(-16776961);
                    } else {
                        orderItemHolder.ratioText.setTextColor(-65536);
                    }
                    // Cleared so a recycled row does not keep a Position timestamp.
                    orderItemHolder.sideText.setText("");
                    orderItemHolder.statusText.setText(String.valueOf(outstanding.volume));
                }
                return;
            }
        }
    }
}
