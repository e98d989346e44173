/*
 * Routes Android Handler messages for several screens, and for one connection object, through a
 * single Handler.Callback. Each instance is built with an integer type and a target object.
 * handleMessage switches on type to cast the target, then on msg.what to choose the action. Many
 * branches update the target's fields or views and then post follow-up messages to the target's
 * own handler, so a repaint, a scroll or a server request lands in a later delivery. Messages for
 * the speed-trading screen go to handleSpeedMessage, which rebuilds the shared ScheduleTimeline
 * ladder and sends requests through ConnectionManager. Every return in both methods yields false,
 * so the Handler also runs its own handleMessage.
 */
package app.dispatch;

import app.sync.LockHolder;
import app.util.ValueChecks;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.chart.BaseChartFragment;
import app.chart.OrderEntryFragment;
import app.chart.PositionListFragment;
import app.chart.SpeedPanel;
import app.code.CodeEntry;
import app.code.DetailedStockCode;
import app.code.Quote;
import app.code.StockCode;
import app.config.ServerConfig;
import app.connection.ClientConstants;
import app.connection.ConnectionManager;
import app.code.DateFormats;
import app.deposit.AmountInputFragment;
import app.io.BinaryReader;
import app.io.RequestWriter;
import app.options.NoticeDialog;
import app.timeline.ScheduleTimeline;

import com.brilaria.ui.ClientEventFragment;
import com.brilaria.ui.EachDayProfitFragment;
import com.brilaria.ui.InvestingEventFragment;
import com.brilaria.ui.MainActivity;
import com.brilaria.ui.NoticeListFragment;
import com.brilaria.ui.TradingHistoryFragment;
import com.brilaria.ui.banking.BankingHistoryFragment;
import com.brilaria.ui.speed.SpeedMainFragment;

import app.common.AppLog;
import app.common.BaseService;

import protocol.Packet;

import app.model.EnvKey;
import app.model.Notice;
import app.model.EventEntryList;

import app.report.ReportData;

import app.util.TimeUtils;

import app.list.RecyclerAdapterBase;

import records.DailyProfitList;
import records.BankingHistoryList;
import records.EventEntry;
import records.StatList;

import app.event.NoticeEvent;

import app.connection.BaseConnection;
import app.connection.ConnectionListener;

import app.session.SessionManager;

import trade.order.OrderInfo;
import trade.order.PriceRange;

import settings.SettingsFragment;

import app.market.OptionChainRepository;
import app.market.OrderListener;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Objects;

import app.net.AppUtils;
import app.net.BaseActivity;
import app.net.CallbackHandlerThread;

// 여러 화면의 Handler 메시지를 하나의 Handler.Callback에서 처리한다.
// 어떤 대상의 메시지인지는 생성 시 전달받은 type 값으로 구분한다.
public final class MessageDispatcher implements Handler.Callback {

    /**
     * Selects the switch branch in handleMessage. Values 0 to 14 each have their own case, and any
     * other value is handled as a PositionListFragment.
     */
    public final int type;       // 핸들러 종류 식별자
    /**
     * Must be an instance of the class that the chosen type's branch casts it to, or the first
     * message throws ClassCastException.
     */
    public final Object target;  // 메시지를 처리할 대상 인스턴스

    /**
     * Stores both values without checking that type and target agree, so a mismatch only shows up
     * when a message arrives.
     */
    public MessageDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Switches on the fixed type first, so one dispatcher serves exactly one kind of target. It
     * then switches on msg.what inside that case; what codes mean different things in different
     * cases.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        switch (type) {

            // --- LockHolder handler ---
            case 0: {
                if (msg.what != 0) {
                    return false;
                }
                // Only message 0 reaches this point; any other what returns false above.
                LockHolder holder = (LockHolder) target;
                ValueChecks.check(msg.obj);
                synchronized (holder.lock) {
                    throw null;
                }
            }

            // --- Connection message loop (BaseConnection) ---
            case 1: {
                // Handles messages that drive the connection's worker thread: -1 stops it, 0
                // writes a request, and 100 reports a timeout to the listeners.
                BaseConnection conn = (BaseConnection) target;
                // Clears the thread's handler field before calling quitSafely. conn.thread is set
                // to null even when it already was, so a second -1 message does nothing harmful.
                if (msg.what == -1) {
                    if (conn.thread != null) {
                        conn.thread.handler = null;
                        conn.thread.quitSafely();
                    }
                    conn.thread = null;

                } else if (msg.what == 0) {
                    // Payloads of any other class are ignored without a log entry.
                    if (msg.obj instanceof RequestWriter) {
                        try {
                            conn.write((RequestWriter) msg.obj);
                        } catch (Exception e) {
                            // Any exception from the write marks the connection as failed and sets
                            // status 12. The request is not retried here.
                            AppLog.logException(conn, e);
                            conn.failed = true;
                            conn.setStatus(12);
                        }
                    }

                } else if (msg.what == 100) {
                    try {
                        for (ConnectionListener listener : (ArrayList<ConnectionListener>) conn.listeners) {
                            listener.onTimeout(conn);
                        }
                    } catch (Exception e) {
                        AppLog.logException(conn, e);
                    }
                }
                break;
            }

            // --- ClientEventFragment handler ---
            case 2: {
                // Only what 21 carrying a BinaryReader is handled. The fragment's web view is
                // rebuilt from that one payload.
                if (msg.what == 21) {
                    ClientEventFragment ui = (ClientEventFragment) target;
                    if (msg.obj instanceof BinaryReader) {
                        BinaryReader reader = (BinaryReader) msg.obj;
                        // Ints are read straight from this buffer and strings are read through the
                        // reader, interleaved. The order of reads below therefore is the record
                        // layout, and adding, removing or reordering one read shifts every later
                        // field.
                        ByteBuffer buffer = reader.buffer;

                        // contents holds the header and one sentence per item, and report holds
                        // the report HTML. report is appended after contents, so all item
                        // sentences appear above all reports.
                        StringBuilder contents = new StringBuilder();
                        StringBuilder report = new StringBuilder();

                        // A count of zero or less skips all reading and shows only the "no event
                        // in progress" headline.
                        int count = buffer.getInt();
                        if (count > 0) {
                            try {
                                // 상단
                                reader.readString();
                                reader.readString();
                                contents.append(reader.readString());
                                contents.append("<p>&nbsp;</p>");

                                // List
                                for (int j = 0; j < count; j++) {
                                    // Each item holds these fields in order: code, two skipped
                                    // timestamps, last value, event name, status int, status title
                                    // and report flag int, then an optional report block.
                                    String code = reader.readString();
                                    reader.skipTimestamp();
                                    reader.skipTimestamp();
                                    String lastValue = reader.readString();
                                    String eventName = reader.readString();
                                    int status = buffer.getInt();
                                    String statusTitle = reader.readString();
                                    int hasReport = buffer.getInt();

                                    // subject is looked up by the item code, and later lines read
                                    // its name, market and internal code.
                                    StockCode subject = OptionChainRepository.getInstance().getByKey(code);

                                    // A sentence is added only when both the last value and the
                                    // event name are non-empty. Every inserted value passes
                                    // through htmlEncode so it cannot break the page markup.
                                    if (lastValue.length() > 0 && eventName.length() > 0) {
                                        contents.append("<h3>고객님의 " +
                                                "<span style=\"color: #ff0000;\"><strong>[" + TextUtils.htmlEncode(String.valueOf(subject.korName)) + "]</strong></span>" +
                                                " 마지막 응모가격은 <span style=\"color: #ff0000;\">" + TextUtils.htmlEncode(lastValue) + "</span> 으로 (" + TextUtils.htmlEncode(eventName) + ")에 참여하였습니다.</h3>");
                                    }

                                    // 리포트 정보 읽기
                                    if (hasReport != 0) {
                                        // 리포트가 있으면 리포트를 읽는다.
                                        ReportData recordEvent = new ReportData(9);
                                        // The report block holds title, summary, an entry count,
                                        // that many entry strings and a user-row int, in that
                                        // order.
                                        recordEvent.rows = new EventEntryList(2);
                                        recordEvent.title = reader.readString();
                                        recordEvent.summary = reader.readString();

                                        int idSize = buffer.getInt();
                                        for (int i = 0; i < idSize; i++) {
                                            String data = reader.readString();
                                            // Each entry is a semicolon-separated string; fields
                                            // 0, 1 and 3 are used and field 2 is skipped. For
                                            // example, "u1;500;x;09:00" gives userId u1, value 500
                                            // and time 09:00. A string with fewer than four fields
                                            // throws ArrayIndexOutOfBoundsException, which the
                                            // catch below does not handle.
                                            String[] token = data.split(";");

                                            EventEntry entry = new EventEntry();
                                            entry.userId = token[0];
                                            entry.value = token[1];
                                            entry.time = token[3];
                                            ((EventEntryList) recordEvent.rows).add(entry);
                                        }

                                        // The user row is read after all entries and passed to
                                        // buildReportHtml with the item's name. Each report is
                                        // separated from what comes before it by three newlines.
                                        int userRow = buffer.getInt();
                                        String html = ClientEventFragment.buildReportHtml(subject.korName, recordEvent, userRow);
                                        report.append("\n\n\n");
                                        report.append(html);
                                    }

                                    // 하단: 상품별 상태 표시
                                    if (subject.market == 2) {
                                        // Only a market 2 item, or a market 4 item whose internal
                                        // code is HSI, updates the status widgets below the page.
                                        // Status 0 disables that input and button and uses the
                                        // first color; any other status enables them. Items are
                                        // processed in order, so when two items share a market,
                                        // the later one wins.
                                        ui.titleView.setText(statusTitle);
                                        ui.titleView.setTextColor(status == 0 ? -16776961 : -65536);
                                        ui.kospiInput.setEnabled(status != 0);
                                        ui.kospiButton.setEnabled(status != 0);

                                    } else if (subject.market == 4 && subject.internalCode.equals("HSI")) {
                                        ui.hsiTitleView.setText(statusTitle);
                                        ui.hsiTitleView.setTextColor(status == 0 ? -16776961 : -65536);
                                        ui.hsiInput.setEnabled(status != 0);
                                        ui.hsiButton.setEnabled(status != 0);
                                    }
                                }
                            } catch (UnsupportedEncodingException ex) {
                                // Only the encoding exception is caught here. The page is still
                                // loaded below with whatever was built before the failure.
                                ex.printStackTrace();
                            }

                        } else {
                            // Shown when the item count is zero or negative.
                            contents.append("<h1 style=\"text-align: left;\"><span style=\"color: #0000ff;\"><strong>현재 진행중인 이벤트가 없습니다.</strong></span></h1>");
                        }
                        // loadData would read the page as URL-encoded, where its '#' and '%' break it.
                        ui.webView.loadDataWithBaseURL(null,
                                contents.toString() +
                                        report.toString(),
                                "text/html; charset=utf-8", "UTF-8", null);
                    }
                }
                break;
            }

            // --- EachDayProfitFragment handler ---
            case 3: {
                // What 1 repaints the list, and what 21 stores new daily profit data and updates
                // the summary views.
                EachDayProfitFragment dayFragment = (EachDayProfitFragment) target;
                // The adapter may not exist yet, in which case the repaint is skipped.
                if (msg.what == 1) {
                    RecyclerAdapterBase adapter = dayFragment.adapter;
                    if (adapter != null) {
                        adapter.refresh();
                    }

                } else if (msg.what == 21) {
                    // A payload of another type keeps the previous dailyProfits, which the lines
                    // below then display again.
                    if (msg.obj instanceof DailyProfitList) {
                        dayFragment.dailyProfits = (DailyProfitList) msg.obj;
                    }

                    // The repaint is queued and arrives as a separate what 1 delivery after this
                    // one returns.
                    dayFragment.handler.sendEmptyMessage(1);

                    TimeUtils.setColoredAmount(dayFragment.totalProfitView, dayFragment.dailyProfits.totalProfit);
                    TimeUtils.setColoredAmount(dayFragment.averageProfitView, dayFragment.dailyProfits.averageProfit);

                    // Any leading minus sign is dropped, so a day count that formats as "-3" is
                    // shown as "3".
                    String text = TimeUtils.formatter.format(dayFragment.dailyProfits.days);
                    if (text.startsWith("-")) {
                        text = text.substring(1);
                    }
                    dayFragment.dayCountView.setText(text);
                }
                break;
            }

            // --- InvestingEventFragment handler ---
            case 4: {
                if (msg.what == 21) {
                    InvestingEventFragment ui = (InvestingEventFragment) target;
                    if (msg.obj instanceof BinaryReader) {
                        BinaryReader reader = (BinaryReader) msg.obj;
                        int hasReport = reader.buffer.getInt();
                    }
                }
                break;
            }

            // --- MainActivity handler ---
            case 5: {
                // What 11 shows one unread must-read notice, 21 shows a server alert, 22 adds a
                // notice when the bank account changes, and 23 shows a newly received notice.
                MainActivity activity = (MainActivity) target;
                if (msg.what == 11) {
                    // 확인하지 않은 필독 공지가 있으면 첫 번째 공지를 띄운다.
                    activity.uiHandler.removeMessages(11);

                    // The first notice of type 2 or 3 that has not been dismissed ends the loop,
                    // even when no dialog can be built for it. So each what 11 shows at most one
                    // dialog, in sortedEntries order, and removing queued 11s first means a burst
                    // of requests runs this check once.
                    for (Notice notice : (Iterable<Notice>) ConnectionManager.getInstance().sortedEntries) {
                        if ((notice.type == 2 || notice.type == 3)
                                && !ClientConstants.isDismissed(notice.id)) {
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            NoticeDialog noticeDialog = NoticeDialog.newInstance(notice);
                            if (noticeDialog == null) {
                                break;
                            }
                            // The activity receives the dialog's callbacks. The tag differs from
                            // the one used for what 23.
                            noticeDialog.listener = activity;
                            noticeDialog.show(fragmentManager, "MustRead_NoticeDialogFragment");
                            break;
                        }
                    }

                } else if (msg.what == 21) {
                    // The payload is cast and its fields read without a check, so a what 21
                    // message must carry a non-null Packet.
                    Packet q = (Packet) msg.obj;
                    Objects.toString(q);

                    // Types 2, 5, 6 and 7 show a plain alert. Type 3 shows the session timeout
                    // dialog when its code is 14 and a plain alert otherwise. All other types show
                    // nothing.
                    if (q.type == 2 || q.type == 6 || q.type == 5 || q.type == 7) {
                        activity.showAlertDialog(q.title, q.text);

                    } else if (q.type == 3) {
                        if (q.code == 14) {
                            activity.showSessionTimeoutDialog(q.title, q.text, q.code);
                        } else {
                            activity.showAlertDialog(q.title, q.text);
                        }
                    }

                } else if (msg.what == 22) {
                    // 입출금계좌 정보가 바뀌었으면 안내 공지를 추가한다.
                    String prev = ConnectionManager.getInstance().bankAccount;
                    // prev is the account stored the last time a change notice was made, and dest
                    // is the current environment value.
                    String dest = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_BANK_ACCOUNT);

                    // The alarm setting is parsed with parseInt, so a missing or non-numeric value
                    // throws NumberFormatException out of handleMessage.
                    int alarm = Integer.parseInt(ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_DEPOSIT_ACCOUNT_CHANGE_ALARM));
                    // A notice is made only when the alarm is on and the account differs from the
                    // stored one. The stored account is updated only in that case, so repeated 22
                    // messages with the same account add one notice.
                    if (alarm != 0 && dest != null && !dest.equals(prev)) {
                        // These three values fill the formatted string resource in this order:
                        // bank, account, owner.
                        Object[] args = {
                                ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_BANK),
                                dest,
                                ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_BANK_OWNER)
                        };
                        Notice notice = new Notice();
                        // The notice time uses the Seoul zone from DateFormats, not the device
                        // zone.
                        notice.dateTime = LocalDateTime.now(DateFormats.seoulZone);
                        notice.type = 2;
                        notice.title = activity.getString(2131886127);
                        notice.text = activity.getString(2131886123, args);
                        notice.publish();

                        ConnectionManager mgr = ConnectionManager.getInstance();
                        // Inserting at index 0 of recentEntries puts this notice first in
                        // NoticeListFragment, which lists recentEntries before sortedEntries. The
                        // later listener call lets open screens pick it up.
                        mgr.recentEntries.add(0, notice);
                        mgr.bankAccount = dest;
                        mgr.notifyListeners(NoticeEvent.class, notice, null);
                    }

                } else if (msg.what == 23) {
                    // A type 0 notice is never shown, and a type 2 or 3 notice is skipped once
                    // dismissed. Every other notice opens a dialog under the tag
                    // "New_NoticeDialogFragment".
                    if (msg.obj instanceof Notice) {
                        Notice notice = (Notice) msg.obj;
                        if (notice != null) {
                            if (notice.type == 0) {
                                return false;
                            }
                            if (notice.type == 2 || notice.type == 3) {
                                if (ClientConstants.isDismissed(notice.id)) {
                                    return false;
                                }
                            }
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            DialogFragment noticeDialog = NoticeDialog.newInstance(notice);
                            if (noticeDialog != null) {
                                noticeDialog.show(fragmentManager, "New_NoticeDialogFragment");
                            }
                        }
                    }
                }
                break;
            }

            // --- NoticeListFragment handler ---
            case 6: {
                // What 1 repaints the notice list, and what 21 rebuilds its backing list from
                // ConnectionManager.
                NoticeListFragment noticeFragment = (NoticeListFragment) target;
                if (msg.what == 1) {
                    RecyclerAdapterBase adapter = noticeFragment.noticeAdapter;
                    if (adapter != null) {
                        adapter.refresh();
                    }

                } else if (msg.what == 21) {
                    ConnectionManager mgr = ConnectionManager.getInstance();
                    // Clearing first keeps repeated 21 messages from duplicating rows. Recent
                    // entries come before sorted entries, so locally added notices are listed at
                    // the top.
                    noticeFragment.noticeItems.clear();
                    noticeFragment.noticeItems.addAll(mgr.recentEntries);
                    noticeFragment.noticeItems.addAll(mgr.sortedEntries);

                    // The repaint comes back as what 1 after 100 ms instead of running inline.
                    noticeFragment.uiHandler.sendEmptyMessageDelayed(1, 100);
                }
                break;
            }

            // --- TradingHistoryFragment handler ---
            case 7: {
                // Same pattern as the daily profit screen: what 1 repaints, and what 21 stores new
                // data and fills the summary views.
                TradingHistoryFragment tradingFragment = (TradingHistoryFragment) target;
                if (msg.what == 1) {
                    RecyclerAdapterBase adapter = tradingFragment.adapter;
                    if (adapter != null) {
                        adapter.refresh();
                    }

                } else if (msg.what == 21) {
                    // A payload of another type keeps the previous history, and its values are
                    // shown again.
                    if (msg.obj instanceof StatList) {
                        tradingFragment.history = (StatList) msg.obj;
                    }

                    // The balance is shown as plain formatted text, while total and net profit go
                    // through setColoredAmount.
                    long balance = tradingFragment.history.balance;
                    tradingFragment.balanceView.setText(TimeUtils.formatter.format(balance));

                    TimeUtils.setColoredAmount(tradingFragment.totalView, tradingFragment.history.totalProfit);
                    TimeUtils.setColoredAmount(tradingFragment.statusView, tradingFragment.history.netProfit);

                    // Queued after the summary views are set, so the list repaints from the same
                    // history object.
                    tradingFragment.handler.sendEmptyMessage(1);
                }
                break;
            }

            // --- BankingHistoryFragment handler ---
            case 8: {
                // What 1 repaints, and what 21 stores a new BankingHistoryList when the payload is
                // one, then queues the repaint.
                BankingHistoryFragment bankingFragment = (BankingHistoryFragment) target;
                if (msg.what == 1) {
                    RecyclerAdapterBase adapter = bankingFragment.adapter;
                    if (adapter != null) {
                        adapter.refresh();
                    }

                } else if (msg.what == 21) {
                    if (msg.obj instanceof BankingHistoryList) {
                        bankingFragment.history = (BankingHistoryList) msg.obj;
                    }

                    bankingFragment.handler.sendEmptyMessage(1);
                }
                break;
            }

            // --- AmountInputFragment handler (은행 정보) ---
            case 9: {
                // Type 9 and type 10 both target AmountInputFragment. Type 9 reloads bank data,
                // and its progress dialog closes on Packet code 1.
                AmountInputFragment amountFragment = (AmountInputFragment) target;
                if (msg.what == 21) {
                    amountFragment.loadEnvBank(true);

                } else if (msg.what == 22) {
                    Packet qs = (Packet) msg.obj;
                    Objects.toString(qs);
                    // A null payload or any other code leaves the progress dialog open.
                    if (qs != null && qs.code == 1) {
                        amountFragment.getBaseActivity().dismissProgressDialog();
                    }
                }
                break;
            }

            // --- AmountInputFragment handler (계좌 정보) ---
            case 10: {
                // Type 10 reloads account data on 21, and its progress dialog closes only on
                // Packet code 2.
                AmountInputFragment fragment2 = (AmountInputFragment) target;
                if (msg.what == 21) {
                    fragment2.loadAccountInfo(true);

                } else if (msg.what == 22) {
                    Packet qs = (Packet) msg.obj;
                    Objects.toString(qs);
                    if (qs != null && qs.code == 2) {
                        fragment2.getBaseActivity().dismissProgressDialog();
                    }
                }
                break;
            }

            // --- SettingsFragment handler ---
            case 11: {
                // Only what 22 with a Packet of type 5 is acted on. Other packets leave the
                // progress dialog open.
                if (msg.what == 22) {
                    Packet qs = (Packet) msg.obj;
                    SettingsFragment settingsFragment = (SettingsFragment) target;
                    Objects.toString(qs);
                    if (qs != null && qs.type == 5) {
                        settingsFragment.getBaseActivity().dismissProgressDialog();

                        // The three checks are independent, so any combination of updates can run.
                        // The overnight deposit needs both flags, while the mileage text needs
                        // only flagY.
                        if (ServerConfig.flagY && ServerConfig.flagX) {
                            settingsFragment.updateOvernightDeposit();
                        }
                        if (ServerConfig.flagY) {
                            settingsFragment.updateMileageText();
                        }
                        if (ServerConfig.isTierTwo()) {
                            settingsFragment.updateLeverageOptions();
                        }
                    }
                }
                break;
            }

            // --- SpeedPanel handler ---
            case 12: {
                // What 1 rebuilds or re-centres the cached window of ladder rows, 2 repaints the
                // ask list, 11 loads rows and 12 scrolls to a row.
                SpeedPanel page1 = (SpeedPanel) target;
                // Queued duplicates of what 1 are dropped, so a burst of update requests causes
                // one rebuild.
                if (msg.what == 1) {
                    // GUI update
                    page1.handler.removeMessages(1);

                    Message uiMsg = null;

                    // Nothing is done until both the adapter and layout manager exist and the
                    // timeline has a current index of 0 or more.
                    if (page1.bidAdapter != null && page1.bidLayoutManager != null) {
                        if (page1.timeline.currentIndex >= 0) {
                            // The window is rebuilt around the current index when the cache is
                            // empty or arg1 is 1, which forces a rebuild.
                            if (page1.rowCache.size() == 0 || msg.arg1 == 1) {
                                // Cache에 data가 없는 경우
                                page1.rowCache.clear();
                                // The window holds at most 200 rows. For example, with 500 entries
                                // and current index 450: 450 - 100 = 350, then min(350, 300) =
                                // 300, so rows 300 to 499 are cached.
                                int count = Math.min(page1.timeline.entries.size(), 200);

                                // the window stays inside the ladder: [0, size - count]
                                page1.rowOffset = Math.max(0, Math.min(page1.timeline.currentIndex - (count / 2), page1.timeline.entries.size() - count));
                                page1.timeline.copyRange(page1.rowCache, page1.rowOffset, count);

                                // Follows up with what 11 and arg1 1, which reaches
                                // loadRows(true).
                                uiMsg = page1.handler.obtainMessage(11, 1, 0);

                            } else {
                                // The cache is kept unless the first visible row is near an edge.
                                // With count 200, positions 0 to 4 or 182 to 199 cause a
                                // re-centre.
                                int count = Math.min(page1.timeline.entries.size(), 200);
                                int position = page1.bidLayoutManager.findFirstVisibleItemPosition();

                                // 보이는 위치가 캐시 경계에 가까우면 캐시 구간을 다시 잡는다.
                                // (-1: no row is laid out, so there is no position to re-centre on)
                                if (position != -1 && (position < 5 || position > count - 19)) {
                                    // delta turns the visible position in the cache into an index
                                    // in the full timeline.
                                    int delta = page1.rowOffset + position;

                                    page1.rowCache.clear();
                                    int maxOffset = page1.timeline.entries.size() - count;
                                    // The new window starts half a window above delta and is
                                    // clamped to the range from 0 to size minus count. For
                                    // example, offset 300 and position 2 give delta 302 and offset
                                    // 202.
                                    page1.rowOffset = delta - (count / 2);
                                    if (page1.rowOffset < 0) {
                                        page1.rowOffset = 0;
                                    } else if (page1.rowOffset > maxOffset) {
                                        page1.rowOffset = maxOffset;
                                    }
                                    page1.timeline.copyRange(page1.rowCache, page1.rowOffset, count);

                                    // diff is where the same row sits in the new cache. In that
                                    // example diff is 100, so message 12 scrolls to row 100 and
                                    // the visible row does not jump.
                                    int diff = delta - page1.rowOffset;

                                    uiMsg = page1.handler.obtainMessage(12, diff, 0);
                                }
                            }

                            // The adapter repaints on each pass, whether the window changed or
                            // not.
                            if (page1.bidAdapter != null) {
                                page1.bidAdapter.refresh();
                            }
                        }

                        // The follow-up is sent after the repaint, so loadRows or scrollToRow sees
                        // the new cache.
                        if (uiMsg != null) {
                            page1.handler.sendMessage(uiMsg);
                        }
                    }

                } else if (msg.what == 2) {
                    // Coalesces queued ask repaints into one.
                    page1.handler.removeMessages(2);
                    if (page1.askAdapter != null) {
                        page1.askAdapter.refresh();
                    }

                } else if (msg.what == 11) {
                    page1.handler.removeMessages(11);
                    // arg1 1 comes from a full rebuild, as sent above.
                    page1.loadRows(msg.arg1 == 1);

                } else if (msg.what == 12) {
                    page1.scrollToRow(msg.arg1);
                }
                break;
            }

            // --- SpeedMainFragment handler ---
            case 13:
                return handleSpeedMessage(msg);

            // --- OrderEntryFragment handler ---
            case 14: {
                // Same window logic as the SpeedPanel case, using orderData, visibleItems and
                // windowStart, plus what 13 to update the selection.
                OrderEntryFragment page2 = (OrderEntryFragment) target;
                if (msg.what == 1) {
                    // GUI update
                    page2.handler.removeMessages(1);

                    Message uiMsg = null;

                    if (page2.adapter != null && page2.layoutManager != null) {
                        if (page2.orderData.currentIndex >= 0) {
                            // An empty cache or arg1 of 1 rebuilds the window around
                            // orderData.currentIndex, capped at 200 rows.
                            if (page2.visibleItems.size() == 0 || msg.arg1 == 1) {
                                // Cache에 data가 없는 경우
                                page2.visibleItems.clear();
                                int count = Math.min(page2.orderData.entries.size(), 200);

                                // For example, with 150 entries and current index 10: count is
                                // 150, and 10 - 75 = -65 is raised to 0, so the whole list is
                                // cached from row 0.
                                page2.windowStart = Math.max(0, Math.min(page2.orderData.currentIndex - (count / 2), page2.orderData.entries.size() - count));
                                page2.orderData.copyRange(page2.visibleItems, page2.windowStart, count);

                                uiMsg = page2.handler.obtainMessage(11, 1, 0);

                            } else {
                                int count = Math.min(page2.orderData.entries.size(), 200);
                                int position = page2.layoutManager.findFirstVisibleItemPosition();

                                // 보이는 위치가 캐시 경계에 가까우면 캐시 구간을 다시 잡는다.
                                if (position != -1 && (position < 5 || position > count - 19)) {
                                    int delta = page2.windowStart + position;

                                    page2.visibleItems.clear();
                                    int maxOffset = page2.orderData.entries.size() - count;
                                    page2.windowStart = delta - (count / 2);
                                    if (page2.windowStart < 0) {
                                        page2.windowStart = 0;
                                    } else if (page2.windowStart > maxOffset) {
                                        page2.windowStart = maxOffset;
                                    }
                                    page2.orderData.copyRange(page2.visibleItems, page2.windowStart, count);

                                    // diff keeps the row that was visible at the same place after
                                    // the window moves; it is delivered as what 12.
                                    int diff = delta - page2.windowStart;

                                    uiMsg = page2.handler.obtainMessage(12, diff, 0);
                                }
                            }

                            // The adapter was checked for null above, so this refresh is covered.
                            page2.adapter.refresh();
                        }

                        if (uiMsg != null) {
                            page2.handler.sendMessage(uiMsg);
                        }
                    }

                } else if (msg.what == 11) {
                    page2.handler.removeMessages(11);
                    // arg1 1 marks the follow-up to a full rebuild.
                    page2.scrollToSelected(msg.arg1 == 1);

                } else if (msg.what == 12) {
                    page2.scrollToPosition(msg.arg1);

                } else if (msg.what == 13) {
                    // Coalesces queued selection updates before applying one.
                    page2.handler.removeMessages(13);
                    page2.updateSelection();
                }
                break;
            }

            // --- PositionListFragment handler ---
            default: {
                // Every type value outside 0 to 14 lands here.
                PositionListFragment page3 = (PositionListFragment) target;
                if (msg.what == 1) {
                    RecyclerAdapterBase adapter = page3.adapter;
                    if (adapter != null) {
                        adapter.refresh();
                    }

                } else if (msg.what == 21) {
                    // Queued reload requests are dropped before reloading, so several pending 21s
                    // cause one reload.
                    page3.handler.removeMessages(21);
                    page3.reloadPositions();
                }
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage see the message as well.
        return false;
    }

    /**
     * Handles messages for SpeedMainFragment by what: 1 to 6 are UI and request tasks, 21 to 25
     * are market data events, 20000 to 24999 end a session, 31 is a quote, 32 an order result, and
     * 33 and 34 are price and order updates. Messages 3, 4, 5, 33 and 34 each remove any pending 6
     * and post it again 500 ms later, so a burst sends one order volume request 500 ms after the
     * last of them.
     */
    private boolean handleSpeedMessage(Message msg) {
        // While the fragment has no view, the same message is posted again every 100 ms until it
        // does.
        if (msg.what == 1) {
            SpeedMainFragment main = (SpeedMainFragment) target;
            View view = main.getView();
            if (view == null) {
                // 화면이 아직 준비되지 않았으면 잠시 후 다시 시도한다.
                main.handler.sendEmptyMessageDelayed(msg.what, 100);
                return false;
            }
            // Clicking the stored tab first lets its handlers run before switchContract loads the
            // current code on the current page.
            view.findViewById(main.selectedTab).performClick();
            main.switchContract(main.currentPage, ClientConstants.currentCode, false);

        } else if (msg.what == 2) {
            SpeedMainFragment main = (SpeedMainFragment) target;
            main.refreshTimers();

        } else if (msg.what == 3) {
            SpeedMainFragment main = (SpeedMainFragment) target;
            main.updateStats();

            main.handler.removeMessages(6);
            main.handler.sendEmptyMessageDelayed(6, 500);

        } else if (msg.what == 4) {
            SpeedMainFragment main = (SpeedMainFragment) target;
            // Without a controller nothing is changed and no request 6 is scheduled.
            if (main.controller == null) {
                return false;
            }
            main.controller.setLive(false);

            main.handler.removeMessages(6);
            main.handler.sendEmptyMessageDelayed(6, 500);

        } else if (msg.what == 5) {
            SpeedMainFragment main2 = (SpeedMainFragment) target;
            if (main2.controller == null) {
                return false;
            }
            main2.controller.setPaused(false);

            main2.handler.removeMessages(6);
            main2.handler.sendEmptyMessageDelayed(6, 500);

        } else if (msg.what == 6) {
            SpeedMainFragment main3 = (SpeedMainFragment) target;
            if (main3.controller == null) {
                return false;
            }
            // Message 6 sends the order volume request for the controller's entry. A failure is
            // logged and not retried until another message schedules 6 again.
            ConnectionManager mgr = ConnectionManager.getInstance();
            CodeEntry entry = main3.controller.entry;
            if (entry == null) {
                return false;
            }
            try {
                RequestWriter message = new RequestWriter();
                message.sendEnableOrderVolume(entry);
                mgr.sendRequest(message);

            } catch (Exception e) {
                AppLog.logException(mgr, e);
            }

        } else if (msg.what >= 21 && msg.what < 31) {
            // Message 21 rebuilds the shared price ladder for the controller's contract, then
            // updates the panel's labels and asks the server for order book data.
            if (msg.what == 21) {
                SpeedMainFragment main4 = (SpeedMainFragment) target;
                if (main4.controller == null) {
                    return false;
                }
                // getInstance returns a shared timeline, so this rebuild replaces the ladder for
                // every screen that reads it.
                ScheduleTimeline timeline = ScheduleTimeline.getInstance();
                OrderListener cntl = main4.controller;
                Handler handler = main4.handler;

                // Clear pending messages
                // (before reset(), which empties pendingMessages)
                for (int i = 0; i < timeline.pendingMessages.size(); i++) {
                    // Each stored value is used as a what code and removed from this handler, so
                    // no message queued for the previous ladder is delivered.
                    handler.removeMessages(timeline.pendingMessages.valueAt(i));
                }
                timeline.pendingMessages.clear();
                timeline.reset();

                // The ladder is rebuilt only when prevClose is non-empty and both limits parse to
                // non-zero values. Otherwise the timeline stays as reset left it, while the labels
                // below are still updated.
                Quote times = cntl.quote;
                if (times.prevClose != null && times.prevClose.length() != 0) {
                    timeline.endTime = TimeUtils.parseLong(times.upperLimit);
                    timeline.baseTime = TimeUtils.parseLong(times.lowerLimit);

                    if (timeline.endTime != 0 && timeline.baseTime != 0) {
                        // Every geometry field is zeroed, so no value from the previous contract
                        // carries into the new one.
                        timeline.pendingIndex = -1;
                        timeline.currentPosition = null;
                        timeline.slotDuration = 0;
                        timeline.wrapped = false;
                        timeline.wrapStart = 0;
                        timeline.wrapPeriod = 0;
                        timeline.timeScale = 0;
                        timeline.wrapScale = 0;
                        timeline.wrapOffset = 0;
                        timeline.wrapBase = 0;

                        // 상품 구분에 따라 단위 간격을 정한다.
                        StockCode code = cntl.entry.code;
                        // Market 2 uses a step of 5. Market 3 uses 1 entirely below 1000, 5
                        // entirely at or above 1000, and a split ladder when its range crosses
                        // 1000. Market 4 takes its step from the contract's unit price.
                        if (code.market == 2) {
                            timeline.slotDuration = 5;

                        } else if (code.market == 3) {
                            if (timeline.endTime < 1000) {
                                timeline.slotDuration = 1;

                            } else if (timeline.baseTime >= 1000) {
                                timeline.slotDuration = 5;

                            } else {
                                // 1000 아래 구간은 다른 간격을 사용한다.
                                timeline.wrapped = true;
                                timeline.slotDuration = 5;
                                timeline.wrapPeriod = 1;
                                timeline.wrapStart = 1000;
                            }

                        } else if (code.market == 4) {
                            DetailedStockCode detail = (DetailedStockCode) code;
                            if (detail.nDotPos > 0) {
                                // The unit price is parsed by TimeUtils.parseLong when the
                                // contract has decimals, and by Long.parseLong otherwise.
                                timeline.slotDuration = (int) TimeUtils.parseLong(detail.hogaUnitPrice);

                            } else {
                                timeline.slotDuration = Long.parseLong(detail.hogaUnitPrice);
                            }
                        }
                        // Both scales are half the step for their region.
                        timeline.timeScale = (float) timeline.slotDuration / 2;
                        timeline.wrapScale = (float) timeline.wrapPeriod / 2;
                        timeline.wrapOffset = 0;

                        if (timeline.wrapped) {
                            // wrapBase counts steps from endTime down to wrapStart. wrapOffset
                            // becomes the total row count. For example, with endTime 1020,
                            // baseTime 990, step 5 and period 1: wrapBase is 20 / 5 = 4, then 10 /
                            // 1 + 1 + 4 = 15 rows, which are 1020, 1015, 1010, 1005, 1000, then
                            // 999 down to 990.
                            timeline.wrapBase = (int) ((timeline.endTime - timeline.wrapStart) / timeline.slotDuration);
                            timeline.wrapOffset = (int) ((timeline.wrapStart - timeline.baseTime) / timeline.wrapPeriod);
                            timeline.wrapOffset += 1 + timeline.wrapBase;

                        } else {
                            // For example, endTime 2050, baseTime 2000 and step 5 give 50 / 5 + 1
                            // = 11 rows, from 2050 down to 2000.
                            timeline.wrapOffset = (int) ((timeline.endTime - timeline.baseTime) / timeline.slotDuration) + 1;
                        }
                        // In the examples above this is 15 - 14 = 1 and 11 - 14 = -3.
                        timeline.minVisible = timeline.wrapOffset - 14;

                        // Rows are added from endTime downward, so index 0 holds the highest
                        // value.
                        long currentValue = timeline.endTime;
                        if (!timeline.wrapped) {
                            // The raw integer is scaled by 0.1 to the power nDotPos. For example,
                            // 12345 with nDotPos 2 gives about 123.45, which formatFixed writes
                            // with 2 decimals.
                            int scale = code.nDotPos;
                            double precision = Math.pow(0.1, scale);

                            String rate;
                            // Price type 7 keys each row by the raw integer and shows it through
                            // the shared formatter. Type 5 uses the raw integer for both key and
                            // text. Type 12 keys by decimal text and shows it in 32nds. Any other
                            // type uses the decimal text for both.
                            if (code.priceTypeCode == 7) {
                                for (int i = 0; i < timeline.wrapOffset; i++) {
                                    rate = String.valueOf(currentValue);
                                    timeline.addEntry(rate, TimeUtils.formatter.format(currentValue));

                                    currentValue -= timeline.slotDuration;
                                }

                            } else if (code.priceTypeCode == 5) {
                                for (int i = 0; i < timeline.wrapOffset; i++) {
                                    rate = String.valueOf(currentValue);
                                    timeline.addEntry(rate, rate);

                                    currentValue -= timeline.slotDuration;
                                }

                            } else if (code.priceTypeCode == 12) {
                                for (int i = 0; i < timeline.wrapOffset; i++) {
                                    rate = BaseService.formatFixed(currentValue * precision, scale);
                                    timeline.addEntry(rate, TimeUtils.formatIn32nds(rate, cntl));

                                    currentValue -= timeline.slotDuration;
                                }

                            } else {
                                for (int i = 0; i < timeline.wrapOffset; i++) {
                                    rate = BaseService.formatFixed(currentValue * precision, scale);
                                    timeline.addEntry(rate, rate);

                                    currentValue -= timeline.slotDuration;
                                }
                            }

                        } else {
                            // The upper region has wrapBase + 1 rows so that wrapStart itself is
                            // included at the coarse step.
                            int digits = timeline.wrapBase + 1;

                            String rate;
                            if (code.priceTypeCode == 7) {
                                int i = 0;
                                for (; i < digits; i++) {
                                    rate = String.valueOf(currentValue);
                                    timeline.addEntry(rate, TimeUtils.formatter.format(currentValue));

                                    currentValue -= timeline.slotDuration;
                                }
                                // Wrap 영역
                                long wrapValue = timeline.wrapStart;
                                for (; i < timeline.wrapOffset; i++) {
                                    wrapValue -= timeline.wrapPeriod;
                                    rate = String.valueOf(wrapValue);
                                    timeline.addEntry(rate, TimeUtils.formatter.format(wrapValue));
                                }

                            } else {
                                // The split ladder uses 2 decimals regardless of the contract's
                                // nDotPos.
                                int scale = 2;
                                double precision = Math.pow(0.1, scale);

                                int i = 0;
                                for (; i < digits; i++) {
                                    rate = BaseService.formatFixed(currentValue * precision, scale);
                                    timeline.addEntry(rate, rate);

                                    currentValue -= timeline.slotDuration;
                                }
                                // Wrap 영역
                                long wrapValue = timeline.wrapStart;
                                for (; i < timeline.wrapOffset; i++) {
                                    wrapValue -= timeline.wrapPeriod;
                                    rate = BaseService.formatFixed(wrapValue * precision, scale);
                                    timeline.addEntry(rate, rate);
                                }
                            }
                        }
                        // Set only after every row has been added.
                        timeline.loaded = true;
                    }
                }

                // 환율과 틱가치 표시
                SpeedPanel page = main4.page1;
                // In display mode 1 the panel shows the exchange rate and a converted contract
                // value. Otherwise it shows the leverage and a tick value divided by the leverage.
                OrderListener entry = main4.controller;
                Quote pageTimes = entry.quote;
                if (ServerConfig.displayMode == 1) {
                    page.onBoardUpdate.setText(page.getString(2131886250));
                    String usdRate = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_EXCHAGE_USDKRW);
                    page.nameText.setText(usdRate + DateFormats.prefix);

                    StockCode stock = entry.entry.code;
                    if (stock.market == 4) {
                        // HSI contracts use the HKD rate and other market 4 contracts use the USD
                        // rate. Market 2 and others show an empty detail.
                        String rate = "HSI".equals(stock.internalCode)
                                ? ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_EXCHAGE_HKDKRW)
                                : usdRate;
                        DetailedStockCode detail = (DetailedStockCode) entry.entry.code;
                        BigDecimal decimal = new BigDecimal(rate);
                        // For example, extra1 "50" times rate "1300.5" gives 65025 after rounding
                        // half up to a whole number.
                        long value = new BigDecimal(detail.extra1).multiply(decimal)
                                .setScale(0, RoundingMode.HALF_UP).intValue();
                        page.detailText.setText(TimeUtils.formatter.format(value) + DateFormats.prefix);
                    } else {
                        page.detailText.setText("");
                    }

                } else {
                    page.onBoardUpdate.setText(page.getString(2131886285));
                    page.nameText.setText("1 : " + ConnectionManager.getInstance().leverage);

                    int market = entry.entry.code.market;
                    if (market == 4) {
                        try {
                            String tick = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_FOREIGN_FUTURES_TICK_VALUE);
                            // divide with a rounding mode keeps the scale of the dividend, so an
                            // integer tick string gives whole-number results. A parse or divide
                            // failure is logged and leaves the detail text as it was.
                            long value = new BigDecimal(tick)
                                    .divide(BigDecimal.valueOf(ConnectionManager.getInstance().leverage), RoundingMode.HALF_UP)
                                    .intValue();
                            page.detailText.setText(TimeUtils.formatter.format(value) + DateFormats.prefix);
                        } catch (Exception e) {
                            AppLog.logException(page, e);
                        }

                    } else if (market == 2) {
                        try {
                            String tick = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_FUTURES_TICK_VALUE);
                            BigDecimal decimal = new BigDecimal(tick);
                            BigDecimal divisor = BigDecimal.valueOf(20L);
                            RoundingMode mode = RoundingMode.HALF_UP;
                            // The tick is divided by 20 and then by the leverage. For example,
                            // "250000" / 20 = 12500, and with leverage 10 that gives 1250.
                            long value = decimal.divide(divisor, mode)
                                    .divide(BigDecimal.valueOf(ConnectionManager.getInstance().leverage), mode)
                                    .intValue();
                            page.detailText.setText(TimeUtils.formatter.format(value) + DateFormats.prefix);
                        } catch (Exception e) {
                            AppLog.logException(page, e);
                        }

                    } else {
                        page.detailText.setText("");
                    }
                }

                // Price type 12 shows the previous close in 32nds, matching the ladder text.
                if (entry.entry.code.priceTypeCode == 12) {
                    page.infoText.setText(TimeUtils.formatIn32nds(pageTimes.prevClose, entry));
                } else {
                    page.infoText.setText(pageTimes.prevClose);
                }
                page.onTrade(entry);
                // What 2 on the panel's handler repaints its ask list.
                page.handler.sendEmptyMessage(2);

                // 시세 구독 요청
                entry = main4.controller;
                // The order book request goes out only when the controller has an entry and
                // OrderListener reports active. With the secondary channel enabled but no
                // connection, nothing is sent.
                if (entry.entry != null && OrderListener.isActive()) {
                    try {
                        RequestWriter request = new RequestWriter();
                        request.sendHogaInit(entry.entry);
                        if (ServerConfig.useSecondaryChannel) {
                            SessionManager channelManager = SessionManager.getInstance();
                            if (channelManager.connection != null) {
                                channelManager.connection.send(request);
                            }
                        } else {
                            ConnectionManager.getInstance().sendRequest(request);
                        }
                    } catch (Exception e) {
                        AppLog.logException(entry, e);
                    }
                }

                // Message 4 arrives 100 ms later, clears the live flag and schedules request 6.
                handler.sendEmptyMessageDelayed(4, 100);
                return false;

            } else if (msg.what == 22) {
                SpeedMainFragment main5 = (SpeedMainFragment) target;
                if (main5.controller != null) {
                    // page4 is updated as well unless it is the current page, so no page gets
                    // onTrade twice.
                    main5.currentPage.onTrade(main5.controller);

                    if (main5.page4 != null && main5.currentPage != main5.page4) {
                        main5.page4.onTrade(main5.controller);
                    }
                    main5.updateStats();
                }

            } else if (msg.what == 23) {
                SpeedMainFragment main6 = (SpeedMainFragment) target;
                if (main6.controller != null) {
                    ScheduleTimeline timeline2 = ScheduleTimeline.getInstance();
                    OrderListener cntl2 = main6.controller;
                    Handler handler2 = main6.handler;
                    // The timeline update is applied before either panel is asked to repaint.
                    timeline2.applyUpdate(cntl2, handler2);

                    Handler handler3 = main6.page1.handler;
                    // Each panel repaints at once and then loads rows or scrolls to the selection
                    // 100 ms later through its what 11.
                    handler3.sendEmptyMessage(1);
                    handler3.sendEmptyMessageDelayed(11, 100);

                    OrderEntryFragment page5 = main6.page2;
                    Handler handler4 = page5.handler;

                    handler4.sendEmptyMessage(1);
                    handler4.sendEmptyMessageDelayed(11, 100);

                    // The selection follows the timeline's current index, and what 13 then applies
                    // it on the order entry panel.
                    page5.selectedIndex = page5.orderData.currentIndex;

                    handler4.sendEmptyMessage(13);

                    main6.updatePrice();
                    main6.updateOrders(null);
                    main6.updateStats();

                    // Message 5 clears the paused flag 100 ms later and schedules request 6.
                    handler2.sendEmptyMessageDelayed(5, 100);
                }

            } else if (msg.what == 24) {
                SpeedMainFragment main7 = (SpeedMainFragment) target;
                if (main7.controller != null) {
                    // Only the current page receives the book update.
                    ScheduleTimeline.getInstance().applyUpdate(main7.controller, main7.handler);
                    main7.currentPage.onBookUpdate(main7.controller);
                }

            } else if (msg.what == 25) {
                SpeedMainFragment main8 = (SpeedMainFragment) target;
                main8.currentPage.sendCandleStickResponses();
            }

        } else if (msg.what >= 20000 && msg.what < 25000) {
            // Any code in this range ends the session on the current page; the offset inside the
            // range is not used.
            SpeedMainFragment main9 = (SpeedMainFragment) target;
            main9.currentPage.onSessionEnd();

        } else if (msg.what == 31) {
            // Only pages whose view is active receive the quote. A payload of another type returns
            // at once.
            if (msg.obj instanceof PriceRange) {
                PriceRange quote = (PriceRange) msg.obj;

                SpeedMainFragment main10 = (SpeedMainFragment) target;
                for (BaseChartFragment chartFragment : (ArrayList<BaseChartFragment>) main10.pages) {
                    if (chartFragment.isViewActive()) {
                        chartFragment.onQuote(quote);
                    }
                }
            } else {
                return false;
            }

        } else if (msg.what == 32) {
            if (msg.obj instanceof OrderInfo) {
                // 주문 결과를 보여준다.
                OrderInfo info = (OrderInfo) msg.obj;
                SpeedMainFragment main11 = (SpeedMainFragment) target;

                int title;
                String sound;
                String codeName;
                // Order numbers 2 and 5 pick a title and sound by side, with market type 3 using
                // the sell variants. Numbers 3 and 4 have a title and no sound. Number 6 has no
                // title and shows its code name. Any other number shows nothing.
                if (info.orderNum == 2) {
                    if (info.marketType == 3) {
                        title = 2131886438;
                        sound = "sell_receipt.wav";
                    } else {
                        title = 2131886437;
                        sound = "buy_receipt.wav";
                    }
                    codeName = null;

                } else if (info.orderNum == 3) {
                    title = 2131886436;
                    sound = "";
                    codeName = null;

                } else if (info.orderNum == 5) {
                    if (info.marketType == 3) {
                        title = 2131886435;
                        sound = "sell_contract.wav";
                    } else {
                        title = 2131886434;
                        sound = "buy_contract.wav";
                    }
                    codeName = null;

                } else if (info.orderNum == 4) {
                    title = 2131886433;
                    sound = "";
                    codeName = null;

                } else {
                    if (info.orderNum == 6) {
                        codeName = info.codeName;
                    } else {
                        codeName = null;
                    }
                    sound = "";
                    title = 0;
                }

                String message = null;
                if (title != 0) {
                    // The title string is formatted with the symbol code and the position type.
                    message = String.format(main11.getString(title), info.symbolInfo.code, Integer.valueOf(info.positionType));
                }

                // The toast is used whenever a title message exists. The code name is only shown
                // otherwise, which in practice means order number 6.
                if (message != null && message.length() > 0) {
                    AppUtils.showToastMessage(message, true);

                } else if (codeName != null && codeName.length() > 0) {
                    main11.showMessage(codeName);
                }

                // Sound plays only when enabled in the settings and a file was chosen above.
                if (ServerConfig.soundEnabled && sound.length() > 0) {
                    try {
                        Context context = main11.getContext();
                        if (context != null) {
                            // reset returns the shared player to its idle state so a new data
                            // source can be set for each result.
                            main11.mediaPlayer.reset();

                            AudioManager manager = (AudioManager) AppUtils.appContext.getSystemService(Context.AUDIO_SERVICE);
                            AssetFileDescriptor fd = context.getAssets().openFd(sound);

                            AudioAttributes attrs = new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                            .build();

                            main11.mediaPlayer.setAudioAttributes(attrs);
                            main11.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                            // The descriptor is closed once the player has its data source, before
                            // prepare runs.
                            fd.close();
                            main11.mediaPlayer.prepare();
                            main11.mediaPlayer.start();
                        }

                    } catch (Exception e) {
                        // Any failure while loading or playing the sound is logged, and the toast
                        // or message is still shown.
                        AppLog.logException(BaseActivity.class, e);
                    }
                }
            } else {
                return false;
            }

        } else if (msg.what == 33) {
            SpeedMainFragment main12 = (SpeedMainFragment) target;
            // Updates the price display, then restarts the 500 ms wait before request 6.
            main12.updatePrice();
            main12.handler.removeMessages(6);
            main12.handler.sendEmptyMessageDelayed(6, 500);

        } else if (msg.what == 34) {
            SpeedMainFragment main13 = (SpeedMainFragment) target;
            // The message payload is passed on unchanged to updateOrders, and request 6 is
            // rescheduled the same way.
            main13.updateOrders(msg.obj);
            main13.handler.removeMessages(6);
            main13.handler.sendEmptyMessageDelayed(6, 500);
        }
        // Every path ends with false, including the branches that acted on the message.
        return false;
    }

}
