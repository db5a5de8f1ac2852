/*
 * Starts the gateway at its seed without logging in, opens the health education screen and waits
 * for its expandable list to fill from the server's articles. It checks the first group's title
 * and summary, expands that group, and reads the article row that opens beneath it.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Health education (home tile 6, no login): the server's articles; an article's title opens its text. */
@RunWith(RobolectricTestRunner.class)
public class HealthEduActivityTest {

    @Test
    public void listsTheArticlesAndOpensOne() throws Exception {
        Flow.gateway();
        HealthEduActivity activity = Flow.open(HealthEduActivity.class).get();

        final ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        // The list is filled only after the network reply, which arrives on another thread, so the
        // loop idles the main looper until a group exists.
        Flow.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // The group count must equal the number of HealthEdu rows in the gateway's seed, one group
        // per article.
        assertEquals(GatewayServer.snapshot().getAsJsonArray("HealthEdu").size(),
                list.getExpandableListAdapter().getGroupCount());
        View first = list.getChildAt(0);
        assertEquals("高血压患者的日常饮食", Flow.text(first, android.R.id.text1));
        assertEquals("限盐、控油、多吃蔬果，是控制血压的基础。",
                Flow.text(first, android.R.id.text2));

        // Clicking the first group expands it, and idling the main looper lays out its child row,
        // which sits right under it at index 1.
        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        View article = list.getChildAt(1);
        assertTrue(Flow.text(article, android.R.id.text1)
                .startsWith("高血压患者每日食盐摄入量应少于5克"));
        assertTrue(Flow.text(article, android.R.id.text2)
                .startsWith("来源：心血管内科  作者：王建国  "));
    }
}
