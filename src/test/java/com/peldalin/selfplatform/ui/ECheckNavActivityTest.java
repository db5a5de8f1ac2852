/*
 * Robolectric tests cover the navigation screen that lists a card's exam sheets and recipes in an
 * ExpandableListView. Its children include NestedExpandableListView instances, each holding one
 * department's registrations and recipes. The private helpers nested and rowOf reach into these
 * inner lists: nested finds the inner list that holds a text, and rowOf finds that list's
 * top-level row holding a text. The tests check row fields and the paid or unpaid status of
 * recipes. They check that clicking an unpaid recipe starts PayDetailActivity with the recipe as
 * an extra, and that binding a card from the no-card dialog fills the list. A last test hands a
 * used row back to the nested adapter and checks that the row keeps no earlier payment time.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.module.net.response.G1615;
import com.peldalin.selfplatform.ui.view.NestedExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The card's exam sheets and recipes by executing department and registration; one opens its payment detail (job 32). */
@RunWith(RobolectricTestRunner.class)
public class ECheckNavActivityTest {

    @After
    public void tearDown() {
        Flow.destroyAll();
    }

    /** The nested list (one department's registrations) that shows this text; the outer list is laid out first. */
    private static NestedExpandableListView nested(ExpandableListView list, String text) {
        // The outer lookup runs first. Only after it has run are the outer list's children scanned
        // for nested lists.
        Flow.row(list, text);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Outer children that are not nested lists, such as department header rows, are
            // skipped.
            if (list.getChildAt(i) instanceof NestedExpandableListView) {
                NestedExpandableListView n = (NestedExpandableListView) list.getChildAt(i);
                // The first nested list that contains the text wins, so the text should be unique
                // to one department.
                if (Flow.find(n, text) != null) return n;
            }
        }
        // Failing with the text in the message makes a missing department clear, where returning
        // null would cause a later NullPointerException.
        throw new AssertionError("no nested list with " + text);
    }

    /** The nested list's row (a direct child) holding this text. */
    private static View rowOf(NestedExpandableListView n, String text) {
        for (int i = 0; i < n.getChildCount(); i++) {
            // Only direct children are compared, so the whole row is returned even when the text
            // sits in a deeper view.
            if (Flow.find(n.getChildAt(i), text) != null) return n.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void navigationToADetail() throws Exception {
        Flow.login("张三");
        ECheckNavActivity screen = ReportActivityTest.open(ECheckNavActivity.class);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.e_check_nav_list);
        // The test data holds two departments for this card, so the adapter must report exactly
        // two groups.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        Flow.row(list, "放射科：医技楼1楼放射科2号机房");

        Flow.row(list, "西药房：门诊楼1楼西药房3号窗口");
        // Searching for the unpaid recipe's number selects the pharmacy's nested list, not the
        // radiology one.
        NestedExpandableListView pharmacy = nested(list, "CF0000002");
        // Both registration numbers must appear as rows of the same nested list.
        rowOf(pharmacy, "张三：GH0000001");
        rowOf(pharmacy, "张三：GH0000002");
        assertEquals("已缴费", Flow.text(rowOf(pharmacy, "CF0000001"), R.id.e_check_nav_status));
        View unpaid = rowOf(pharmacy, "CF0000002");
        assertEquals("西药处方", Flow.text(unpaid, R.id.e_check_nav_recipe_name));
        assertEquals("未缴费", Flow.text(unpaid, R.id.e_check_nav_status));
        assertEquals("34.00元", Flow.text(unpaid, R.id.e_check_nav_total_fee));

        // performItemClick needs the position and id that the nested list itself assigns, so both
        // are read back from that list for this view.
        int position = pharmacy.getPositionForView(unpaid);
        pharmacy.performItemClick(unpaid, position, pharmacy.getItemIdAtPosition(position));
        Intent next = Flow.nextStarted(screen);
        assertEquals(PayDetailActivity.class.getName(), next.getComponent().getClassName());
        // The extra key must match the exact spelling the navigation screen uses.
        G1615 recipe = (G1615) next.getSerializableExtra("Reciepe");
        assertEquals("CF0000002", recipe.getRecipeNo());
        assertEquals("GH0000002", recipe.getRegNo());
        assertEquals("34.00", recipe.getTotalFee());
        assertEquals(1, recipe.getStatus());
    }

    @Test
    public void theSheetsOfTheCardBoundFromTheNoCardDialog() throws Exception {
        Flow.login("李四");
        // Here the screen is opened through Flow.open rather than the ReportActivityTest helper,
        // and the bind request is taken from it directly.
        ECheckNavActivity screen = Flow.open(ECheckNavActivity.class).get();
        ShadowActivity.IntentForResult bind = Flow.bindNow(screen);
        Flow.bindCard(GlobalSettings.INSTANCE.getCurrentFamilyAccount(), "100002");
        Shadows.shadowOf(screen).receiveResult(bind.intent, Activity.RESULT_OK, null);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.e_check_nav_list);
        // The groups arrive only after the bind result is handled, so the test waits for at least
        // one group.
        Flow.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
    }

    /** A paid recipe's row reused for an unpaid one (no payment time), as the nested list recycles rows. */
    @Test
    public void aRecycledRowShowsNoEarlierPaymentTime() throws Exception {
        Flow.login("张三");
        ECheckNavActivity screen = ReportActivityTest.open(ECheckNavActivity.class);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.e_check_nav_list);
        Flow.row(list, "西药房：门诊楼1楼西药房3号窗口");
        NestedExpandableListView pharmacy = nested(list, "CF0000002");
        ExpandableListAdapter adapter = pharmacy.getExpandableListAdapter();
        // Passing null as the convertView makes the adapter build a new row for the first
        // registration's paid recipe.
        View row = adapter.getChildView(0, 0, true, null, pharmacy);
        assertEquals("CF0000001", Flow.text(row, R.id.e_check_nav_recipe_no));
        // Handing that row back as the convertView for the second registration must return the
        // same view object, filled again.
        assertEquals(row, adapter.getChildView(1, 0, true, row, pharmacy));
        assertEquals("CF0000002", Flow.text(row, R.id.e_check_nav_recipe_no));
        // The reused row must clear the payment time left over from the paid recipe, rather than
        // keep showing it.
        assertEquals("", Flow.text(row, R.id.e_check_nav_payment_time));
    }
}
