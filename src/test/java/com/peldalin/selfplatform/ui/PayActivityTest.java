/*
 * Covers the fee-record screen for a logged-in member. Records are grouped under a per-day header
 * with a day total, and a record's button opens PayDetailActivity with the record in the intent,
 * where its single detail line loads. Another test sets ConsumeRecordSummaryField to Date only and
 * expects the other summary fields to be hidden. The last test builds a PayGroupedAdapter directly
 * and reuses one row view for two records.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.G1910;
import com.peldalin.selfplatform.ui.adapter.PayGroupedAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/** Home tile 3 (费用查询): this month's fee records grouped by day, and a record's detail lines (1911). */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @After
    public void tearDown() {
        // Destroys the screens started by each test, so they do not outlive it.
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
        // The header joins the date and the day total with three spaces. The row is only looked up
        // here, which shows it exists.
        Flow.row(list, today + "   总计：5.00元");
        View record = Flow.row(list, "呼吸内科");
        assertEquals("挂号", Flow.text(record, R.id.busiType));
        // The record fee is shown with one decimal, 5.0元, while the group total above uses two.
        assertEquals("5.0元", Flow.text(record, R.id.itemfee));
        assertEquals("LS0000004", Flow.text(record, R.id.orderNo));

        record.findViewById(R.id.paydtBtn).performClick();
        Intent intent = Flow.nextStarted(screen);
        assertEquals(PayDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen gets the whole record object as the "Pay" extra, not just an id.
        assertEquals("FY0000004", ((G1910) intent.getSerializableExtra("Pay")).getItemID());

        final PayDetailActivity detail = Flow.start(PayDetailActivity.class, intent);
        assertEquals("呼吸内科", detail.getTitle().toString());
        assertEquals("张三", Flow.text(detail, R.id.tv_name));
        final ListView lines = (ListView) detail.findViewById(R.id.payDetailLV);
        // Waits for exactly one line, the single detail line of this record.
        Flow.waitUntil(() -> lines.getAdapter().getCount() == 1);
        View line = Flow.row(lines, "主治医师挂号费");
        assertEquals("5.00", Flow.text(line, R.id.pay_detail_total));
        assertTrue(Flow.text(line, R.id.pay_detail_address).contains("210诊室"));
    }

    /** The hospital lists only some fields of a record (ConsumeRecordSummaryField): the others are hidden. */
    @Test
    public void fieldsLeftOutByTheHospitalAreHidden() throws Exception {
        Flow.login("张三");
        // Only Date is listed, so the business type, the executing department and the fee are
        // hidden on each record row.
        GlobalSettings.INSTANCE.getHospitalParams().put("ConsumeRecordSummaryField", "Date");
        final PayActivity screen = Flow.start(PayActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.payLV);
        Flow.waitUntil(() -> list.getAdapter().getCount() > 0);
        View record = Flow.row(list, "LS0000004");
        assertEquals(View.GONE, record.findViewById(R.id.busiType).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.execDeptName).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.itemfee).getVisibility());
    }

    /** A record row reused for a record without item name and serial number keeps neither of the old record's. */
    @Test
    public void reusedRowShowsNoOldItemNameOrSerialNumber() throws Exception {
        Flow.login("张三");
        PayActivity screen = Flow.start(PayActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.payLV);
        Gson gson = new Gson();
        // Gson accepts the single-quoted JSON here because fromJson parses leniently. The second
        // record has no ItemName and no SerNo.
        PayGroupedAdapter adapter = new PayGroupedAdapter(Arrays.asList(
                gson.fromJson("{'ItemName':'挂号费','SerNo':'LS0000002','BusiType':1,'ItemFee':10.0}", G1910.class),
                gson.fromJson("{'BusiType':4,'ItemFee':62.0}", G1910.class)), screen);
        // A null convertView makes the adapter create a new row for the first record.
        View row = adapter.getView(0, null, list);
        assertEquals("挂号费", Flow.text(row, R.id.ItemName));
        // Passing the same row as convertView makes the adapter reuse it for the second record, so
        // any field it fails to reset would still show the first record's value.
        adapter.getView(1, row, list);
        assertEquals("", Flow.text(row, R.id.ItemName));
        assertEquals("", Flow.text(row, R.id.orderNo));
    }
}
