/*
 * Follows a card recharge for a logged-in member. The balance loads first. A malformed amount is
 * refused in an alert, and a grid cell fills a valid amount that moves on to the settle screen
 * along with the card info. Choosing WeChat and paying starts WXPayActivity, which shows the order
 * as unpaid. Each screen is started with Flow.start from the intent the previous one launched. The
 * gateway order is then checked by its OrderNo, and the card balance must be unchanged.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.pay.wechat.WXPayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Home tile 2: recharge the card — amount, settle screen, an order through the pay stand-in that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MobileChargeActivityTest {

    @After
    public void tearDown() {
        // Destroys the screens the test started, so none of them outlives the test.
        Flow.destroyAll();
    }

    @Test
    public void rechargeCreatesAnUnpaidOrder() throws Exception {
        Flow.login("张三");
        final MobileChargeActivity charge = Flow.start(MobileChargeActivity.class);
        // The balance arrives after the screen opens, so the test waits until the label has text.
        Flow.waitUntil(() -> Flow.text(charge, R.id.cardMoney).length() > 0);
        assertEquals("500.00元", Flow.text(charge, R.id.cardMoney));
        EditText amount = (EditText) charge.findViewById(R.id.mobile_charge);

        // a wrong amount is refused
        amount.setText("12.345");
        charge.findViewById(R.id.confirmRgtBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入正确的充值金额",
                Flow.text(dialog, android.R.id.message));
        dialog.dismiss();

        // the amount grid fills the amount
        GridView grid = (GridView) charge.findViewById(R.id.charge_view);
        // Builds the second grid cell through the adapter and clicks that view directly, so no
        // layout pass is needed. The cell fills in 100.
        grid.getAdapter().getView(1, null, grid).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("100", amount.getText().toString());
        charge.findViewById(R.id.confirmRgtBtn).performClick();
        Intent settleIntent = Flow.nextStarted(charge);
        assertEquals(MobileSettleNewActivity.class.getName(), settleIntent.getComponent().getClassName());
        assertNotNull(settleIntent.getSerializableExtra("CardInfo"));

        MobileSettleNewActivity settle = Flow.start(MobileSettleNewActivity.class, settleIntent);
        assertEquals("100001", Flow.text(settle, R.id.card_no));
        assertEquals("张三", Flow.text(settle, R.id.user_name));
        assertEquals("￥100", Flow.text(settle, R.id.transaction_value));
        ((RadioButton) settle.findViewById(R.id.pay_mode_weixin)).performClick();
        settle.findViewById(R.id.payBtn).performClick();
        Intent pay = Flow.nextStarted(settle);
        assertEquals(WXPayActivity.class.getName(), pay.getComponent().getClassName());
        WXPayActivity wx = Flow.start(WXPayActivity.class, pay);
        // The order was created but never paid, so the screen reports it as unpaid.
        assertEquals("支付结果：未支付", Flow.text(wx, R.id.pay_stand_in_status));

        // The order is found on the gateway by the OrderNo that the settle screen put into the pay
        // intent.
        JsonObject order = Flow.one("Orders", "OrderNo", pay.getStringExtra("OrderNo"));
        assertEquals("0", order.get("OrderStatus").getAsString());
        assertEquals("3", order.get("BusinessType").getAsString());
        assertEquals("6", order.get("PayType").getAsString());
        assertEquals(100.0, order.get("Amount").getAsDouble(), 0.001);
        // The PrepayId sent to the pay screen matches the one stored on the order.
        assertTrue(order.get("PrepayId").getAsString().equals(pay.getStringExtra("PrepayId")));
        // The balance is still 500.00 because the order was never paid.
        assertEquals("500.00", Flow.one("Patients", "CardNo", "100001").get("Money").getAsString());
    }
}
