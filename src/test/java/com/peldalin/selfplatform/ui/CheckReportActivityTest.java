/*
 * Robolectric tests drive the check-report list screen and its details screen, using the Flow and
 * ReportActivityTest helpers. The first test logs in a member who has a bound card and picks a
 * month. It checks one row's fields, clicks that row's next control and checks the report and card
 * extras in the started intent. It then starts the details screen from that same intent. The
 * second test leaves a check-report screen and a lab-report screen both at their no-card dialog,
 * binds one card, and returns RESULT_OK to both so each lists that card's reports. Cleanup after
 * each test goes through Flow.destroyAll.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.response.G2510;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Check reports of a month and one report's details (job 24). */
@RunWith(RobolectricTestRunner.class)
public class CheckReportActivityTest {

    @After
    public void tearDown() {
        Flow.destroyAll();
    }

    @Test
    public void checkReportDetails() throws Exception {
        Flow.login("张三");
        // The screen is opened through ReportActivityTest, the same helper the lab-report test
        // uses, so both report screens are driven the same way.
        CheckReportActivity screen = ReportActivityTest.open(CheckReportActivity.class);
        ReportActivityTest.showMonthOf(screen, 5);
        View row = Flow.row((ListView) screen.findViewById(R.id.check_report_list), "胸部CT平扫");
        assertEquals("报告单号：JC0000001", Flow.text(row, R.id.check_report_no));
        assertEquals("CT检查", Flow.text(row, R.id.check_report_category));
        assertEquals("放射科", Flow.text(row, R.id.check_report_depart));

        row.findViewById(R.id.check_report_next).performClick();
        Intent next = Flow.nextStarted(screen);
        assertEquals(CheckReportDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds the bare report number, while the row shows it after a label prefix.
        assertEquals("JC0000001", ((G2510) next.getSerializableExtra("key_rep")).getRepNo());
        assertEquals("100001", ((T_Phr_CardBindRec) next.getSerializableExtra("key_card_binder")).getCardNo());

        // The details screen is started with the exact intent the list produced, so it reads the
        // same report and card extras that were just checked.
        final CheckReportDetailsActivity detail = Flow.start(CheckReportDetailsActivity.class, next);
        // The detail fields are filled after the screen starts, so every assertion below waits
        // until the result text is no longer empty.
        Flow.waitUntil(() -> Flow.text(detail, R.id.check_detail_result).length() > 0);
        assertEquals("胸部CT平扫", detail.getTitle().toString());
        assertEquals("张三", Flow.text(detail, R.id.check_detail_user_name));
        assertEquals("CT检查", Flow.text(detail, R.id.check_detail_category));
        assertEquals("放射科", Flow.text(detail, R.id.check_detail_dept_name));
        assertEquals("双肺纹理增粗，右下肺见少许斑片状模糊影，纵隔未见肿大淋巴结，心影大小正常。",
                Flow.text(detail, R.id.check_detail_description));
        assertEquals("右下肺少许炎症，建议抗炎治疗后复查。", Flow.text(detail, R.id.check_detail_result));
        // The time is compared with the extra's own value rather than a literal, so the screen
        // must show the report time unchanged.
        assertEquals(((G2510) next.getSerializableExtra("key_rep")).getRepTime(),
                Flow.text(detail, R.id.check_detail_time));
    }

    /** Taps "bind now" in the screen's no-card dialog; returns the bind screen it starts. */
    @Test
    public void reportsOfTheCardBoundFromTheNoCardDialog() throws Exception {
        Flow.login("李四");
        CheckReportActivity check = ReportActivityTest.open(CheckReportActivity.class);
        ReportActivityTest.showMonthOf(check, 2);
        // Both screens must be left at the bind request before the card is bound, because a single
        // bind below answers both.
        ShadowActivity.IntentForResult checkBind = Flow.bindNow(check);
        ReportActivity lab = ReportActivityTest.open(ReportActivity.class);
        ReportActivityTest.showMonthOf(lab, 2);
        ShadowActivity.IntentForResult labBind = Flow.bindNow(lab);

        // The card is bound to whichever family account is current, which is the member logged in
        // above.
        Flow.bindCard(GlobalSettings.INSTANCE.getCurrentFamilyAccount(), "100002");
        // Each screen gets back its own request intent with RESULT_OK, as if the bind screen had
        // returned to it.
        Shadows.shadowOf(check).receiveResult(checkBind.intent, Activity.RESULT_OK, null);
        Shadows.shadowOf(lab).receiveResult(labBind.intent, Activity.RESULT_OK, null);
        ReportActivityTest.loaded(check);
        ReportActivityTest.loaded(lab);
        Flow.row((ListView) check.findViewById(R.id.check_report_list), "妇科B超");
        // The lab screen wraps its rows in a PullToRefreshListView, so the row is searched in the
        // inner refreshable list.
        Flow.row(((PullToRefreshListView) lab.findViewById(R.id.reportLV)).getRefreshableView(), "尿常规");
    }
}
