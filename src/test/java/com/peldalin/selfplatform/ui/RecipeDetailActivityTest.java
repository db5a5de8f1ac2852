/*
 * Robolectric tests for the recipe detail screen, which is reached in two ways. Tapping a row's
 * detail button on the recipe list starts it with that button's intent. Starting it with no intent
 * gives it the title 线上缴费 and shows the pending lines of every recipe on the card. Each test reads
 * header texts by view id and finds detail lines by their text in the pull-to-refresh list. The
 * last test covers a member with no card, who binds one while the screen is stopped and sees the
 * lines once the result comes back.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A recipe's detail lines (from the recipe list) and the "online payment" home tile (18, 线上缴费). */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailActivityTest {

    @After
    public void tearDown() {
        Flow.destroyAll();
    }

    @Test
    public void recipeRowOpensItsDetailLines() throws Exception {
        Flow.login("张三");
        final RecipeActivity recipes = Flow.start(RecipeActivity.class);
        final ListView list = (ListView) recipes.findViewById(R.id.recipeLV);
        // The list must hold both recipes before a row's detail button can be pressed.
        Flow.waitUntil(() -> list.getAdapter().getCount() == 2);
        Flow.row(list, "34.00元").findViewById(R.id.detailBtn).performClick();
        Intent intent = Flow.nextStarted(recipes);
        assertEquals(RecipeDetailActivity.class.getName(), intent.getComponent().getClassName());

        // Started with the button's intent, the screen shows the 34.00 recipe's name, department,
        // doctor and total.
        RecipeDetailActivity detail = Flow.start(RecipeDetailActivity.class, intent);
        assertEquals("西药处方", Flow.text(detail, R.id.recipename));
        assertEquals("呼吸内科", Flow.text(detail, R.id.tv_recipeDept));
        assertEquals("刘芳", Flow.text(detail, R.id.tv_recipeDct));
        assertEquals("34.00元", Flow.text(detail, R.id.TotalFee));
        ListView lines = ((PullToRefreshListView) detail.findViewById(R.id.recipeDetailLV)).getRefreshableView();
        // Each line is found by its drug name, and both belong to this recipe.
        Flow.row(lines, "阿莫西林胶囊");
        Flow.row(lines, "复方甘草口服溶液");
    }

    @Test
    public void onlinePaymentTileShowsAllPendingLines() throws Exception {
        Flow.login("张三");
        // Started without an intent, the screen takes the online-payment title.
        final RecipeDetailActivity screen = Flow.start(RecipeDetailActivity.class);
        assertEquals("线上缴费", screen.getTitle().toString());
        final ListView lines = ((PullToRefreshListView) screen.findViewById(R.id.recipeDetailLV)).getRefreshableView();
        // the pull-to-refresh list counts its header and footer too
        Flow.waitUntil(() -> Flow.text(screen, R.id.recipeDetail_totalFee_Only).length() > 0);
        // The total covers both pending recipes, 34.00 + 80.00 = 114.00, and lines from each of
        // them appear.
        assertEquals("114.00元", Flow.text(screen, R.id.recipeDetail_totalFee_Only));
        Flow.row(lines, "阿莫西林胶囊");
        Flow.row(lines, "胸部正位DR摄片");
    }

    @Test
    public void noCardOffersBindingAndTheLinesLoadAfterIt() throws Exception {
        Flow.login(null);
        T_Phr_BaseInfo member = Flow.switchTo("李四");
        ActivityController<RecipeDetailActivity> controller = Flow.track(Flow.open(RecipeDetailActivity.class));
        RecipeDetailActivity screen = controller.get();
        ShadowActivity.IntentForResult bind = Flow.bindNow(screen);

        // there the member binds card 100002; then back
        controller.pause().stop();
        // The new card 100002 carries one 168.00 recipe, and one of its lines is 代煎费.
        Flow.bindCard(member, "100002");
        controller.restart();
        // As on the recipe screen, the bind result arrives between restart and resume, and the
        // lines load after it.
        Shadows.shadowOf(screen).receiveResult(bind.intent, Activity.RESULT_OK, null);
        controller.resume();
        Flow.waitUntil(() -> Flow.text(screen, R.id.recipeDetail_totalFee_Only).length() > 0);
        assertEquals("168.00元", Flow.text(screen, R.id.recipeDetail_totalFee_Only));
        Flow.row(((PullToRefreshListView) screen.findViewById(R.id.recipeDetailLV)).getRefreshableView(), "代煎费");
    }
}
