package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.G1910;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Home tile 3 (费用查询): this month's fee records grouped by day, and a record's detail lines (1911). */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @After
    public void tearDown() {
        PayFlow.destroyAll();
    }

    @Test
    public void feeRecordsAndARecordsDetail() throws Exception {
        PayFlow.login("张三");
        final PayActivity screen = PayFlow.start(PayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayActivity.class));
        final ListView list = (ListView) screen.findViewById(R.id.payLV);
        PayFlow.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("100001", PayFlow.text(screen, R.id.pay_card_no));

        // today's group: the 5.00 registration fee of 呼吸内科
        String today = CommonUtils.phareDateFormat("yyyy/MM/dd", new Date());
        PayFlow.row(list, today + "   总计：5.00元");
        View record = PayFlow.row(list, "呼吸内科");
        assertEquals("挂号", ((TextView) record.findViewById(R.id.busiType)).getText().toString());
        assertEquals("5.0元", ((TextView) record.findViewById(R.id.itemfee)).getText().toString());
        assertEquals("LS0000004", ((TextView) record.findViewById(R.id.orderNo)).getText().toString());

        record.findViewById(R.id.paydtBtn).performClick();
        Intent intent = PayFlow.nextStarted(screen);
        assertEquals(PayDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("FY0000004", ((G1910) intent.getSerializableExtra("Pay")).getItemID());

        final PayDetailActivity detail = PayFlow.start(PayDetailActivity.class, intent);
        assertEquals("呼吸内科", detail.getTitle().toString());
        assertEquals("张三", PayFlow.text(detail, R.id.tv_name));
        final ListView lines = (ListView) detail.findViewById(R.id.payDetailLV);
        PayFlow.waitUntil(() -> lines.getAdapter().getCount() == 1);
        View line = PayFlow.row(lines, "主治医师挂号费");
        assertEquals("5.00", ((TextView) line.findViewById(R.id.pay_detail_total)).getText().toString());
        assertTrue(((TextView) line.findViewById(R.id.pay_detail_address)).getText().toString().contains("210诊室"));
    }
}
