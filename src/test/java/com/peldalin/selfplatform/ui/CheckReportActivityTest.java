package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.response.G2510;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Check reports of a month and one report's details (job 24). */
@RunWith(RobolectricTestRunner.class)
public class CheckReportActivityTest {

    @After
    public void tearDown() {
        PayFlow.destroyAll();
    }

    @Test
    public void checkReportDetails() throws Exception {
        PayFlow.login("张三");
        CheckReportActivity screen = ReportActivityTest.open(CheckReportActivity.class);
        ReportFlow.showMonthOf(screen, 5);
        View row = PayFlow.row((ListView) screen.findViewById(R.id.check_report_list), "胸部CT平扫");
        assertEquals("报告单号：JC0000001", ((TextView) row.findViewById(R.id.check_report_no)).getText().toString());
        assertEquals("CT检查", ((TextView) row.findViewById(R.id.check_report_category)).getText().toString());
        assertEquals("放射科", ((TextView) row.findViewById(R.id.check_report_depart)).getText().toString());

        row.findViewById(R.id.check_report_next).performClick();
        Intent next = PayFlow.nextStarted(screen);
        assertEquals(CheckReportDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("JC0000001", ((G2510) next.getSerializableExtra("key_rep")).getRepNo());
        assertEquals("100001", ((T_Phr_CardBindRec) next.getSerializableExtra("key_card_binder")).getCardNo());

        final CheckReportDetailsActivity detail = PayFlow.start(CheckReportDetailsActivity.class, next);
        PayFlow.waitUntil(() -> PayFlow.text(detail, R.id.check_detail_result).length() > 0);
        assertEquals("胸部CT平扫", detail.getTitle().toString());
        assertEquals("张三", PayFlow.text(detail, R.id.check_detail_user_name));
        assertEquals("CT检查", PayFlow.text(detail, R.id.check_detail_category));
        assertEquals("放射科", PayFlow.text(detail, R.id.check_detail_dept_name));
        assertEquals("双肺纹理增粗，右下肺见少许斑片状模糊影，纵隔未见肿大淋巴结，心影大小正常。",
                PayFlow.text(detail, R.id.check_detail_description));
        assertEquals("右下肺少许炎症，建议抗炎治疗后复查。", PayFlow.text(detail, R.id.check_detail_result));
        assertEquals(((G2510) next.getSerializableExtra("key_rep")).getRepTime(),
                PayFlow.text(detail, R.id.check_detail_time));
    }
}
