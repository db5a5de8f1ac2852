package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.module.net.beans.OrderParamater;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.OrderResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home tile 15 (缴费记录): the payment orders of the member's card, paid and unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordActivityTest {

    @After
    public void tearDown() {
        PayFlow.destroyAll();
    }

    @Test
    public void listsTheCardsOrders() throws Exception {
        PayFlow.login("张三");
        // an online recharge of 50.00 that was never paid
        OrderParamater recharge = new OrderParamater();
        recharge.setUserInfo(GlobalSettings.INSTANCE.getCurrentUser());
        recharge.setBaseInfo(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
        recharge.setCardInfo(ApiCodeTemplate.getBindedCard(GlobalSettings.INSTANCE.getCurrentFamilyAccount()).get(0));
        recharge.setBussinessType("3");
        recharge.setPayType("7");
        recharge.setTransactionValue(50);
        final String[] orderNo = new String[1];
        ApiCodeTemplate.createOrderAsync(null, "test", recharge, new RequestCallback<OrderResult>() {
            @Override
            public void onRequestSuccess(OrderResult result) {
                orderNo[0] = result.getOrderNo();
            }

            @Override
            public void onRequestError(RequestError error) {
                throw new AssertionError(error.getException());
            }
        });
        PayFlow.waitUntil(() -> orderNo[0] != null);

        PayRecordActivity screen = PayFlow.start(PayRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayRecordActivity.class));
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.payOrderLV)).getRefreshableView();
        PayFlow.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 + list.getHeaderViewsCount()
                + list.getFooterViewsCount());

        View paid = PayFlow.row(list, "订单号：DD0000001");
        assertEquals("预交金充值", text(paid, R.id.order_pay_business));
        assertEquals("100.00元", text(paid, R.id.order_pay_amount));
        assertEquals("支付宝", text(paid, R.id.order_pay_type));
        assertEquals("已支付", text(paid, R.id.order_pay_status));
        View unpaid = PayFlow.row(list, "订单号：" + orderNo[0]);
        assertEquals("50.00元", text(unpaid, R.id.order_pay_amount));
        assertEquals("未支付", text(unpaid, R.id.order_pay_status));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
