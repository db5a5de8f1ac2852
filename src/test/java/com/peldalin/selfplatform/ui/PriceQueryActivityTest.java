/*
 * Robolectric tests for the price-query screen. Each tab has a search box, a total label and an
 * expandable list that is filled ten items at a time. search switches tabs, runs a query and waits
 * for the total label to fill; the tests then read group names through name. Scrolling to the last
 * group loads the next page, and each page is placed behind a label group of its own. The last
 * test builds a PriceQueryAdapter directly and reads its page labels with label, using placeholder
 * items from items.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.response.G2011;
import com.peldalin.selfplatform.ui.adapter.PriceQueryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Drug / service prices (home tile 16): pinyin search, total count, the next page at the bottom of the list. */
@RunWith(RobolectricTestRunner.class)
public class PriceQueryActivityTest {

    private PriceQueryActivity activity;

    @Before
    public void setUp() {
        Flow.gateway();
        activity = Flow.open(PriceQueryActivity.class).get();
    }

    /** Types the pinyin into the tab's search box and taps 查询; waits for the total. */
    private View search(int tab, String pinyin) throws Exception {
        activity.mTabHost.setCurrentTab(tab);
        // Idling the main looper lets the tab change finish before the tab's page view is looked
        // up.
        ShadowLooper.idleMainLooper();
        final View page = activity.mTabsAdapter.getCurrentItem(tab).getView();
        final TextView total = (TextView) page.findViewById(R.id.price_query_total_records);
        // The total is blanked first so the wait below ends only when this search's reply fills
        // it, not on text left over from an earlier search.
        total.setText("");
        ((EditText) page.findViewById(R.id.text_search)).setText(pinyin);
        page.findViewById(R.id.search).performClick();
        Flow.waitUntil(() -> total.getText().length() > 0);
        return page;
    }

    private static String name(ExpandableListAdapter adapter, int group) {
        // At a page label's position the group has no item name, so this returns null there, as
        // the paging test expects.
        return ((G2011) adapter.getGroup(group)).getItemName();
    }

    @Test
    public void allDrugsPageByPageToTheEnd() throws Exception {
        // An empty pinyin on the first tab queries every drug: 25 in all, of which the first page
        // brings 10.
        View page = search(0, "");
        final ExpandableListView list = (ExpandableListView) page.findViewById(R.id.bottom_refresh_list);
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("总共25条", Flow.text(page, R.id.price_query_total_records));
        Flow.waitUntil(() -> adapter.getGroupCount() == 10);
        assertEquals("阿莫西林胶囊", name(adapter, 0));
        // Child 0 is the first visible group row; its unit field shows the price with its unit.
        assertEquals("12.80/盒", ((TextView) list.getChildAt(0).findViewById(R.id.price_query_group_unit))
                .getText().toString());

        // scrolling to the bottom loads page 2 behind a page label
        list.setSelection(adapter.getGroupCount() - 1);
        // Page two adds a label group plus ten items: 10 + 1 + 10 = 21. The label sits at position
        // 10, between the last item of page one (9) and the first of page two (11).
        Flow.waitUntil(() -> adapter.getGroupCount() == 21);
        assertEquals("复方丹参滴丸", name(adapter, 9));
        assertEquals(null, name(adapter, 10));
        assertEquals("感冒清热颗粒", name(adapter, 11));
        // Selecting position 10 scrolls the label row to the top, so child 0 is the label and
        // reads "11-20条".
        list.setSelection(10);
        ShadowLooper.idleMainLooper();
        assertEquals("11-20条", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // and page 3 (5 items), after which the list has all 25
        list.setSelection(adapter.getGroupCount() - 1);
        // Page three brings the remaining 5 items and a label: 21 + 1 + 5 = 27 groups, the last at
        // position 26.
        Flow.waitUntil(() -> adapter.getGroupCount() == 27);
        assertEquals("0.9%氯化钠注射液", name(adapter, 26));
    }

    @Test
    public void servicesByPinyinAndASearchWithoutMatch() throws Exception {
        // Tab 1 holds services, and "XB" matches two of them.
        View page = search(1, "XB");
        final ExpandableListAdapter adapter =
                ((ExpandableListView) page.findViewById(R.id.bottom_refresh_list)).getExpandableListAdapter();
        assertEquals("总共2条", Flow.text(page, R.id.price_query_total_records));
        Flow.waitUntil(() -> adapter.getGroupCount() == 2);
        assertEquals("胸部正位DR摄片", name(adapter, 0));
        assertEquals("胸部CT平扫", name(adapter, 1));

        // The same tab page is searched again, so adapter still belongs to this list and now shows
        // the new reply.
        search(1, "ZZZ");
        assertEquals("总共0条", Flow.text(page, R.id.price_query_total_records));
        // The toast comes with the empty reply; by then the adapter holds no groups and the list's
        // empty view is visible.
        Flow.waitUntil(() -> "没有查询到数据!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, adapter.getGroupCount());
        TextView empty = (TextView) page.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无记录", empty.getText().toString());
    }

    private static List<G2011> items(int n) {
        List<G2011> l = new ArrayList<G2011>();
        // Default-built items are enough here, since only their count affects the page labels.
        for (int i = 0; i < n; i++) l.add(new G2011());
        return l;
    }

    /** The label of the page appended at this group position. */
    private String label(PriceQueryAdapter adapter, int group) {
        // getGroupView gets no view to reuse and no parent, so a fresh row is built just to read
        // the label text.
        return ((TextView) adapter.getGroupView(group, false, null, null).findViewById(android.R.id.text1))
                .getText().toString();
    }

    @Test
    public void pageLabelsCountTheirOwnPage() throws Exception {
        // built as the tab builds it
        PriceQueryAdapter adapter = new PriceQueryAdapter(activity, new ArrayList<G2011>());
        adapter.setPageRange(10);
        // Appending to an empty adapter puts the first page's label at position 0, covering items
        // 1 to 10.
        adapter.append(items(10));
        assertEquals("1-10条", label(adapter, 0));

        // a search whose second page is short, then a new search whose second page is full
        adapter.clear();
        // update fills the first page without a label of its own, so the next append's label lands
        // at position 10.
        adapter.update(items(10));
        adapter.append(items(2));
        // A short second page of 2 items covers 11 to 10 + 2 = 12.
        assertEquals("11-12条", label(adapter, 10));
        adapter.clear();
        adapter.update(items(10));
        adapter.append(items(10));
        // After clear and a new search, a full second page reads 11-20: the label counts only the
        // page it heads, not the short page from before the clear.
        assertEquals("11-20条", label(adapter, 10));
    }
}
