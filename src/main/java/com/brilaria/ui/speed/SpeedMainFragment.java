/*
 * Runs a trading screen that hosts three or four pages in a non-swipeable ViewPager2, chosen by
 * tab buttons, and ties them to one order listener for the current contract. Connection events
 * received in onEvent become message codes on a main-looper Handler whose MessageDispatcher acts
 * on them. updatePrice and updateOrders re-queue codes 33 and 34 every 3 s until the shared
 * ScheduleTimeline is loaded. switchContract replaces the controller in two passes, builds an
 * OrderBookDecoder or OrderTracker according to ServerConfig.marketDataMode, sends an init request
 * and retitles the screen. State shared with other code includes ClientConstants.currentCode,
 * OrderListener.current and the ScheduleTimeline singleton.
 */
package com.brilaria.ui.speed;

import app.trade.decor.FragmentItemAdapter;
import app.net.AppUtils;
import app.net.BaseFragment;
import app.chart.BaseChartFragment;
import app.chart.ChartPage;
import app.chart.OrderEntryFragment;
import app.chart.PositionListFragment;
import app.chart.SpeedPanel;
import app.config.ServerConfig;
import app.connection.ClientConstants;
import app.connection.ConnectionManager;
import app.connection.EventListener;
import app.code.CodeEntry;
import app.code.DerivativeCode;
import app.code.StockCode;
import app.market.OptionChainRepository;
import app.market.OrderListener;
import app.dispatch.MessageDispatcher;
import app.quote.OrderBookDecoder;
import app.io.RequestWriter;
import app.timeline.ScheduleTimeline;
import app.timeline.ActiveCounter;
import app.session.ListenerList;
import app.session.SessionManager;
import tracker.OrderTracker;

import com.brilaria.ui.MainActivity;

import app.common.AppLog;

import app.util.TimeUtils;

import app.event.BalanceEvent;
import app.event.OrderEvent;
import app.event.PositionEvent;
import app.event.PriceEvent;
import app.event.TimerEvent;
import app.event.TradeEvent;

import trade.order.LongTriple;
import trade.order.Position;
import trade.order.OrderOutstanding;
import trade.order.OrderOutstandingList;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;

public class SpeedMainFragment extends BaseFragment implements View.OnClickListener, EventListener{
    /**
     * Listener for the current contract, built by switchContract and detached by
     * releaseController. It is null while no contract is active, or after a build found no
     * matching market and type.
     */
    public OrderListener controller = null;
    public DerivativeCode selectedOption = null;
    public ViewPager2 pager = null;
    public FragmentItemAdapter pagerAdapter = null;
    public View rootView;

    public TextView profitText;
    public TextView totalText;
    public Button tabButton;
    public TextView costText;
    public TextView feeText;
    public TextView timeText;

    public MediaPlayer mediaPlayer;

    public Button tabButton2;
    public Button tabButton3;
    public Button tabButton4;


    /**
     * Page that updatePrice and updateOrders notify of changes. Only the first page build assigns
     * it, to page1.
     */
    public BaseChartFragment currentPage = null;

    public SpeedPanel page1 = null;
    public OrderEntryFragment page2 = null;
    public PositionListFragment page3 = null;

    public ChartPage page4 = null;


    /**
     * Pages in adapter order, iterated as BaseChartFragment. The list is filled once, and on later
     * view creation the same objects are put into a new adapter.
     */
    public final ArrayList pages = new ArrayList();



    /**
     * Id of the last clicked tab button, starting at the first tab's id.
     */
    public int selectedTab = 2131296410;


    public SpeedMainFragment() {
        // makes sure the shared timeline exists
        ScheduleTimeline.getInstance();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(2131492936, container, false);

        pager = (ViewPager2)rootView.findViewById(2131297118);
        pager.setUserInputEnabled(false);
            if (pager != null) {
                    // The first view creation builds the pages. When pages or an adapter already
                    // exist, as after the view is destroyed and rebuilt, a new adapter reuses the
                    // kept pages and points each host back at this fragment.
                    if (pages.isEmpty() && pagerAdapter == null) {
                        pagerAdapter = new FragmentItemAdapter(this);

                        // tab title strings are looked up but not handed to the adapter
                        page1 = new SpeedPanel(this);
                        getString(2131886263);
                        pagerAdapter.addFragment(page1);

                        page2 = new OrderEntryFragment(this);
                        getString(2131886429);
                        pagerAdapter.addFragment(page2);

                        page3 = new PositionListFragment(this);
                        getString(2131886206);
                        pagerAdapter.addFragment(page3);

                        pages.add(page1);
                        pages.add(page2);
                        pages.add(page3);

                        // The chart page is only built when ServerConfig.enabled is set. It then
                        // sits at index 3, which the fourth tab button selects.
                        if(ServerConfig.enabled) {
                            page4 = new ChartPage(this);
                            getString(2131886190);
                            pagerAdapter.addFragment(page4);
                            pages.add(page4);
                        }
                        currentPage = page1;


                    } else {
                        pagerAdapter = new FragmentItemAdapter(this);

                        page1.host = this;
                        getString(2131886263);
                        pagerAdapter.addFragment(page1);

                        page2.host = this;
                        getString(2131886429);
                        pagerAdapter.addFragment(page2);

                        page3.host = this;
                        getString(2131886206);
                        pagerAdapter.addFragment(page3);


                        if(ServerConfig.enabled) {
                            // Assumes page4 was built, which holds when ServerConfig.enabled has
                            // the same value as at the first build.
                            page4.host = this;
                            getString(2131886190);
                            pagerAdapter.addFragment(page4);
                        }


                    }

                pager.setAdapter(pagerAdapter);
                // With the limit equal to the page count, every page stays created while off
                // screen.
                pager.setOffscreenPageLimit(pagerAdapter.items.size());
            }


        tabButton= (Button) rootView.findViewById(2131296410);
        tabButton.setOnClickListener(this);

        tabButton2= (Button) rootView.findViewById(2131296411);
        tabButton2.setOnClickListener(this);

        tabButton3= (Button) rootView.findViewById(2131296412);
        tabButton3.setOnClickListener(this);


        tabButton4= (Button) rootView.findViewById(2131296409);
        tabButton4.setOnClickListener(this);
        // Without the chart page the fourth button is GONE, so page index 3 cannot be requested.
        if(!ServerConfig.enabled) {
            tabButton4.setVisibility(View.GONE);
        }


        profitText= ((TextView)rootView.findViewById(2131297008));

        totalText = ((TextView)rootView.findViewById(2131297068));


        costText= (TextView)rootView.findViewById(2131297009);
        feeText= (TextView)rootView.findViewById(2131297080);
        timeText = (TextView)rootView.findViewById(2131297079);


        MainActivity activity = (MainActivity)getActivity();
        if(activity != null) {
            // Hides the main menu while this screen is shown; the settings screen turns it back
            // on.
            activity.setMainMenuVisible(false);
        }



        return rootView;
    }

        @Override
        public final void onStop() {
            super.onStop();
        }

        @Override
        public final void onPause() {
            super.onPause();
        }

        @Override
        public final void onStart() {
            super.onStart();

            setTitle(getString(2131886494));


            Handler handler = this.handler;
            // Codes 1 and 2 are handled 200 ms and 400 ms after start, in that order.
            handler.sendEmptyMessageDelayed(1, 200);
            handler.sendEmptyMessageDelayed(2, 400);

            // The six event types are registered on every start and only removed in onDestroyView,
            // so events keep arriving between onStop and the view's destruction.
            ConnectionManager.getInstance().addListener(BalanceEvent.class, this);
            ConnectionManager.getInstance().addListener(PositionEvent.class, this);
            ConnectionManager.getInstance().addListener(OrderEvent.class, this);
            ConnectionManager.getInstance().addListener(TradeEvent.class, this);
            ConnectionManager.getInstance().addListener(TimerEvent.class, this);
            ConnectionManager.getInstance().addListener(PriceEvent.class, this);
        }


        @Override
        public final void onResume() {
            super.onResume();
        }

        @Override
        public final void onDestroyView() {
            // Event listening stops before the controller is released.
            ConnectionManager.getInstance().removeListener(this);


            releaseController();

            super.onDestroyView();
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            // Pairs with the MediaPlayer created in onCreate.
            mediaPlayer.release();
        }

        @Override
        public final void onClick(View v) {
            AppUtils.disableTemporarily(v);

            int id = v.getId();
            // Each tab id selects page 0 to 3 and marks only its own button. An unknown id leaves
            // the tabs alone but still queues the two messages below.
            if (id == 2131296410) {
                selectedTab = id;
                pager.setCurrentItem(0);
                tabButton.setSelected(true);
                tabButton2.setSelected(false);
                tabButton3.setSelected(false);
                tabButton4.setSelected(false);

            } else if (id == 2131296411) {
                selectedTab = id;
                pager.setCurrentItem(1);
                tabButton.setSelected(false);
                tabButton2.setSelected(true);
                tabButton3.setSelected(false);
                tabButton4.setSelected(false);

            } else if (id == 2131296412) {
                selectedTab = id;

                pager.setCurrentItem(2);
                tabButton.setSelected(false);
                tabButton2.setSelected(false);
                tabButton3.setSelected(true);
                tabButton4.setSelected(false);

            } else if(id == 2131296409) {
                selectedTab = id;

                pager.setCurrentItem(3);
                tabButton.setSelected(false);
                tabButton2.setSelected(false);
                tabButton3.setSelected(false);
                tabButton4.setSelected(true);


            }

            Handler handler = this.handler;


            // Codes 33 and 34 are the ones onEvent sends for timer and price events and that
            // updatePrice and updateOrders re-queue; here they follow a tab change by 500 ms and
            // 600 ms.
            handler.sendEmptyMessageDelayed(33, 500);
            handler.sendEmptyMessageDelayed(34, 600);

        }


        @Override
        public final void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mediaPlayer = new MediaPlayer();

        }


    /**
     * Bound to the main looper, so dispatched messages and the retries posted by switchContract
     * run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(13, this));


    /**
     * Detaches the controller by first emptying its listener list. It is then taken out of
     * SessionManager's listener map when ServerConfig.flagCc is set, otherwise out of
     * ConnectionManager's handler map, each under that map's lock. Next it is marked live and
     * paused and cleared from OrderListener.current if it is the current one. With no controller,
     * only the final nulling happens.
     */
    public final void releaseController() {
        OrderListener c = controller;
        if(c != null) {
            c.listeners.clear();

            if(ServerConfig.flagCc) {
                SessionManager sessionManager = SessionManager.getInstance();
                synchronized (sessionManager.listenersByType) {
                    ListenerList list = (ListenerList) sessionManager.listenersByType.get(OrderListener.class);
                    if(list != null) {
                        list.remove(c);
                    }
                }
            }else {
                ConnectionManager connectionManager = ConnectionManager.getInstance();
                synchronized (connectionManager.handlersByType) {
                    ArrayList list = (ArrayList) connectionManager.handlersByType.get(OrderListener.class);
                    if(list != null) {
                        list.remove(c);
                    }
                }
            }

            c.setLive(true);


            c.setPaused(true);
            if (c == OrderListener.current) {
                OrderListener.current = null;
            }
        }
        controller = null;
    }




    /**
     * Shows zero for cost, fee and total, and the connection's elapsed time and profit as they
     * stand, without reading the counters that updateStats uses.
     */
    public final void refreshTimers() {


        setAmountText(costText, 0);
        setAmountText(feeText, 0);

        //-- total
        setAmountText(totalText, 0);


        long time = ConnectionManager.getInstance().elapsedTime;
        setAmountText(timeText, time);


        //-- profit
        long profit = ConnectionManager.getInstance().profit;
        setAmountText(profitText, profit);
    }



    /**
     * Changes the contract in two passes. Example: with a controller on contract A and a call for
     * B, the first pass releases A, drops queued messages, hands active pages a null quote and
     * posts a retry 500 ms later. The retry finds no controller and builds one for B. Called with
     * the current contract and no force, the method only re-adds this fragment as a listener and
     * refreshes the title and pages.
     */
    public final void switchContract(final BaseChartFragment caller, CodeEntry code, final boolean forced) {
        // an existing controller is replaced when forced or when the requested entry differs from the current one
        if(controller != null && (forced || code != null && code != ClientConstants.currentCode &&
                (ClientConstants.currentCode == null ||
                !code.code.equals(ClientConstants.currentCode.code) ||
                code.type != ClientConstants.currentCode.type))) {
            releaseController();

            Handler handler = this.handler;
            // Drops any still-queued message with these codes, so none of them runs between
            // releasing the old contract and building the new one.
            handler.removeMessages(4);
            handler.removeMessages(5);
            handler.removeMessages(6);
            handler.removeMessages(21);
            handler.removeMessages(22);
            handler.removeMessages(23);
            handler.removeMessages(24);
            handler.removeMessages(25);
            handler.removeMessages(31);
            handler.removeMessages(32);
            handler.removeMessages(33);
            handler.removeMessages(34);




            for (Iterator<BaseChartFragment> i = pages.iterator(); i.hasNext(); ) {
                BaseChartFragment item = i.next();

                if(item.isViewActive()) {
                    item.onQuote(null);
                }
            }



            final CodeEntry retryCode = code;
            // The retry keeps the caller and code but drops forced; since controller is now null,
            // it takes the build path.
            this.handler.postDelayed(() -> switchContract(caller, retryCode, false), 500);
            return;
        }

        if(controller == null) {

            // The shared timeline is reset and every active page paused before a new listener is
            // built.
            ScheduleTimeline.getInstance().reset();

            for (Iterator<BaseChartFragment> i = pages.iterator(); i.hasNext(); ) {
                BaseChartFragment item = i.next();
                if(!item.isViewActive()) {
                    continue;
                }

                item.onPagePause();
            }

            // fall back to the main contract when no usable entry was given
            if (code == null || code.code == null || code.code.market == 0 || code.type == 0) {
                // An entry is unusable when it or its code is null or its market or type is 0. In
                // that case the option chain's first code is used with type 2.
                StockCode main = OptionChainRepository.getInstance().getFirstCode();
                code = new CodeEntry(main, 2);
            }



            OrderListener listener = null;
            // marketDataMode 2 builds OrderBookDecoder and 3 builds OrderTracker; for example, market
            // 2 with type 4 under 2 gives OrderBookDecoder(code, 5). Any other limit, market or
            // type leaves listener null.
            switch(ServerConfig.marketDataMode){
                case 2:
                    if(code.code.market == 2) {
                        switch(code.type) {
                            case 2:
                                listener = new OrderBookDecoder(code, 1, (byte) 0);
                                break;

                            case 4:
                                listener = new OrderBookDecoder(code, 5);
                                break;
                        }
                    }else if(code.code.market == 3){
                        switch(code.type){
                            case 2:
                                listener = new OrderBookDecoder(code, 3, (byte) 0);
                                break;

                            case 4:
                                listener = new OrderBookDecoder(code, 3);
                                break;
                        }
                    }else if(code.code.market == 4) {
                        listener = new OrderBookDecoder(code, 0, (byte) 0);
                    }

                    break;

                // Mode 3 uses OrderTracker for markets 2, 3 and 4. Type 2 gives a second argument
                // of 1 and type 4 gives 0, while market 4 always gets 1 whatever its type.
                case 3:
                    if(code.code.market == 2) {
                        switch(code.type){
                            case 2:
                                listener = new OrderTracker(code, 1);
                                break;

                            case 4:
                                listener = new OrderTracker(code, 0);
                                break;
                        }
                    }else if(code.code.market == 3) {
                        switch (code.type) {
                            case 2:
                                listener = new OrderTracker(code, 1);
                                break;

                            case 4:
                                listener = new OrderTracker(code, 0);
                                break;
                        }
                    }else if(code.code.market == 4) {
                        listener = new OrderTracker(code, 1);
                    }

                    break;



            }

            // Both are set even when null, so a failed build also clears the global current
            // listener. In that case currentCode and the title stay as they were.
            OrderListener.current = listener;
            controller = listener;

            if(listener == null) {
                return;
            }

            // currentCode is taken from the built listener's entry rather than from the code
            // passed in.
            ClientConstants.currentCode = controller.entry;






            // The notice text is a resource string, then ": " and the contract's korName, with an
            // exchange suffix added only for type 3 or type 4.
            String message = getString(2131886481)+": "+ClientConstants.currentCode.code.korName;
            if(ClientConstants.currentCode.type == 3){
                message += "(CME)";
            }else if(ClientConstants.currentCode.type == 4) {
                message += "(EUREX)";
            }
            ConnectionManager.getInstance().sendNotice(message);


            ArrayList list = controller.listeners;
            // The contains check keeps this fragment from being added twice.
            if (!list.contains(this)) {
                list.add(this);
            }


            CodeEntry last_ = listener.entry;


            // The init request is sent only when the listener has an entry and
            // OrderListener.isActive() holds. With flagCc it goes over the session connection and
            // is skipped when there is none; otherwise ConnectionManager sends it. Any exception
            // is only logged.
            if (last_ != null && OrderListener.isActive()) {

                try {
                    RequestWriter w = new RequestWriter();
                    w.sendCurrentInit(listener.entry);
                    if (ServerConfig.flagCc) {
                        SessionManager s = SessionManager.getInstance();
                        if (s.connection != null) {
                            s.connection.send(w);
                        }

                    } else {
                        ConnectionManager.getInstance().sendRequest(w);
                    }

                } catch (Exception e) {
                    AppLog.v(listener, e);
                }
            }


        }else{
            // The controller is kept; this only makes sure the fragment listens to it.
            ArrayList list = controller.listeners;
            if(!list.contains(this)) {
                list.add(this);
            }
        }

        // The entry's title is appended in brackets at 0.65 size: base title T and entry title E
        // give T followed by " (E)". When there is no entry title, newTitle is passed as it is,
        // null or empty.
        String newTitle = null;
        if(controller != null && controller.entry != null){
            newTitle = controller.entry.title();
        }

        String title = getString(2131886494);

        if(newTitle != null && newTitle.length() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(" (");
            builder.append(newTitle);
            builder.append(")");
            builder.setSpan(new RelativeSizeSpan(0.65f), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder builder_ = new SpannableStringBuilder();
            builder_.append(title);
            builder_.append(builder);

            setTitle(builder_);
        }else{
            setTitle(newTitle);
        }

        for (Iterator<BaseChartFragment> i = pages.iterator(); i.hasNext(); ) {
            BaseChartFragment item = i.next();
            if(!item.isViewActive()) {
                continue;
            }


            // Active pages are reset for the new or kept contract; inactive ones are skipped.
            item.reset();
        }
    }


    /**
     * Fills the stat texts from the connection's counters and does nothing while they are null.
     * Example: counters 100, 20 and 500 with profit 30 show cost 100, fee 120, total 500 and
     * profit 130.
     */
    public final void updateStats() {
        LongTriple pair = ConnectionManager.getInstance().counters;
        if (pair == null) {
            return;
        }


        setAmountText(costText, pair.first);

        long total = pair.first + pair.second;
        setAmountText(feeText, total);


        setAmountText(totalText, pair.third);


        //-- trade time
        long time = ConnectionManager.getInstance().elapsedTime;
        setAmountText(timeText, time);


        //-- profit
        long profit1 = pair.first;
        long profit2 = ConnectionManager.getInstance().profit;
        setAmountText(profitText, profit1+profit2);

        if(profit1+profit2 != 0) {
            // loaded is set once the summed profit is nonzero; this method never clears it.
            ConnectionManager.getInstance().loaded = true;
        }
    }


    /**
     * Retries through message 33 every 3 s until the timeline is loaded. The first queued Position
     * for the current stock decides pendingIndex, which stays -1 when there is no match.
     */
    public final void updatePrice() {
        if(ClientConstants.currentCode == null) {
            return;
        }

        ScheduleTimeline timeline = ScheduleTimeline.getInstance();
        if(!timeline.loaded) {
            handler.sendEmptyMessageDelayed(33, 3000);
            return;
        }


        ConnectionManager dispatcher = ConnectionManager.getInstance();
        StockCode code = ClientConstants.currentCode.code;

        Position last = null;
        if(!dispatcher.itemList.isEmpty()) {

            // The emptiness check runs outside the lock. The scan itself holds the list's lock and
            // stops at the first Position for this code.
            synchronized (dispatcher.itemList) {
                for (Iterator<Position> i = dispatcher.itemList.iterator(); i.hasNext(); ) {
                    Position item = i.next();
                    if (item.symbolInfo.equals(code)) {
                        last = item;
                        break;
                    }
                }
            }
        }

        // -1 is set first so a missing position leaves no stale index behind.
        timeline.pendingIndex = -1;
        timeline.currentPosition = last;
        if(last != null) {
            // The price is scaled to an integer key by nDotPos. With nDotPos 2, 123.456 becomes
            // 12345.6, then 12346 after HALF_UP, which indexAt turns into a slot index.
            BigDecimal times = BigDecimal.TEN.pow(last.symbolInfo.nDotPos);
            long key = last.price.multiply(times).setScale(0, RoundingMode.HALF_UP).longValue();
            timeline.pendingIndex = timeline.indexAt(key);
        }

        // currentPage must be set here; the first view build sets it to page1.
        currentPage.onOrderUpdate();
    }


    public final void updateOrders(final Object src) {
        if(ClientConstants.currentCode == null) {
            return;
        }

        if(!ScheduleTimeline.getInstance().loaded) {
            // src is attached to message 34, the code onEvent also sends with price events, and is
            // delivered again after 3 s.
            Message m2 = handler.obtainMessage(34, src);
            handler.sendMessageDelayed(m2, 3000);

            return;
        }

        OrderOutstanding target = null;
        // Only an OrderOutstanding source can start the timer below; any other src just causes the
        // resync.
        if(src instanceof OrderOutstanding) {
            target = (OrderOutstanding) src;
            target.toString();
        }

        ScheduleTimeline timeline = ScheduleTimeline.getInstance();
        StockCode code = ClientConstants.currentCode.code;
        Handler handler = this.handler;

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        OrderOutstandingList openOrders = new OrderOutstandingList();
        // Open orders are copied under the map's lock, so the loops below work on a snapshot
        // without holding it.
        synchronized (connectionManager.itemsByKey) {
            OrderOutstandingList saved = (OrderOutstandingList) connectionManager.itemsByKey.get(code);
            if (saved != null) {
                openOrders.addAll(saved);
            }
        }

        // drop slot entries whose order is no longer open
        ArrayList removed = null;
        // An order stays in its slot only when the snapshot has an order with the same orderNum
        // and volume left. Slots themselves are kept even when emptied, and the removed list is
        // reused and cleared for each slot.
        for (int i = 0; i < timeline.slotViews.size(); i++) {
            if (removed != null) {
                removed.clear();
            }
            ActiveCounter slot = (ActiveCounter) timeline.slotViews.valueAt(i);
            for (int j = 0; j < slot.items.size(); j++) {
                OrderOutstanding order = (OrderOutstanding) slot.items.get(j);
                boolean open = false;
                for (Iterator it = openOrders.iterator(); it.hasNext(); ) {
                    OrderOutstanding item = (OrderOutstanding) it.next();
                    if (item.orderNum == order.orderNum && item.volumeRemain > 0) {
                        open = true;
                        break;
                    }
                }
                if (!open) {
                    if (removed == null) {
                        removed = new ArrayList();
                    }
                    removed.add(order);
                }
            }
            if (removed != null && removed.size() > 0) {
                slot.items.removeAll(removed);
            }
        }

        // put each open order into the slot of its price
        for (Iterator it = openOrders.iterator(); it.hasNext(); ) {
            OrderOutstanding order = (OrderOutstanding) it.next();
            if (order.volumeRemain > 0) {
                // The price string is parsed as a long and mapped to a slot index; an unseen index
                // gets a new, empty ActiveCounter.
                int key = timeline.indexAt(TimeUtils.parseLong(order.price));
                ActiveCounter slot = (ActiveCounter) timeline.slotViews.get(key);
                if (slot == null) {
                    slot = new ActiveCounter();
                    slot.items = new OrderOutstandingList();
                    slot.activeCount = 0;
                    slot.activeTotal = 0;
                    timeline.slotViews.put(key, slot);
                }
                OrderOutstandingList orders = slot.items;
                OrderOutstanding existing = null;
                for (Iterator slotIterator = orders.iterator(); slotIterator.hasNext(); ) {
                    OrderOutstanding item = (OrderOutstanding) slotIterator.next();
                    if (order.orderNum == item.orderNum) {
                        existing = item;
                        break;
                    }
                }
                int quantity = order.volumeRemain;
                if (quantity > 0) {
                    if (existing != null) {
                        // A changed remaining volume replaces the stored object with the new one
                        // and carries over the earlier timestamp. An unchanged volume leaves the
                        // slot alone and clears existing, so no timer is cancelled.
                        if (existing.volumeRemain != quantity) {
                            order.timestamp = existing.timestamp;
                            orders.remove(existing);
                            orders.add(order);
                        } else {
                            existing = null;
                        }
                    } else {
                        orders.add(order);
                    }
                } else if (existing != null) {
                    orders.remove(existing);
                }

                if (ServerConfig.orderTimerEnabled) {
                    if (existing != null && order.volumeRemain <= 0) {
                        int messageId = timeline.pendingMessages.get(existing.orderNum);
                        if (messageId > 0) {
                            timeline.pendingMessages.delete(existing.orderNum);
                            handler.removeMessages(messageId);
                        }
                    }
                    // schedule a timeout message for a newly placed order
                    if (target != null && target.fakeUpdate && target.volumeRemain > 0 && target.orderNum == order.orderNum) {
                        int messageId;
                        do {
                            // Ids are drawn from 20000 to 24999 and redrawn while
                            // pendingMessages.get returns nonzero for the drawn id.
                            messageId = timeline.random.nextInt(5000) + 20000;
                        } while (timeline.pendingMessages.get(messageId) != 0);
                        target.timestamp = System.currentTimeMillis();
                        // Maps the order number to its message id. The message fires after 8 s
                        // unless a later pass cancels it through the removal above.
                        timeline.pendingMessages.put(target.orderNum, messageId);
                        handler.sendEmptyMessageDelayed(messageId, 8000);
                    }
                }
            }
        }

        // Called after every resync, once the timeline is loaded.
        currentPage.onSessionStart();
    }


    /**
     * Profit and total are written with the shared decimal format in opaque black; every other
     * view goes through TimeUtils.bindAmount.
     */
    public final void setAmountText(final TextView view, long value) {
        if(view == profitText || view == totalText) {
            view.setText(TimeUtils.decimalFormat.format(value));
            view.setTextColor(0xFF000000);

            return;

        }

        TimeUtils.bindAmount(view, value);

    }

    @Override
    public final void onEvent(Class eventClass, Object paramA, Object paramB) {
        Handler handler = this.handler;
        if(eventClass == BalanceEvent.class) {
            handler.sendEmptyMessage(3);

        }else if(eventClass == PositionEvent.class) {
            handler.sendEmptyMessage(3);

        }else if(eventClass == OrderEvent.class) {
            handler.obtainMessage(31, paramA).sendToTarget();

        }else if(eventClass == TradeEvent.class) {
            handler.obtainMessage(32, paramA).sendToTarget();

        }else if(eventClass == TimerEvent.class){

            handler.sendEmptyMessage(33);
        }else if(eventClass == PriceEvent.class) {
            handler.obtainMessage(34, paramA).sendToTarget();
        }


    }
}
