/*
 * Receives binary records from the active connection thread, parses them into account,
 * environment, position, order, notice and history data, and sends the results as events to
 * listeners registered per event class. onPacket reads the record kind and routes it to
 * handleBusinessMessage or handleTextMessage. Those methods write shared fields such as the
 * inherited account fields, envValues, itemList, itemsByKey, counters and the notice lists, and
 * then call notifyListeners. startLogin or startAnonymous creates the ConnectionThread that later
 * calls onPacket, onTimeout and onClosed. If a thread is already active, it is cancelled first and
 * the start is reposted after 2000 ms. cancelTask detaches the listener, the activity and the task
 * so that later callbacks from the old thread have no effect.
 */
package app.connection;

import app.ui.ShowErrorRunnable;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.brilaria.ui.MainActivity;

import app.common.AppLog;

import app.code.CodeEntry;
import app.code.LiquidationAction;
import app.code.OutstandingMap;
import app.code.StockCode;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import accounts.BaseManager;
import app.model.EnvKey;
import app.model.Notice;
import accounts.NoticeList;
import app.code.DateFormats;
import app.core.EnumFromIntException;
import app.config.ServerConfig;
import errors.SequenceException;
import app.event.DataEvent;
import app.event.BannerEvent;
import app.event.CodeListEvent;
import app.event.DailyProfitEvent;
import app.event.RefreshEvent;
import app.event.NoticeEvent;
import app.event.OrderEvent;
import app.event.PositionEvent;
import app.event.BalanceEvent;
import app.event.PriceEvent;
import app.event.ClientEventResult;
import app.event.BankingHistoryResponse;
import app.event.ErrorEvent;
import app.event.ReconnectEvent;
import app.event.TradingHistoryResponse;
import app.event.TradeEvent;
import app.event.StateEvent;
import app.event.StatusEvent;
import app.event.TimerEvent;
import app.event.ResponseEvent;
import app.session.ListenerList;
import app.session.OrderReplyListener;
import handlers.SessionListener;
import jobs.StartAnonymousTask;
import app.error.ProtocolMappers;
import app.market.OptionChainRepository;
import app.market.OrderListener;
import trade.order.LongTriple;
import trade.order.Position;
import trade.order.OrderInfo;
import trade.order.OrderOutstanding;
import trade.order.OrderOutstandingList;
import trade.order.PriceRange;
import app.io.BinaryReader;
import app.io.RequestWriter;
import app.reply.OrderReply;
import records.BankingRecord;
import records.DailyProfitList;
import records.BankingHistoryList;
import records.OrderHistoryRecord;
import records.StatList;
import records.TimedRecord;
import settings.ConfigKey;
import protocol.Packet;
import app.code.CodeTable;
import app.task.LoginTask;
import app.net.AppUtils;

/**
 * Extends BaseManager, so the account fields copied in subType 1 and the header read in
 * readCodeList are this object's own fields. Implements ConnectionListener, so the connection
 * thread can call back into it.
 */
public final class ConnectionManager extends BaseManager implements ConnectionListener {

    /**
     * Created lazily by getInstance. Until then the field stays null.
     */
    public static volatile ConnectionManager instance;

    /**
     * Full notice list. Each subType 9 record clears it and rebuilds it from the packet, then
     * sorts it with the notices' natural ordering.
     */
    public final NoticeList sortedEntries = new NoticeList(0);
    /**
     * Notices that arrive one at a time through subType 14, newest at index 0. A subType 9 full
     * reload empties this list.
     */
    public final NoticeList recentEntries = new NoticeList(0);
    /**
     * Environment values from readEnvironment. It is never cleared, so keys that a later message
     * leaves out keep their earlier values.
     */
    public final EnumMap<EnvKey, String> envValues = new EnumMap<EnvKey, String>(EnvKey.class);
    /**
     * Entries from the comma-separated ENV_STOCKS_DISABLES value, trimmed, with empty items
     * dropped. The set keeps arrival order and collapses repeats, so "A, B,,A" gives [A, B].
     */
    public final LinkedHashSet<String> stocksDisabled = new LinkedHashSet<>();

    public String lastMessage = "";

    /**
     * Account totals. subType 6 writes all three; subType 8 updates only first and leaves second
     * and third as they were.
     */
    public final LongTriple counters = new LongTriple();
    /**
     * Positions from the last subType 6 record. Each one is added at the front, so the list holds
     * them in reverse arrival order. subType 8 swaps single entries in place.
     */
    public final LinkedList itemList = new LinkedList();
    /**
     * Outstanding orders grouped by their symbolInfo, one OrderOutstandingList per symbol. Every
     * subType 5 record rebuilds it.
     */
    public final OutstandingMap itemsByKey = new OutstandingMap(3);

    /**
     * Receives progress from notifyStatus. Set when a connection starts and cleared by cancelTask.
     */
    public volatile StatusListener progressListener = null;
    /**
     * Must be a MainActivity when not null, because onClosed casts it to show the close error.
     */
    public volatile ActivityHolder activity = null;

    /**
     * Maps an event class to its ListenerList. It is read and changed only while holding this
     * map's monitor.
     */
    public final HashMap listenersByType = new HashMap();
    /**
     * Handler class to ListenerList, read under this map's monitor.
     */
    public final HashMap handlersByType = new HashMap();

    public boolean loaded = false;
    /**
     * The current connection. onTimeout and onClosed ignore callbacks from any other task, and
     * sendRequest drops requests while it is null.
     */
    public ConnectionThread activeTask;
    public boolean running = false;
    public boolean enabled = false;

    /**
     * Set by startLogin and blanked by startAnonymous. Case 1 of handleBusinessMessage appends it
     * to the key under which it stores a value.
     */
    public String loginUser;
    public String loginPassword;

    /**
     * Creates the shared instance on the first call and returns the same object on later calls.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    @Override
    public final void onPacket(final BinaryReader packet) {
        try {
            if (!packet.readRecord(false)) {
                return;
            }
            final int intent = packet.kind;
            if (intent == 2) {
                handleBusinessMessage(packet);
            } else if (intent == 3) {
                handleTextMessage(packet);
            }
        } catch (Exception e) {
            AppLog.report(e);
        }
    }

    @Override
    public final void onTimeout(final BaseConnection task) {
        if (activeTask != task) {
            return;
        }
        activeTask.timedOut = true;
        activeTask.setStatus(9);
    }

    @Override
    public final void onClosed(final BaseConnection task, final Exception e) {
        if (e != null) {
            AppLog.warn(this, e);
        }
        if (activeTask == task) {
            activeTask = null;
        }
        try {
            if (activity != null) {
                final MainActivity host = (MainActivity) activity;
                if (!host.isFinishing()) {
                    host.runOnUiThread(new ShowErrorRunnable(host, 3, e));
                }
            }
        } catch (Exception e2) {
            AppLog.warn(this, e2);
        }
    }

    /**
     * A listener already in the list for this type is not added again. The same listener may still
     * be registered under several event types.
     */
    public final void addListener(final Class type, final EventListener listener) {
        synchronized (this.listenersByType) {
            ListenerList list = (ListenerList) this.listenersByType.get(type);
            if (list == null) {
                list = new ListenerList();
                this.listenersByType.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * Returns null for keys that no environment message has supplied yet.
     */
    public final String getEnvValue(final EnvKey key) {
        return (String) envValues.get(key);
    }

    /**
     * True only while a task exists, is in phase 3 and is not closed.
     */
    public final boolean isConnected() {
        return activeTask != null && activeTask.phase == 3 && !activeTask.closed;
    }


    /**
     * The first int selects the handler: 1 is a reconnect notice, 2 is a server notification with
     * its own sub type, 4 is a trade notification and 8 is an order reply. Other values are
     * ignored. A failure to read or map that int is logged and ends the method.
     * EnumFromIntException thrown later, in case 1, reaches onPacket.
     */
    public final void handleBusinessMessage(BinaryReader packet) throws EnumFromIntException {
        int messageType;

        try {
            if (packet.buffer.position() > 10) {
                packet.buffer.position();
            }
            messageType = ProtocolMappers.lookupCode9(packet.buffer.getInt());

        } catch (Exception e) {
            AppLog.warn(this, e);
            return;
        }

        switch (messageType) {
            case 1: {
                // The raw code is offset by the build number before it indexes table 14. For
                // example, build number 100 and raw code 103 give index 3. Any index outside the
                // table throws before the table is read.
                final int rawCode = packet.buffer.getInt();
                final int index = rawCode - ServerConfig.buildNumber;
                if (index < 0 || index >= CodeTable.codes(14).length) {
                    throw new EnumFromIntException(ProtocolMappers.concatInt("calculated index = ", index), rawCode);
                }
                if (CodeTable.codes(14)[rawCode - ServerConfig.buildNumber] == 11) {
                    try {
                        if (false) {
                            throw (UnsupportedEncodingException) null;
                        }
                        // Only table value 11 is handled. The fields are two strings and an int,
                        // in that order. The first character of the first string, or 'A' when that
                        // string is empty, is stored under a fixed key suffixed with loginUser.
                        // The second string and the int go out as a ReconnectEvent.
                        final String first = packet.readString();
                        final String msg = packet.readString();
                        final int code = packet.buffer.getInt();
                        final char initial = first.length() > 0 ? first.charAt(0) : 'A';
                        final String user = this.loginUser;
                        final String arg = String.valueOf(initial);
                        AppLog.store("5IA02AQPSAA0B7L7A0FYL3A0FYB7L6B4A5A0_" + user, arg, true);
                        this.notifyListeners(ReconnectEvent.class, msg, code);
                    } catch (final UnsupportedEncodingException e4) {
                        e4.printStackTrace();
                    }
                }
                break;
            }

            case 2: {
                // Each sub type below reads its own layout from the bytes that follow this int.
                // Sub types with no branch leave the rest of the record unread.
                final int subType = ProtocolMappers.lookupCode41Offset(packet.buffer.getInt());

                if (subType == 1) {
                    // The account block is parsed into a separate object first. If read throws,
                    // none of this manager's account fields have been changed yet.
                    final BaseManager ctx = new BaseManager();
                    ctx.read(packet);
                    this.accountNumber = ctx.accountNumber;
                    this.accountName = ctx.accountName;
                    this.accountType = ctx.accountType;
                    this.userId = ctx.userId;
                    this.userName = ctx.userName;
                    this.branchCode = ctx.branchCode;
                    this.grade = ctx.grade;
                    // The option account fields are copied only when the server configuration has
                    // an option account. Otherwise they keep their previous values.
                    if (ServerConfig.hasOptionAccount()) {
                        this.optionAccount = ctx.optionAccount;
                        this.optionName = ctx.optionName;
                    }
                    this.status = ctx.status;
                    if (ServerConfig.hasOptionAccount()) {
                        this.optionStatus = ctx.optionStatus;
                    }
                    this.loginTime = ctx.loginTime;
                    this.serverTime = ctx.serverTime;
                    this.sessionKey = ctx.sessionKey;
                    this.marketState = ctx.marketState;
                    this.permissions = ctx.permissions;
                    this.remark = ctx.remark;
                    this.userType = ctx.userType;
                    this.leverage = ctx.leverage;
                    this.leverageSelectable = ctx.leverageSelectable;
                    this.mileage = ctx.mileage;
                    this.overnightDeposit = ctx.overnightDeposit;
                    this.profit = ctx.profit;
                    this.elapsedTime = ctx.elapsedTime;
                    this.connectionState = ctx.connectionState;
                    this.bankName = ctx.bankName;
                    this.ownerName = ctx.ownerName;
                    this.balance = ctx.balance;
                    ((Buffer) packet.buffer).position(packet.buffer.limit());
                    notifyListeners(RefreshEvent.class, null, null);
                    notifyListeners(StateEvent.class, null, null);
                    notifyListeners(StatusEvent.class, null, null);
                } else if (subType == 3) {
                    // Reads the environment with banner notification enabled, then makes sure the
                    // shared OrderReply configuration object exists before returning.
                    readEnvironment(packet, true);
                    notifyListeners(RefreshEvent.class, null, null);
                    notifyListeners(StateEvent.class, null, null);
                    notifyListeners(StatusEvent.class, null, null);
                    if (OrderReply.instance == null) {
                        final OrderReply mgr = new OrderReply(24);
                        mgr.values = new EnumMap<ConfigKey, String>(ConfigKey.class);
                        OrderReply.instance = mgr;
                    }
                    OrderReply.instance.getClass();
                } else if (subType == 2) {
                    try {
                        if (false) {
                            throw (UnsupportedEncodingException) null;
                        }
                        // An error notification is a skipped int, an int code and a text, sent as
                        // the data and msg of an ErrorEvent.
                        packet.skipInt();
                        final Class eventType = ErrorEvent.class;
                        final int code = packet.buffer.getInt();
                        final String text2 = packet.readString();
                        notifyListeners(eventType, code, text2);
                    } catch (final UnsupportedEncodingException e4) {
                        e4.printStackTrace();
                    }
                } else if (subType == 4) {
                    // Listeners hear about a new code list only when the repository reports a
                    // successful load.
                    if (OptionChainRepository.getInstance().load(packet)) {
                        notifyListeners(CodeListEvent.class, null, null);
                    }
                } else if (subType != 7) {
                    if (subType == 6) {
                        // Stays null if parsing fails before the action is read. The catch below
                        // returns in that case, so no event carries a null from a failed parse.
                        LiquidationAction liquidationAction = null;
                        // Counters are zeroed and the list cleared before parsing. If parsing
                        // fails partway, the list stays partially filled and no PositionEvent or
                        // TimerEvent is sent.
                        synchronized (itemList) {
                            try {
                                counters.first = 0L;
                                counters.second = 0L;
                                counters.third = 0L;
                                itemList.clear();
                                // Header fields in order: user id string, name string, stock code
                                // id, a mapped int, the liquidation action index, and the position
                                // count.
                                final String userId = packet.readString();
                                final String name = packet.readString();
                                final int code2 = packet.buffer.getInt();
                                final StockCode stockCode = OptionChainRepository.getInstance().getById(code2);
                                ProtocolMappers.lookupCode4Next(packet.buffer.getInt());
                                liquidationAction = LiquidationAction.fromIndex(packet.buffer.getInt());
                                final int repeatN = packet.buffer.getInt();

                                for (int ri = 0; ri < repeatN; ++ri) {
                                    final Position orderInfo = new Position();
                                    orderInfo.parse(packet);
                                    // Three positions that arrive as A, B, C end up as C, B, A in
                                    // the list.
                                    itemList.addFirst(orderInfo);
                                    if (orderInfo.symbolInfo == stockCode) {
                                        final int addedQty = orderInfo.volume;
                                    }
                                }
                                // The totals follow the positions: first, a skipped long,
                                // second... more exactly first, second, one skipped long, third
                                // and one more skipped long, plus three further skipped longs when
                                // extendedTotals is set.
                                counters.first = packet.buffer.getLong();
                                counters.second = packet.buffer.getLong();
                                packet.skipLong();
                                counters.third = packet.buffer.getLong();
                                packet.skipLong();

                                if (ServerConfig.extendedTotals) {
                                    packet.skipLong();
                                    packet.skipLong();
                                    packet.skipLong();
                                }
                            } catch (Exception e2) {
                                AppLog.warn(ClientConstants.class, e2);
                                return;
                            }
                        }
                        // Both events are sent after the itemList monitor is released, so
                        // listeners that lock itemList themselves do not nest inside this lock.
                        notifyListeners(PositionEvent.class, liquidationAction, null);
                        notifyListeners(TimerEvent.class, liquidationAction, null);
                    } else if (subType == 5) {
                        OrderOutstanding outstandingDetail = null;
                        // Any read failure below leaves the map partly rebuilt and sends no
                        // PriceEvent.
                        synchronized (itemsByKey) {
                            try {
                                itemsByKey.clear();
                                // selectedNumber picks the order to report. The last order whose
                                // orderNum matches it, or whose volumeRemain is 0, wins. For
                                // example, with orders 7, 9, 9 and selectedNumber 9, the third
                                // order is sent.
                                final int selectedNumber = packet.buffer.getInt();
                                final int count = packet.buffer.getInt();

                                for (int bi = 0; bi < count; ++bi) {
                                    // The timestamp is zeroed before parse fills the order.
                                    final OrderOutstanding order = new OrderOutstanding(2);
                                    order.timestamp = 0L;
                                    order.parse(packet);
                                    // Orders are grouped under the symbolInfo object, and a list
                                    // is created the first time a symbol appears.
                                    OrderOutstandingList listData = (OrderOutstandingList) itemsByKey.get(order.symbolInfo);
                                    if (listData == null) {
                                        listData = new OrderOutstandingList();
                                        itemsByKey.put(order.symbolInfo, listData);
                                    }
                                    listData.add(order);
                                    if (selectedNumber == order.orderNum || order.volumeRemain == 0) {
                                        outstandingDetail = order;
                                    }
                                }
                            } catch (Exception e2) {
                                AppLog.warn(ClientConstants.class, e2);
                                return;
                            }
                        }
                        itemsByKey.toString();
                        // outstandingDetail is null when no order matched, and listeners receive
                        // that null.
                        notifyListeners(PriceEvent.class, outstandingDetail, null);
                    } else if (subType == 8) {
                        boolean replaced = false;
                        try {
                            // The layout is one total, a skipped long (plus three more when
                            // extendedTotals is set), a count, and then at most one Position, even
                            // if the count is larger than 1.
                            counters.first = packet.buffer.getLong();
                            packet.skipLong();
                            if (ServerConfig.extendedTotals) {
                                packet.skipLong();
                                packet.skipLong();
                                packet.skipLong();
                            }
                            final int orderCount = packet.buffer.getInt();
                            if (orderCount != 0) {
                                final Position orderInfo = new Position();
                                if (orderInfo.parse(packet)) {
                                    // Replace the listed order with the same code in place
                                    final Iterator iterator = itemList.iterator();
                                    while (iterator.hasNext()) {
                                        final Position existing = (Position) iterator.next();
                                        // The match is by the same symbolInfo object. If no listed
                                        // position matches, the new one is dropped and not added.
                                        if (orderInfo.symbolInfo == existing.symbolInfo) {
                                            // Removing and re-inserting at the same index keeps
                                            // the position's place in the order listeners see.
                                            final int idx = itemList.indexOf(existing);
                                            itemList.remove(idx);
                                            itemList.add(idx, orderInfo);
                                            replaced = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            AppLog.warn(ClientConstants.class, e2);
                            return;
                        }
                        // BalanceEvent is always sent. PositionEvent and TimerEvent are sent only
                        // when an entry was actually replaced.
                        notifyListeners(BalanceEvent.class, null, null);
                        if (replaced) {
                            notifyListeners(PositionEvent.class, null, null);
                            notifyListeners(TimerEvent.class, null, null);
                        }
                    } else if (subType == 9) {
                        // After a skipped int comes the notice count. Notices that fail to read
                        // are left out, so the list can be shorter than the count.
                        packet.skipInt();
                        final int ne = packet.buffer.getInt();
                        sortedEntries.clear();
                        recentEntries.clear();
                        for (int ni = 0; ni < ne; ++ni) {
                            final Notice msg2 = new Notice();
                            if (msg2.read(packet)) {
                                sortedEntries.add(msg2);
                            }
                        }
                        Collections.sort(sortedEntries);
                        sortedEntries.size();
                        notifyListeners(NoticeEvent.class, null, null);
                    } else if (subType == 14) {
                        // One new notice is put at the front of recentEntries, and the event
                        // carries that notice as data.
                        final Notice notice = new Notice();
                        if (notice.read(packet)) {
                            recentEntries.add(0, notice);
                            notifyListeners(NoticeEvent.class, notice, null);
                        }
                    } else if (subType == 13 || subType == 15 || subType == 16) {
                        // These sub types are not handled.
                    } else if (subType == 35) {
                        // Listeners get the packet itself, positioned just after the skipped int,
                        // and read the body themselves.
                        packet.skipInt();
                        notifyListeners(ClientEventResult.class, packet, null);
                    } else if (subType == 10) {
                        // The layout is two skipped ints, the record count, and three longs (total
                        // profit, net profit, balance), followed by the records. A record that
                        // fails to read ends the method with no event.
                        packet.skipInt();
                        final StatList statData = new StatList();
                        try {
                            statData.clear();
                            packet.skipInt();
                            final ByteBuffer buf = packet.buffer;
                            statData.count = buf.getInt();
                            statData.totalProfit = buf.getLong();
                            statData.netProfit = buf.getLong();
                            statData.balance = buf.getLong();
                            for (int si = 0; si < statData.count; ++si) {
                                final OrderHistoryRecord record = new OrderHistoryRecord();
                                if (!record.read(packet)) {
                                    return;
                                }
                                statData.add(record);
                            }
                        } catch (Exception e2) {
                            AppLog.warn(statData, e2);
                            return;
                        }
                        notifyListeners(TradingHistoryResponse.class, statData, null);
                    } else if (subType == 12) {
                        // After two skipped ints, the count gives the number of six-string banking
                        // records that follow.
                        packet.skipInt();
                        final BankingHistoryList typed = new BankingHistoryList();
                        try {
                            typed.clear();
                            packet.skipInt();
                            typed.count = packet.buffer.getInt();
                            // Each banking record is six strings in a fixed order. If any of them
                            // fails, the list is dropped and no BankingHistoryResponse is sent.
                            for (int pi = 0; pi < typed.count; ++pi) {
                                final BankingRecord record2 = new BankingRecord();
                                try {
                                    record2.date = packet.readString();
                                    record2.type = packet.readString();
                                    record2.amount = packet.readString();
                                    record2.bank = packet.readString();
                                    record2.account = packet.readString();
                                    record2.state = packet.readString();
                                } catch (Exception e2) {
                                    AppLog.warn(record2, e2);
                                    return;
                                }
                                typed.add(record2);
                            }
                        } catch (Exception e2) {
                            AppLog.warn(typed, e2);
                            return;
                        }
                        notifyListeners(BankingHistoryResponse.class, typed, null);
                    } else if (subType == 11) {
                        // After one skipped int come the record format and the count. The first
                        // record is a summary whose bought, sold and profit fill totalProfit,
                        // averageProfit and days. The remaining count minus 1 records are the
                        // rows, so a count of 4 gives one summary and three rows.
                        packet.skipInt();
                        final DailyProfitList excDate = new DailyProfitList();
                        try {
                            excDate.clear();
                            excDate.format = packet.buffer.getInt();
                            excDate.count = packet.buffer.getInt();
                            // The summary record is read even when the count is 0 or 1. In those
                            // cases the list ends up with no rows.
                            final TimedRecord rec0 = new TimedRecord();
                            if (!rec0.read(excDate.format, packet)) {
                                return;
                            }
                            excDate.totalProfit = rec0.bought;
                            excDate.averageProfit = rec0.sold;
                            excDate.days = rec0.profit;
                            for (int ri2 = 1; ri2 < excDate.count; ++ri2) {
                                final TimedRecord record3 = new TimedRecord();
                                if (!record3.read(excDate.format, packet)) {
                                    return;
                                }
                                excDate.add(record3);
                            }
                        } catch (Exception e2) {
                            AppLog.warn(excDate, e2);
                            return;
                        }
                        notifyListeners(DailyProfitEvent.class, excDate, null);
                    } else if (subType == 17) {
                        // Each price range entry produces its own OrderEvent. Entries whose
                        // stock code is unknown, or whose read fails, are skipped.
                        final int ne2 = packet.buffer.getInt();

                        // Each entry is a skipped int, the stock code id, a mapped int, a skipped
                        // long, and the two range values.
                        for (int ei = 0; ei < ne2; ++ei) {
                            final PriceRange data = new PriceRange();
                            data.first = 0;
                            data.second = 0;
                            try {
                                packet.skipInt();
                                final ByteBuffer buf2 = packet.buffer;
                                final int alphaCode = buf2.getInt();
                                ProtocolMappers.lookupCode4Next(buf2.getInt());
                                packet.skipLong();
                                data.first = buf2.getInt();
                                data.second = buf2.getInt();
                                final StockCode code3 = OptionChainRepository.getInstance().getById(alphaCode);
                                if (code3 == null) {
                                    continue;
                                }
                            } catch (Exception e2) {
                                AppLog.warn(data, e2);
                                continue;
                            }
                            notifyListeners(OrderEvent.class, data, null);
                        }
                    }
                }
                break;
            }

            case 4: {
                // The first int is validated through the mapping. A failure here is not caught
                // locally and reaches onPacket.
                ProtocolMappers.lookupCode7Next(packet.buffer.getInt());
                // Step back so the notification is read from its first field
                final int rewindPos = packet.buffer.position() - 4;
                ((Buffer) packet.buffer).position(rewindPos);

                final OrderInfo order2 = new OrderInfo();
                try {
                    final ByteBuffer buf3 = packet.buffer;
                    // Field order: order number, three skipped ints, stock code id, side, a
                    // checked code, a string, the position type, another string, the code name, a
                    // state index and a final skipped int.
                    order2.orderNum = ProtocolMappers.lookupCode7Next(buf3.getInt());
                    packet.skipInt();
                    packet.skipInt();
                    packet.skipInt();
                    final int raw4 = buf3.getInt();
                    order2.symbolInfo = OptionChainRepository.getInstance().getById(raw4);
                    order2.marketType = ProtocolMappers.fromSideChar(buf3.getInt());
                    ProtocolMappers.checkKnownCode(buf3.getInt());
                    packet.readString();
                    order2.positionType = buf3.getInt();
                    packet.readString();
                    order2.codeName = packet.readString();
                    final int vi = buf3.getInt();

                    // The state index is shifted by one, so -1 selects table entry 0. Any value
                    // that falls outside table 9 throws, and the catch below logs it and sends no
                    // TradeEvent.
                    final int ci = vi + 1;
                    if (ci < 0 || ci >= CodeTable.codes(9).length) {
                        throw new EnumFromIntException("calculated index = " + ci, vi);
                    }
                    final int stateCode = CodeTable.codes(9)[ci];
                    packet.skipInt();

                    // Notifications for stock codes the repository doesn't know end here, with no
                    // event.
                    if (order2.symbolInfo == null) {
                        return;
                    }
                } catch (Exception e2) {
                    AppLog.warn(order2, e2);
                    return;
                }

                // Order number 5 also vibrates the device for 500 ms at the default amplitude. The
                // vibrator is looked up once and cached in AppUtils, through VibratorManager on
                // API 31 and later and through the older vibrator service before that.
                if (order2.orderNum == 5) {
                    final Context appCtx = AppUtils.appContext;
                    if (AppUtils.vibrator == null) {
                        if (Build.VERSION.SDK_INT >= 31) {
                            AppUtils.vibrator = ((VibratorManager) appCtx.getSystemService("vibrator_manager")).getDefaultVibrator();
                        } else {
                            AppUtils.vibrator = (Vibrator) appCtx.getSystemService("vibrator");
                        }
                    }
                    AppUtils.vibrator.vibrate(VibrationEffect.createOneShot(500L, -1));
                }
                notifyListeners(TradeEvent.class, order2, null);
                break;
            }

            case 8: {
                // Value 5 is parsed here as an OrderReply and passed to OrderReplyListener handlers. All
                // other values go to OrderListener handlers, which read the packet themselves.
                final int value = ProtocolMappers.lookupCode6Shifted(packet.buffer.getInt());
                if (value == 5) {
                    final OrderReply reply = new OrderReply();
                    if (reply.read(packet)) {
                        dispatchToHandlers(OrderReplyListener.class, value, packet, reply);
                    }
                } else {
                    dispatchToHandlers(OrderListener.class, value, packet, null);
                }
                break;
            }
        }
    }

    /**
     * The first int is mapped to the record type, and a failure there is logged and ends the
     * method.
     */
    public final void handleTextMessage(final BinaryReader packet) {
        final ByteBuffer buf;
        final int recordType;
        try {
            buf = packet.buffer;
            recordType = ProtocolMappers.lookupCode8(buf.getInt());
        } catch (Exception e) {
            AppLog.warn(this, e);
            return;
        }
        // The defaults are set before reading, but any read failure still returns without sending
        // anything. Listeners therefore only ever see fully read records.
        final Packet status = new Packet();
        status.type = 1;
        status.code = 0;
        status.detail = 0;
        status.title = "";
        status.text = "";
        // The time is when the record arrived here, in the DateFormats Seoul zone, not a time read
        // from the packet.
        status.time = LocalDateTime.now(DateFormats.seoulZone);
        try {
            status.type = recordType;
            status.code = buf.getInt();
            status.detail = buf.getInt();
            status.title = packet.readString();
            status.text = packet.readString();
        } catch (Exception e2) {
            AppLog.warn(status, e2);
            return;
        }
        // The same Packet object goes first to DataEvent listeners and then to ResponseEvent
        // listeners, so changes made by the first group are visible to the second.
        this.notifyListeners(DataEvent.class, status, null);
        this.notifyListeners(ResponseEvent.class, status, null);
    }

    /**
     * Only sessionResult, result and message are passed on to the listener. An exception from the
     * listener is logged and not propagated.
     */
    public final void notifyStatus(final int sessionResult, final int result, final String message, final Throwable error) {
        try {
            if (progressListener != null) {
                progressListener.onResponse(this, sessionResult, result, message);
            }
        } catch (Exception e2) {
            AppLog.warn(this, e2);
        }
    }

    /**
     * The handler list is looked up under the map's monitor and iterated outside it. When there
     * are no handlers, the packet position is left unchanged.
     */
    public final void dispatchToHandlers(final Class type, final int value, final BinaryReader packet, final OrderReply orderResult) {
        ListenerList handlers = null;
        synchronized (handlersByType) {
            handlers = (ListenerList) handlersByType.get(type);
        }
        if (handlers != null && handlers.size() > 0) {
            // Every handler reads the body from the same start position
            final int bodyStart = packet.buffer.position();
            for (final SessionListener handler : (AbstractCollection<SessionListener>) handlers) {
                ((OrderListener) handler).handle(value, packet);
                ((Buffer) packet.buffer).position(bodyStart);
            }
        }
    }

    /**
     * Runs every listener for this exact class synchronously on the calling thread. During packet
     * handling that is the thread that called onPacket. What data and msg hold depends on the
     * event type; for example, ErrorEvent gets an int code and a text.
     */
    public final void notifyListeners(final Class type, final Object data, final Object msg) {
        ListenerList list = null;
        synchronized (this.listenersByType) {
            list = (ListenerList) this.listenersByType.get(type);
        }
        if (list != null && list.size() > 0) {
            for (EventListener listener : (AbstractCollection<EventListener>) list) {
                listener.onEvent(type, data, msg);
            }
        }
    }

    public final void sendRequest(final RequestWriter request) {
        // The field is read once, so a concurrent cancelTask that nulls it can't cause a failure
        // between the check and the send. With no task, the request is silently dropped.
        final BaseConnection task = activeTask;
        if (task != null) {
            task.send(request);
        }
    }

    /**
     * Reads the account header into this manager and then expects the next notification to be type
     * 4, the code list. Any other type, or a failed load, throws SequenceException.
     */
    public final void readCodeList(final BinaryReader packet) throws EnumFromIntException, SequenceException {
        this.read(packet);
        final int cmd = ProtocolMappers.lookupCode41Offset(packet.buffer.getInt());
        if (cmd != 4) {
            throw new SequenceException("cmd != BDN_SERVER_NOTIFY_TYPE.BDN_SERVER_NOTF_CODE, cmd = ".concat(ProtocolMappers.serverNotifyName(cmd)));
        }
        final OptionChainRepository mgr = OptionChainRepository.getInstance();
        final boolean result = mgr.load(packet);
        if (!result) {
            throw new SequenceException("initRecvCodeManager return false");
        }
    }

    /**
     * Reads key and value pairs until a key code maps to ENV_COUNT, then reads the optional mode
     * int. Selected values are copied into the shared OrderReply configuration. Returns false only
     * when an exception escapes. Pairs stored before a failure stay in envValues.
     */
    public final boolean readEnvironment(final BinaryReader msg, boolean initBanner) {
        try {
            while (true) {
                final int keyCode = msg.buffer.getInt();
                if (EnvKey.fromCode(keyCode) == EnvKey.ENV_COUNT) {
                    break;
                }
                final EnvKey key = EnvKey.fromCode(keyCode);
                final String value = msg.readString();
                this.envValues.put(key, value);
            }
            try {
                // The trailing mode value is optional. A missing value is swallowed and leaves
                // marketDataMode unchanged.
                final int n = msg.buffer.getInt();
                // Mode 1 sets marketDataMode to 2. Mode 2 sets it to 3 and clears available. Any
                // other value changes nothing.
                switch (n) {
                    case 1: {
                        ServerConfig.marketDataMode = 2;
                        break;
                    }
                    case 2: {
                        ServerConfig.marketDataMode = 3;
                        ServerConfig.available = false;
                        break;
                    }
                }
            } catch (Exception e2) {
                e2.getMessage();
            }

            // Creates the shared configuration object if no earlier message has created it.
            if (OrderReply.instance == null) {
                final OrderReply mgr = new OrderReply(24);
                mgr.values = new EnumMap<ConfigKey, String>(ConfigKey.class);
                OrderReply.instance = mgr;
            }
            final OrderReply config = OrderReply.instance;
            final String s0 = (String) this.envValues.get(EnvKey.ENV_LOGIN_BANNER_ENABLE);
            if (s0 != null) {
                final String prev = (String) ((EnumMap) config.values).put(ConfigKey.BCFG_LOGIN_BANNER_ENABLE, s0);
            }
            final String s3 = (String) this.envValues.get(EnvKey.ENV_LOGIN_BANNER_STRING);
            if (s3 != null) {
                final String prev2 = (String) ((EnumMap) config.values).put(ConfigKey.BCFG_LOGIN_BANNER_STRING, s3);
            }
            final String s4 = (String) this.envValues.get(EnvKey.ENV_LOGIN_BANNER_COLOR);
            if (s4 != null) {
                final String prev3 = (String) ((EnumMap) config.values).put(ConfigKey.BCFG_LOGIN_BANNER_COLOR, s4);
            }

            // The three login banner values are stored under fixed keys even when they are null.
            // Only the third call passes true.
            AppLog.store("P9HZSABSIZRIA1CUA0AVA1X8I7BRCUI7A1AVA0SAI7", s0, false);
            AppLog.store("TBF56AG1AUA5G32HF5FYG3VXMWG62HGYG2G6A5G3AU", s3, false);
            AppLog.store("XNHX3II0HX3HIYJZHSH6IYTXHZ1IJZHRI03II01I", s4, true);

            final String s5 = (String) this.envValues.get(EnvKey.ENV_HOME_PAGE);
            if (s5 != null) {
                final String prev4 = (String) ((EnumMap) config.values).put(ConfigKey.BCFG_HOME_PAGE, s5);
            }

            final String s6 = (String) this.envValues.get(EnvKey.ENV_CLIENT_THEME_TYPE);
            if (s6 != null) {
                final String prev5 = (String) ((EnumMap) config.values).put(ConfigKey.BCFG_CLIENT_THEME_TYPE, s6);
            }

            final String s7 = (String) this.envValues.get(EnvKey.ENV_STOCKS_DISABLES);
            // The disabled set is rebuilt only when the key is present. If the key is absent, the
            // previous contents stay.
            if (s7 != null) {
                this.stocksDisabled.clear();
                for (final String item : s7.split(",")) {
                    final String trimmed = item.trim();
                    if (trimmed.length() > 0) {
                        this.stocksDisabled.add(trimmed);
                    }
                }
            }

            boolean ok = true;
            // BannerEvent is sent only when the caller asks for it and at least one of the six
            // main banner keys has a value, including values kept from earlier messages.
            if (initBanner && (this.envValues.get(EnvKey.ENV_MAIN_BANNER_ENABLE) != null || this.envValues.get(EnvKey.ENV_MAIN_BANNER_STRING) != null || this.envValues.get(EnvKey.ENV_MAIN_BANNER_COLOR) != null || this.envValues.get(EnvKey.ENV_MAIN_BANNER2_ENABLE) != null || this.envValues.get(EnvKey.ENV_MAIN_BANNER2_STRING) != null || this.envValues.get(EnvKey.ENV_MAIN_BANNER2_COLOR) != null)) {
                this.notifyListeners(BannerEvent.class, null, null);
            }
            return ok;

        } catch (Exception e) {
            AppLog.warn(this, e);
            return false;
        }
    }

    /**
     * Removes the listener from the list of every event type, not just one.
     */
    public final void removeListener(final EventListener listener) {
        synchronized (this.listenersByType) {
            final Collection values = this.listenersByType.values();
            final Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                final ListenerList list = (ListenerList) iterator.next();
                list.remove(listener);
            }
        }
    }

    /**
     * Builds and sends one order entry. For example, price "1,250" is sent as "1250". Any
     * exception, including one from a null price, is logged and nothing is sent.
     */
    public final void sendOrder(final CodeEntry code, final int side, final int priceKind, final String price, final String quantity) {
        try {
            // Commas are removed from the price only. The quantity is sent unchanged.
            final String cleanPrice = price.replace(",", "");
            final RequestWriter request = new RequestWriter();
            request.sendOrderEntry(code, side, priceKind, cleanPrice, quantity);
            this.sendRequest(request);
        } catch (Exception e) {
            AppLog.warn(this, e);
        }
    }

    /**
     * Sends the message with empty strings for the other fields and type 1, which passes the
     * checks in sendNamedRequest.
     */
    public final void sendNotice(final String message) {
        this.sendNamedRequest(message, "", "", 1, "");
    }

    /**
     * Returns false for any null argument or for type 0. The message gets a fixed symbol and a
     * space as a prefix. A true result only means the request was handed to sendRequest, which
     * drops it when no task is active.
     */
    public final boolean sendNamedRequest(final String message, final String xid, final String token, final int type, final String value) {
        if (message == null || xid == null || token == null || type == 0 || value == null) {
            return false;
        }
        try {
            final RequestWriter request = new RequestWriter();
            final String prefix = "\u24dc ";
            request.sendTraderNotify(prefix.concat(message), xid, token, type, value);
            this.sendRequest(request);
            return true;
        } catch (Exception e) {
            AppLog.warn(this, e);
            return false;
        }
    }

    public final void startLogin(final StatusListener listener, final String username, final String password) {
        // With a connection already active, that connection is cancelled with reason 5 and the
        // login is reposted as a LoginTask after 2000 ms. This call then returns without starting
        // anything.
        if (activeTask != null) {
            cancelTask(5);
            AppUtils.postDelayed(new LoginTask(this, listener, username, password, 2), 2000L);
            return;
        }
        // The listener and credentials are stored before the thread starts, because callbacks from
        // the new thread may rely on them.
        progressListener = listener;
        loginUser = username;
        loginPassword = password;
        (activeTask = new ConnectionThread(1)).start(this);
    }

    /**
     * Same order of steps as startLogin, but with blank credentials, a ConnectionThread created
     * with 0 instead of 1, and StartAnonymousTask as the reposted retry.
     */
    public final void startAnonymous(final StatusListener listener) {
        if (activeTask != null) {
            cancelTask(5);
            AppUtils.postDelayed(new StartAnonymousTask(this, listener, 2, false), 2000L);
            return;
        }
        progressListener = listener;
        loginUser = "";
        loginPassword = "";
        (activeTask = new ConnectionThread(0)).start(this);
    }

    /**
     * Detaching progressListener and activity before the status change means the closing task
     * can't report progress, and onClosed shows no error dialog. Nulling activeTask makes
     * onTimeout and onClosed ignore that task afterwards.
     */
    public final void cancelTask(int reason) {
        this.progressListener = null;
        this.activity = null;
        if (this.activeTask != null) {
            this.activeTask.setStatus(reason);
        }

        this.activeTask = null;
        this.lastMessage = "";
    }


}
