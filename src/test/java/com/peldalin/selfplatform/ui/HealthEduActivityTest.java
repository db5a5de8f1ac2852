package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldalin.selfplatform.TestGateway;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Health education (home tile 6, no login): the server's articles; an article's title opens its text. */
@RunWith(RobolectricTestRunner.class)
public class HealthEduActivityTest {

    @Test
    public void listsTheArticlesAndOpensOne() throws Exception {
        Application app = TestGateway.start();
        HealthEduActivity activity = Robolectric.buildActivity(HealthEduActivity.class,
                new Intent(app, HealthEduActivity.class)).setup().get();

        final ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        Poll.until(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(GatewayServer.snapshot().getAsJsonArray("HealthEdu").size(),
                list.getExpandableListAdapter().getGroupCount());
        View first = list.getChildAt(0);
        assertEquals("高血压患者的日常饮食", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("限盐、控油、多吃蔬果，是控制血压的基础。",
                ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        View article = list.getChildAt(1);
        assertTrue(((TextView) article.findViewById(android.R.id.text1)).getText().toString()
                .startsWith("高血压患者每日食盐摄入量应少于5克"));
        assertTrue(((TextView) article.findViewById(android.R.id.text2)).getText().toString()
                .startsWith("来源：心血管内科  作者：王建国  "));
    }
}
