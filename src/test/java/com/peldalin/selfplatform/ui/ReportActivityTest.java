/*
 * Checks the lab and examination report screens under Robolectric. The tests open a screen with
 * Flow.start and wait until its loading view is gone. Then they step through months with the prev
 * or next arrow, waiting after each tap. They check list rows, the detail screen started from a
 * row, the empty text of a month with no reports, and the bind prompt shown when the member has no
 * card. The helpers are package-visible static methods, so other tests in this package can call
 * them.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.response.G2110;
import com.peldalin.selfplatform.ui.adapter.ReportAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Lab reports of a month and a report's rows (job 23); a month without reports; no card → the bind screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @After
    public void tearDown() {
        Flow.destroyAll();
    }

    /** Opened as the home tile and the personal centre open it (plain intent). */
    static <T extends Activity> T open(Class<T> screen) throws Exception {
        // The screen loads on its own after start, so every caller gets an activity whose first
        // query has finished.
        T activity = Flow.start(screen);
        loaded(activity);
        return activity;
    }

    /** Waits until the screen's loading view is gone (the card look-up and the query both finished). */
    static void loaded(final Activity screen) throws Exception {
        // Returns only when R.id.loadingview is GONE; a screen without that view would fail here.
        Flow.waitUntil(() -> screen.findViewById(R.id.loadingview).getVisibility() == View.GONE);
    }

    /** Taps "上一月" until the month selector shows the month of the day this many days ago, waiting each time. */
    static void showMonthOf(Activity screen, int daysAgo) throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Months between now and that day, counting across years: if now is in January and the day
        // is in December, this is 1·12 + 0 − 11 = 1 tap.
        int months = (now.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - day.get(Calendar.MONTH);
        // With zero months no tap is made and the current month stays shown.
        for (int i = 0; i < months; i++) {
            screen.findViewById(R.id.month_select_prev).performClick();
            loaded(screen);
        }
    }

    @Test
    public void labReportAndItsRows() throws Exception {
        Flow.login("张三");
        ReportActivity screen = open(ReportActivity.class);
        // Goes to the month of three days ago, where 血常规 is expected.
        showMonthOf(screen, 3);
        // PullToRefreshListView wraps the real ListView, so rows are searched in
        // getRefreshableView.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.reportLV)).getRefreshableView();
        View row = Flow.row(list, "血常规");
        assertEquals("单据号：JY0000001", Flow.text(row, R.id.title_report));
        assertEquals("常规检验", Flow.text(row, R.id.category));
        assertEquals("呼吸内科", Flow.text(row, R.id.sendDeptName));

        row.findViewById(R.id.detailBtn).performClick();
        // The detail button starts ReportDetailActivity with the report as the serializable extra
        // Rep.
        Intent next = Flow.nextStarted(screen);
        assertEquals(ReportDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("JY0000001", ((G2110) next.getSerializableExtra("Rep")).getRepNo());

        // The detail screen is started with the same intent, so it reads the same Rep extra.
        final ReportDetailActivity detail = Flow.start(ReportDetailActivity.class, next);
        loaded(detail);
        assertEquals("血常规", detail.getTitle().toString());
        assertEquals("就诊人：张三", Flow.text(detail, R.id.report_detail_user_name));
        ListView rows = (ListView) detail.findViewById(R.id.report_detail_list);
        // The report has four result rows; the next lines check the status arrow, its colour, the
        // unit and the reference range.
        assertEquals(4, rows.getAdapter().getCount());
        View wbc = Flow.row(rows, "白细胞计数(WBC)");
        assertEquals("11.8", Flow.text(wbc, R.id.result));
        assertEquals("↑", Flow.text(wbc, R.id.report_detail_item_status));
        assertEquals(Color.RED, ((TextView) wbc.findViewById(R.id.report_detail_item_status)).getCurrentTextColor());
        assertEquals("10^9/L", Flow.text(wbc, R.id.report_detail_item_unit));
        assertEquals("3.5-9.5", Flow.text(wbc, R.id.report_detail_item_reference));
        assertEquals("↓", Flow.text(Flow.row(rows, "血小板计数(PLT)"), R.id.report_detail_item_status));
        // A row with an empty status next to rows marked ↑ and ↓ shows that the status text is set
        // per row.
        assertEquals("", Flow.text(Flow.row(rows, "血红蛋白(HGB)"), R.id.report_detail_item_status));
    }

    @Test
    public void monthWithoutReports() throws Exception {
        Flow.login("张三");
        ReportActivity lab = open(ReportActivity.class);
        // The month after the current one has no reports on either screen.
        lab.findViewById(R.id.month_select_next).performClick();
        loaded(lab);
        ListAdapter reports = ((PullToRefreshListView) lab.findViewById(R.id.reportLV)).getRefreshableView().getAdapter();
        // The cast requires the list's adapter to be a HeaderViewListAdapter; its wrapped adapter
        // counts only the report rows, without header or footer views.
        assertEquals(0, ((HeaderViewListAdapter) reports).getWrappedAdapter().getCount());
        assertEquals(View.VISIBLE, lab.findViewById(R.id.text_empty).getVisibility());
        assertEquals("该月没有检验报告", Flow.text(lab, R.id.text_empty));

        CheckReportActivity check = open(CheckReportActivity.class);
        check.findViewById(R.id.month_select_next).performClick();
        loaded(check);
        assertEquals(0, ((ListView) check.findViewById(R.id.check_report_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, check.findViewById(R.id.empty_text).getVisibility());
        assertEquals("该月没有检查报告", Flow.text(check, R.id.empty_text));
    }

    @Test
    public void noCardLeadsToTheBindScreen() throws Exception {
        Flow.login("李四");
        // The same bind prompt and the same started-for-result intent (request code 1) are
        // expected from each of the three screens.
        for (Class<? extends Activity> screen : new Class[]{ReportActivity.class, CheckReportActivity.class,
                ECheckNavActivity.class}) {
            Activity activity = open(screen);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您还没有绑定诊疗卡，是否立即绑定？", Shadows.shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the button click's activity start run before it is read.
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult next = Shadows.shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(HosCardOperationActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(1, next.requestCode);
        }
    }

    @Test
    public void reportsOfEveryBoundCardStayListed() throws Exception {
        Flow.login("张三");
        ReportActivity screen = open(ReportActivity.class);
        showMonthOf(screen, 3);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.reportLV)).getRefreshableView();
        Flow.row(list, "血常规");
        // the query of a second bound card, as the screen runs one for each card
        ExT_Phr_CardBindRec second = new ExT_Phr_CardBindRec();
        second.setCardNo("100002");
        second.setCardType(1);
        second.setPatientID("P100002");
        // Starts a query for a second card on the open screen; 血常规 must still be listed
        // afterwards, so the new results do not replace those already shown.
        screen.initData(second);
        loaded(screen);
        Flow.row(list, "血常规");
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        // 血常规's month is the month of three days ago; if two days ago is the 1st, three days ago
        // is in the month before, so 尿常规 is checked only when both fall in the same month.
        if (twoDaysAgo.get(Calendar.DAY_OF_MONTH) > 1) Flow.row(list, "尿常规"); // in the same month as 血常规
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnReport() throws Exception {
        Flow.login("张三");
        ReportActivity screen = open(ReportActivity.class);
        List<G2110> reports = new ArrayList<G2110>();
        // An empty RepTypeName is the case where the category title is hidden.
        reports.add(new Gson().fromJson("{\"RepNo\":\"JY0000001\",\"RepName\":\"血常规\",\"RepTypeName\":\"\","
                + "\"SendDeptName\":\"呼吸内科\",\"SendTime\":\"2026-01-05 08:30:00\",\"RepDeptName\":\"检验科\","
                + "\"RepDoctName\":\"钱进\",\"RepTime\":\"2026-01-05 11:00:00\",\"CheckDoctName\":\"冯雪\"}", G2110.class));
        // The second report has only a type, so every other field of its reused row must come out
        // blank, not left over from the first.
        reports.add(new Gson().fromJson("{\"RepNo\":\"JY0000002\",\"RepName\":\"肝功能\",\"RepTypeName\":\"生化检验\"}",
                G2110.class));
        // built as the screen builds it; the second row reuses the first row's view
        ReportAdapter adapter = new ReportAdapter(reports, screen);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.reportLV)).getRefreshableView();
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.category_title).getVisibility());
        // Passes the first row back as convertView, as a list does when it recycles rows.
        row = adapter.getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.category_title).getVisibility());
        assertEquals("生化检验", Flow.text(row, R.id.category));
        for (int id : new int[]{R.id.sendDeptName, R.id.sendTime, R.id.repDeptName, R.id.doctor_belong, R.id.repTime,
                R.id.checkDoctName}) {
            assertEquals("", Flow.text(row, id));
        }
    }
}
