/*
 * Robolectric tests for the payment-record screen. Each test logs a member in and creates an
 * unpaid order through ApiCodeTemplate.createOrderAsync. It then opens PayRecordActivity and finds
 * rows in its pull-to-refresh list by their order-number text. The first test checks every field
 * of a paid order the card already holds, and the amount and status of the new one. The second
 * test puts the new order on a card bound to a different base-info record and runs the fragment's
 * per-card query for that card by hand, so the list has to show orders from both cards.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.beans.OrderParamater;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.OrderResult;
import com.peldalin.selfplatform.ui.fragment.ChargeListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home tile 15 (缴费记录): the payment orders of the member's card, paid and unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordActivityTest {

    @After
    public void tearDown() {
        Flow.destroyAll();
    }

    @Test
    public void listsTheCardsOrders() throws Exception {
        Flow.login("张三");
        // an online recharge of 50.00 that was never paid
        OrderParamater recharge = new OrderParamater();
        // The order is made for the current family account and the first card bound to it, which
        // is the card whose orders the screen lists.
        recharge.setUserInfo(GlobalSettings.INSTANCE.getCurrentUser());
        recharge.setBaseInfo(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
        recharge.setCardInfo(ApiCodeTemplate.getBindedCard(GlobalSettings.INSTANCE.getCurrentFamilyAccount()).get(0));
        recharge.setBussinessType("3");
        recharge.setPayType("7");
        // A value of 50 shows in the list as "50.00元": two decimals, then the unit.
        recharge.setTransactionValue(50);
        // The order number from the reply is the only handle on this order's row later on.
        String orderNo = Flow.<OrderResult>call(cb -> ApiCodeTemplate.createOrderAsync(null, "test", recharge, cb))
                .getOrderNo();

        PayRecordActivity screen = Flow.start(PayRecordActivity.class);
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.payOrderLV)).getRefreshableView();
        // The adapter of a pull-to-refresh list also counts its header and footer views, so two
        // order rows means a count of 2 plus those.
        Flow.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 + list.getHeaderViewsCount()
                + list.getFooterViewsCount());

        // DD0000001 is a paid order already on the card before the test runs; each field is read
        // from the row whose order-number text matches.
        View paid = Flow.row(list, "订单号：DD0000001");
        assertEquals("预交金充值", Flow.text(paid, R.id.order_pay_business));
        assertEquals("100.00元", Flow.text(paid, R.id.order_pay_amount));
        assertEquals("支付宝", Flow.text(paid, R.id.order_pay_type));
        assertEquals("已支付", Flow.text(paid, R.id.order_pay_status));
        // For the new order only the amount and the status are checked.
        View unpaid = Flow.row(list, "订单号：" + orderNo);
        assertEquals("50.00元", Flow.text(unpaid, R.id.order_pay_amount));
        assertEquals("未支付", Flow.text(unpaid, R.id.order_pay_status));
    }

    /** With a second card the list shows the orders of both cards: the second card's reply adds to the first's. */
    @Test
    public void listsTheOrdersOfEveryCard() throws Exception {
        Flow.login("张三");
        // a second card (100002) with an unpaid recharge of 30.00
        T_Phr_BaseInfo other = Flow.member("李四");
        Flow.bindCard(other, "100002");
        ExT_Phr_CardBindRec second = ApiCodeTemplate.getBindedCard(other).get(0);
        OrderParamater recharge = new OrderParamater();
        recharge.setUserInfo(GlobalSettings.INSTANCE.getCurrentUser());
        recharge.setBaseInfo(other);
        recharge.setCardInfo(second);
        recharge.setBussinessType("3");
        recharge.setPayType("7");
        recharge.setTransactionValue(30);
        String orderNo = Flow.<OrderResult>call(cb -> ApiCodeTemplate.createOrderAsync(null, "test", recharge, cb))
                .getOrderNo();

        PayRecordActivity screen = Flow.start(PayRecordActivity.class);
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.payOrderLV)).getRefreshableView();
        final View loading = screen.findViewById(R.id.loadingView);
        // At least one order row must be on screen before the second card's query is run by hand.
        Flow.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                + list.getFooterViewsCount());
        // the query the list runs for each bound card, here for the second one
        ((ChargeListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.pay_record_content))
                .initDataNew(second);
        // Once the loading view is gone, the second card's reply has been handled; the row count
        // alone could already be met by the first card's orders.
        Flow.waitUntil(() -> loading.getVisibility() == View.GONE);

        // The first card's order must still be listed, which shows that the second reply was added
        // to the list and did not replace it.
        Flow.row(list, "订单号：DD0000001");
        assertEquals("30.00元", Flow.text(Flow.row(list, "订单号：" + orderNo), R.id.order_pay_amount));
    }
}
