package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.G1910;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Home tile 3 (费用查询): this month's fee records grouped by day, and a record's detail lines (1911). */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @After
    public void tearDown() {
        Flow.destroyAll();
    }

    @Test
    public void feeRecordsAndARecordsDetail() throws Exception {
        Flow.login("张三");
        final PayActivity screen = Flow.start(PayActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.payLV);
        Flow.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("100001", Flow.text(screen, R.id.pay_card_no));

        // today's group: the 5.00 registration fee of 呼吸内科
        String today = CommonUtils.phareDateFormat("yyyy/MM/dd", new Date());
        Flow.row(list, today + "   总计：5.00元");
        View record = Flow.row(list, "呼吸内科");
        assertEquals("挂号", Flow.text(record, R.id.busiType));
        assertEquals("5.0元", Flow.text(record, R.id.itemfee));
        assertEquals("LS0000004", Flow.text(record, R.id.orderNo));

        record.findViewById(R.id.paydtBtn).performClick();
        Intent intent = Flow.nextStarted(screen);
        assertEquals(PayDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("FY0000004", ((G1910) intent.getSerializableExtra("Pay")).getItemID());

        final PayDetailActivity detail = Flow.start(PayDetailActivity.class, intent);
        assertEquals("呼吸内科", detail.getTitle().toString());
        assertEquals("张三", Flow.text(detail, R.id.tv_name));
        final ListView lines = (ListView) detail.findViewById(R.id.payDetailLV);
        Flow.waitUntil(() -> lines.getAdapter().getCount() == 1);
        View line = Flow.row(lines, "主治医师挂号费");
        assertEquals("5.00", Flow.text(line, R.id.pay_detail_total));
        assertTrue(Flow.text(line, R.id.pay_detail_address).contains("210诊室"));
    }
}
