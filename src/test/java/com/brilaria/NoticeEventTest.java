package com.brilaria;

import static com.brilaria.AppDriver.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.connection.ConnectionManager;
import app.model.Notice;
import app.net.MessageDialog;

import com.brilaria.ui.ClientEventFragment;
import com.brilaria.ui.InvestingEventFragment;
import com.brilaria.ui.MainActivity;
import com.brilaria.ui.NoticeListFragment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stub.StandInState;
import stub.TradingServer;

/**
 * Notices (NoticeListFragment, NoticeAdapter, NoticeDialog), client events (ClientEventFragment) and the investing
 * event (InvestingEventFragment), driven through the drawer destinations against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeEventTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the alert the activity shows last, or null. */
    private static String alertText() {
        String text = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MessageDialog && d.isShowing()) {
                text = ((MessageDialog) d).messageView.getText().toString();
            }
        }
        return text;
    }

    /** The page the client event screen's WebView loaded last ("" before any). */
    private static String page(ClientEventFragment screen) {
        ShadowWebView.LoadDataWithBaseURL last = shadowOf(screen.webView).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.noticeTitle));
        }
        return out;
    }

    /** The row of the notice list showing title. */
    private static View row(RecyclerView list, String title) {
        return list.getChildAt(titles(list).indexOf(title));
    }

    /** The notice dialog shown under tag by fm, once its view is made (null before). */
    private static View dialogView(androidx.fragment.app.FragmentManager fm, String tag) {
        DialogFragment d = (DialogFragment) fm.findFragmentByTag(tag);
        return d == null ? null : d.getView();
    }

    /**
     * The list shows the stand-in's notices (NOTIFY 9, newest first) and one it pushes later (NOTIFY 14) on top; a
     * pushed must-read notice pops up with only its read button usable until read; a tapped row opens its text.
     */
    /** Restarts entries A and B on a copy of the stand-in's data whose investing event period is begin..end. */
    private void restartWithPeriod(LocalDate begin, LocalDate end) throws IOException {
        driver.stop();
        Path dir = Files.createTempDirectory("stub-i11");
        try (Stream<Path> files = Files.list(Paths.get("stubs"))) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.copy(f, dir.resolve(f.getFileName()));
            }
        }
        Path env = dir.resolve("environment.txt");
        Files.write(env, new String(Files.readAllBytes(env), "UTF-8")
                .replaceAll("(?m)^ENV_INVESTING_EVENT_BEGIN=.*$", "ENV_INVESTING_EVENT_BEGIN=" + begin.format(DateTimeFormatter.BASIC_ISO_DATE))
                .replaceAll("(?m)^ENV_INVESTING_EVENT_END=.*$", "ENV_INVESTING_EVENT_END=" + end.format(DateTimeFormatter.BASIC_ISO_DATE))
                .getBytes("UTF-8"));
        StandInState.resetData();
        driver.serverA = TradingServer.start("127.0.0.1", 20040, 'A', dir);
        driver.serverB = TradingServer.start("127.0.0.1", 20050, 'B', dir);
    }

    @Test
    public void noticeListShowsNoticesAndOpensOne() {
        MainActivity main = driver.login("demo01", "demo1234");
        assertNotNull(main);
        AppDriver.open(main, R.id.nav_notice);
        NoticeListFragment screen = (NoticeListFragment) current(main);
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        // the stand-in's notices, newest first
        assertTrue(AppDriver.waitUntil(() -> titles(list).contains("모의 서버 안내"), 5000L));
        List<String> shown = titles(list);
        assertTrue(shown.toString(), shown.indexOf("입출금 계좌 안내") < shown.indexOf("거래 시간 안내")
                && shown.indexOf("거래 시간 안내") < shown.indexOf("모의 서버 안내") && shown.indexOf("입출금 계좌 안내") >= 0);
        assertEquals("2026-12-14 10:00", text(row(list, "입출금 계좌 안내"), R.id.noticeDate));

        StandInState.pushNotice(driver.serverA, 2, "긴급 점검 안내", "오늘 22:00부터 점검합니다.\r\n주문이 제한됩니다.");
        assertTrue(AppDriver.waitUntil(() -> titles(list).size() == shown.size() + 1, 5000L));
        assertEquals("긴급 점검 안내", text(list.getChildAt(0), R.id.noticeTitle));
        // the main screen pops the new must-read notice: close stays off until it is read
        View popup = dialogView(main.getSupportFragmentManager(), "New_NoticeDialogFragment");
        assertNotNull(popup);
        assertEquals("긴급 점검 안내", text(popup, R.id.tv_title));
        assertFalse(popup.findViewById(R.id.btn_notice_close).isEnabled());
        popup.findViewById(R.id.btn_notice_read).performClick();
        assertTrue(popup.findViewById(R.id.btn_notice_close).isEnabled());
        popup.findViewById(R.id.btn_notice_close).performClick();
        AppDriver.waitUntil(() -> false, 200L);

        row(list, "입출금 계좌 안내").performClick();
        AppDriver.waitUntil(() -> false, 200L);
        View dialog = dialogView(screen.getParentFragmentManager(), "NoticeDialogFragment");
        assertNotNull(dialog);
        assertEquals("입출금 계좌 안내", text(dialog, R.id.tv_title));
        assertEquals("입금은 환경 설정의 입금 계좌로만 가능합니다. 출금은 본인 명의 계좌로만 처리됩니다.",
                text(dialog, R.id.tv_message).trim());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_notice_read).getVisibility());
        dialog.findViewById(R.id.btn_notice_close).performClick();
        AppDriver.waitUntil(() -> false, 200L);
        assertNull(screen.getParentFragmentManager().findFragmentByTag("NoticeDialogFragment"));

        // the notice read above opens from the list as read: no read button, close usable
        list.getChildAt(0).performClick();
        AppDriver.waitUntil(() -> false, 200L);
        dialog = dialogView(screen.getParentFragmentManager(), "NoticeDialogFragment");
        assertEquals("오늘 22:00부터 점검합니다.\n주문이 제한됩니다.", text(dialog, R.id.tv_message).trim());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_notice_read).getVisibility());
        assertTrue(dialog.findViewById(R.id.btn_notice_close).isEnabled());
    }

    /**
     * The client event screen asks for the events on resume and shows them; an apply with letters shows
     * clientEventInvalid and sends nothing; a number is recorded by the stand-in (KOSPI under the main code, HSI under
     * the "HSI" code) and shows in the results page.
     */
    @Test
    public void clientEventApplyRecordsNumberAndRefusesLetters() {
        MainActivity main = driver.login("demo01", "demo1234");
        assertNotNull(main);
        AppDriver.open(main, R.id.nav_client_event);
        ClientEventFragment screen = (ClientEventFragment) current(main);
        assertTrue(AppDriver.waitUntil(() -> page(screen).contains("코스피200 응모 현황"), 5000L));
        assertEquals("코스피200 선물 종가 맞추기 (진행 중)", screen.titleView.getText().toString());
        assertEquals("항셍 선물 종가 맞추기 (진행 중)", screen.hsiTitleView.getText().toString());
        assertTrue(screen.kospiButton.isEnabled());
        assertTrue(screen.hsiButton.isEnabled());

        screen.kospiInput.setText("abc");
        screen.kospiButton.performClick();
        AppDriver.waitUntil(() -> false, 500L);
        assertEquals(main.getString(R.string.clientEventInvalid), alertText());
        assertNull(StandInState.clientEventValue(driver.serverA, "demo01", "101W3000"));

        screen.kospiInput.setText(" 352.5 ");
        screen.kospiButton.performClick();
        assertTrue(AppDriver.waitUntil(() -> page(screen).contains("352.5</span>"), 5000L));
        assertEquals("352.5", StandInState.clientEventValue(driver.serverA, "demo01", "101W3000"));
        // the user's own row of the results table is the highlighted one
        assertTrue(page(screen).contains("<td color=red>dem***</td><td color=red>352.5</td>"));

        screen.hsiInput.setText("17050");
        screen.hsiButton.performClick();
        assertTrue(AppDriver.waitUntil(() -> "17050".equals(StandInState.clientEventValue(driver.serverA, "demo01", "HSIH26")), 5000L));
        assertTrue(AppDriver.waitUntil(() -> page(screen).contains("<td color=red>dem***</td><td color=red>17050</td>"), 5000L));
    }

    /**
     * The investing event screen shows the environment's values; submit sends the checked level, which the stand-in
     * records, and its answer shows. The deposit-account notice the account update brings is listed once, however
     * many updates follow.
     */
    @Test
    public void investingEventApplyReachesServer() {
        MainActivity main = driver.login("demo01", "demo1234");
        assertNotNull(main);
        AppDriver.open(main, R.id.nav_investing_event);
        InvestingEventFragment screen = (InvestingEventFragment) current(main);
        assertEquals("2026-12-01", screen.beginDateText.getText().toString());
        assertEquals("2026-12-31", screen.endDateText.getText().toString());
        assertEquals("1,000,000", screen.balanceText.getText().toString());
        assertEquals("12월 모의 투자 이벤트", screen.infoText.getText().toString());
        assertTrue(screen.submitButton.isEnabled());
        int level = screen.radioSecond.isChecked() ? 1 : 0;

        screen.submitButton.performClick();
        assertTrue(AppDriver.waitUntil(() -> StandInState.investingLevel(driver.serverA, "demo01") == level, 5000L));
        assertTrue(AppDriver.waitUntil(() -> ("투자 이벤트 (" + level + ")에 신청되었습니다.").equals(alertText()), 5000L));

        AppDriver.waitUntil(() -> false, 500L);
        int once = depositNotices(main);
        assertTrue(once <= 1);
        screen.submitButton.performClick();
        AppDriver.waitUntil(() -> false, 1000L);
        assertEquals(once, depositNotices(main));
    }

    /** How many "deposit account changed" notices the notice list holds. */
    private static int depositNotices(MainActivity main) {
        int n = 0;
        for (Object x : ConnectionManager.getInstance().recentEntries) {
            if (main.getString(R.string.bank_account_changed_title).equals(((Notice) x).title)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The investing event rules by connection state and period: state 4 inside the period can change nothing (msg2311);
     * state 1 outside it gets the second level checked, and submit sends that level.
     */
    @Test
    public void investingEventLevelFollowsStateAndPeriod() throws IOException {
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Seoul"));
        restartWithPeriod(today.minusDays(3), today.plusDays(3));
        MainActivity main = driver.login("demo02", "demo5678");
        assertNotNull(main);
        AppDriver.open(main, R.id.nav_investing_event);
        InvestingEventFragment screen = (InvestingEventFragment) current(main);
        assertFalse(screen.radioFirst.isEnabled());
        assertFalse(screen.radioSecond.isEnabled());
        assertFalse(screen.submitButton.isEnabled());
        assertEquals(main.getString(R.string.msg2311), screen.messageText.getText().toString());

        restartWithPeriod(today.minusDays(40), today.minusDays(10));
        main = driver.login("demo01", "demo1234");
        assertNotNull(main);
        AppDriver.open(main, R.id.nav_investing_event);
        InvestingEventFragment later = (InvestingEventFragment) current(main);
        assertTrue(later.radioSecond.isChecked());
        assertTrue(later.radioSecond.isEnabled());
        later.submitButton.performClick();
        assertTrue(AppDriver.waitUntil(() -> StandInState.investingLevel(driver.serverA, "demo01") == 1, 5000L));
    }
}
