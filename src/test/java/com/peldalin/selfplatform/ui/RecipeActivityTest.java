/*
 * Robolectric tests for the recipe payment screen. It lists a card's unpaid recipes with
 * checkboxes, shows the card balance and the total of the checked recipes, and pays either from
 * the card or through an online order. openWithRecipes starts the screen and returns only once
 * both the list and the balance are in place. Each test then works the checkboxes, the card-pay
 * choice and the pay button. It checks the toast and the next started activity, plus the server
 * rows read with Flow.one and Flow.rows: a recipe's Paid flag, the patient's Money and the Orders
 * rows. All recipes start checked, so the total is the sum of all of them until a box is cleared.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.StaticValueUtils;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.response.RecipeList;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.module.pay.zhifubao.AliPayActivity;
import com.peldalin.selfplatform.ui.adapter.RecipeAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Home tile 4 (处方缴费): the unpaid recipes of the current member's card, paid from the card balance or online. */
@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

    @After
    public void tearDown() {
        Flow.destroyAll();
    }

    /** The screen as the home tile opens it, once the balance and the recipes have arrived. */
    private RecipeActivity openWithRecipes(int count) throws Exception {
        final RecipeActivity screen = Flow.start(RecipeActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.recipeLV);
        // The balance text stays empty until its reply arrives, so a matching row count alone
        // could return before the balance is shown.
        Flow.waitUntil(() -> list.getAdapter().getCount() == count
                && !Flow.text(screen, R.id.cardMoney).isEmpty());
        return screen;
    }

    @Test
    public void paysTheSelectedRecipeFromTheCard() throws Exception {
        Flow.login("张三");
        RecipeActivity screen = openWithRecipes(2);
        ListView list = (ListView) screen.findViewById(R.id.recipeLV);
        // Card 100001 holds two recipes, 34.00 and 80.00, both checked at first: 34 + 80 = 114.
        assertEquals("100001", Flow.text(screen, R.id.cardID));
        assertEquals("500.00元", Flow.text(screen, R.id.cardMoney));
        assertEquals("总额：114.00元", Flow.text(screen, R.id.tFee));

        // leave out the 80.00 check sheet, pay only the 34.00 prescription with the card
        ((CheckBox) Flow.row(list, "80.00元").findViewById(R.id.checkBox)).performClick();
        // Clearing the 80.00 box and idling the looper brings the total down to the one recipe
        // still checked.
        ShadowLooper.idleMainLooper();
        assertEquals("总额：34.00元", Flow.text(screen, R.id.tFee));
        // Tapping this chooses card payment; without it the button takes the online path, as the
        // online test shows.
        screen.findViewById(R.id.cardPay_layout).performClick();
        screen.findViewById(R.id.recipeBtn).performClick();

        Flow.waitUntil(() -> "缴费成功！".equals(ShadowToast.getTextOfLatestToast()));
        // where to go for the paid recipe
        assertEquals(ECheckNavActivity.class.getName(), Flow.nextStarted(screen).getComponent().getClassName());
        // After payment the list reloads, leaving only the unpaid 80.00 recipe.
        Flow.waitUntil(() -> list.getAdapter().getCount() == 1);
        Flow.row(list, "80.00元");
        // CF0000002 is the paid 34.00 recipe, and the balance drops by exactly that amount: 500.00
        // - 34.00 = 466.00.
        assertTrue(Flow.one("Recipes", "RecipeID", "CF0000002").get("Paid").getAsBoolean());
        assertFalse(Flow.one("Recipes", "RecipeID", "CF0000003").get("Paid").getAsBoolean());
        assertEquals("466.00", Flow.one("Patients", "CardNo", "100001").get("Money").getAsString());
    }

    @Test
    public void payingEveryRecipeLeavesNoTotal() throws Exception {
        Flow.login("张三");
        RecipeActivity screen = openWithRecipes(2);
        ListView list = (ListView) screen.findViewById(R.id.recipeLV);
        // Looking the row up only confirms it is shown; both recipes stay checked, so all 114.00
        // is paid.
        Flow.row(list, "34.00元");
        screen.findViewById(R.id.cardPay_layout).performClick();
        screen.findViewById(R.id.recipeBtn).performClick();

        Flow.waitUntil(() -> "缴费成功！".equals(ShadowToast.getTextOfLatestToast()));
        // the reload (shown by the loading view) finds nothing left to pay
        Flow.waitUntil(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        // With nothing left, the total falls to 0.00 and the balance to 500.00 - 114.00 = 386.00.
        assertEquals("总额：0.00元", Flow.text(screen, R.id.tFee));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("386.00", Flow.one("Patients", "CardNo", "100001").get("Money").getAsString());
    }

    /** An entry without recipe info, as the list may hold it: hidden, and the default selection takes the others. */
    @Test
    public void anEntryWithoutRecipeInfoIsLeftOutOfTheSelection() throws Exception {
        Flow.login("张三");
        RecipeActivity screen = openWithRecipes(2);
        ListView list = (ListView) screen.findViewById(R.id.recipeLV);
        // The first recipe from the live list serves as the one real entry, placed beside an empty
        // RecipeList.
        RecipeList recipe = (RecipeList) list.getAdapter().getItem(0);
        RecipeAdapter adapter = new RecipeAdapter(new ArrayList<RecipeList>(Arrays.asList(new RecipeList(), recipe)), screen);
        // Row 0 is the entry without recipe info, and its item view is hidden.
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.recipeItem).getVisibility());
        // The static selection in StaticValueUtils holds only the real recipe's ID, so the empty
        // entry is not selected by default.
        assertEquals(Arrays.asList(recipe.getRecipeInfo().getRecipeID()), StaticValueUtils.getRegs());
    }

    @Test
    public void onlinePaymentCreatesAnOrderThatStaysUnpaid() throws Exception {
        Flow.login("张三");
        RecipeActivity screen = openWithRecipes(2);
        Flow.row((ListView) screen.findViewById(R.id.recipeLV), "34.00元");

        // Alipay is the box checked when the screen opens
        screen.findViewById(R.id.recipeBtn).performClick();
        // Without card pay chosen, the button starts the online payment screen and passes the new
        // order's number under OrderNo.
        Intent pay = Flow.nextStarted(screen);
        assertEquals(AliPayActivity.class.getName(), pay.getComponent().getClassName());
        String orderNo = pay.getStringExtra("OrderNo");
        AliPayActivity alipay = Flow.start(AliPayActivity.class, pay);
        // The order exists before any payment is made, so the payment screen shows it as unpaid.
        assertEquals("支付结果：未支付", Flow.text(alipay, R.id.pay_stand_in_status));
        assertTrue(Flow.text(alipay, R.id.pay_stand_in_order).contains(orderNo));

        JsonObject order = Flow.one("Orders", "OrderNo", orderNo);
        // The order records the full 114.00 of both checked recipes with the status, business and
        // pay type codes shown; no recipe is marked paid and the balance stays at 500.00.
        assertEquals("0", order.get("OrderStatus").getAsString());
        assertEquals("4", order.get("BusinessType").getAsString());
        assertEquals("7", order.get("PayType").getAsString());
        assertEquals(114.0, order.get("Amount").getAsDouble(), 0.001);
        assertFalse(Flow.one("Recipes", "RecipeID", "CF0000002").get("Paid").getAsBoolean());
        assertEquals("500.00", Flow.one("Patients", "CardNo", "100001").get("Money").getAsString());
    }

    @Test
    public void onlinePaymentUnderACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The JVM default is set to a locale that writes decimals with a comma; the stored amount
        // must still read back as 114.0.
        Locale.setDefault(Locale.GERMANY);
        try {
            Flow.login("张三");
            RecipeActivity screen = openWithRecipes(2);
            Flow.row((ListView) screen.findViewById(R.id.recipeLV), "34.00元");
            screen.findViewById(R.id.recipeBtn).performClick();
            String orderNo = Flow.nextStarted(screen).getStringExtra("OrderNo");
            assertEquals(114.0, Flow.one("Orders", "OrderNo", orderNo).get("Amount").getAsDouble(), 0.001);
        } finally {
            // Restoring the default in finally keeps the comma locale from leaking into other
            // tests, since the setting is JVM-wide.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void notEnoughBalanceOpensTheRecharge() throws Exception {
        Flow.login("张小明");
        // This member's card is bound directly through WebServiceController instead of through a
        // screen.
        ExT_Phr_CardBindRec card = new ExT_Phr_CardBindRec();
        card.setEhrId(GlobalSettings.INSTANCE.getCurrentFamilyAccount().getEhrID());
        card.setCardNo("100003");
        card.setCardType(1);
        WebServiceController.bindCard(card);
        RecipeActivity screen = openWithRecipes(1);
        Flow.row((ListView) screen.findViewById(R.id.recipeLV), "15.80元");
        // Card 100003 holds 3.00, against a single recipe of 15.80.
        assertEquals("3.00元", Flow.text(screen, R.id.cardMoney));

        screen.findViewById(R.id.cardPay_layout).performClick();
        screen.findViewById(R.id.recipeBtn).performClick();
        // Since 3.00 < 15.80, payment is refused at once (the toast is read without any wait), the
        // recharge screen is started, and neither the recipe nor the balance changes.
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
        assertEquals(MobileChargeActivity.class.getName(),
                Flow.nextStarted(screen).getComponent().getClassName());
        assertFalse(Flow.one("Recipes", "RecipeID", "CF0000005").get("Paid").getAsBoolean());
        assertEquals("3.00", Flow.one("Patients", "CardNo", "100003").get("Money").getAsString());
    }

    @Test
    public void nothingSelectedPaysNothing() throws Exception {
        Flow.login("张三");
        RecipeActivity screen = openWithRecipes(2);
        ListView list = (ListView) screen.findViewById(R.id.recipeLV);
        ((CheckBox) Flow.row(list, "34.00元").findViewById(R.id.checkBox)).performClick();
        ((CheckBox) Flow.row(list, "80.00元").findViewById(R.id.checkBox)).performClick();
        ShadowLooper.idleMainLooper();
        // With both boxes cleared the total is 0.00.
        assertEquals("总额：0.00元", Flow.text(screen, R.id.tFee));

        screen.findViewById(R.id.cardPay_layout).performClick();
        screen.findViewById(R.id.recipeBtn).performClick();
        // Idling lets the click's handling finish; afterwards no activity has started and no money
        // has moved.
        ShadowLooper.idleMainLooper();
        assertEquals("请选择要缴费的处方", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        assertEquals("500.00", Flow.one("Patients", "CardNo", "100001").get("Money").getAsString());
        // The card still has exactly one order, so the tap did not create one.
        List<JsonObject> orders = Flow.rows("Orders", "CardNo", "100001");
        assertEquals(1, orders.size());
    }

    @Test
    public void noCardOffersBindingAndTheRecipesLoadAfterIt() throws Exception {
        Flow.login(null);
        // login(null) followed by switchTo selects a member with no bound card; Flow.bindNow
        // returns the request the screen started for a result.
        T_Phr_BaseInfo member = Flow.switchTo("李四");
        ActivityController<RecipeActivity> controller = Flow.track(Flow.open(RecipeActivity.class));
        RecipeActivity screen = controller.get();
        ShadowActivity.IntentForResult bind = Flow.bindNow(screen);

        // there the member binds card 100002; then back
        controller.pause().stop();
        // The card is bound while the screen is stopped, just as it would be while the member is
        // away on the bind screen.
        Flow.bindCard(member, "100002");
        controller.restart();
        // The result is delivered after restart and before resume, the order an activity receives
        // it in when it comes back from a screen started for a result; the recipe list loads after
        // that.
        Shadows.shadowOf(screen).receiveResult(bind.intent, Activity.RESULT_OK, null);
        controller.resume();
        ListView list = (ListView) screen.findViewById(R.id.recipeLV);
        Flow.waitUntil(() -> list.getAdapter().getCount() == 1);
        Flow.row(list, "168.00元");
        // The card shown is the one just bound, with its single 168.00 recipe.
        assertEquals("100002", Flow.text(screen, R.id.cardID));
    }
}
