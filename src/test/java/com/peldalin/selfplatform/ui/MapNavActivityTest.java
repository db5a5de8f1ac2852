/*
 * Checks the map navigation screen with the local gateway running and no login. The address and
 * the hospital name must appear once loaded, along with transport text, and the location list must
 * have one row per department in the snapshot. The open-map button must start a VIEW intent with a
 * geo query built from the address.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Map navigation (home tile 9, no login): the hospital's address for a map app, the departments' locations. */
@RunWith(RobolectricTestRunner.class)
public class MapNavActivityTest {

    @Test
    public void showsTheAddressAndEveryDepartmentsLocation() throws Exception {
        Flow.gateway();
        final MapNavActivity activity = Flow.open(MapNavActivity.class).get();

        final TextView address = (TextView) activity.findViewById(R.id.map_nav_address);
        // The address arrives from the server after the screen is created, so the test waits for
        // non-empty text.
        Flow.waitUntil(() -> address.getText().length() > 0);
        assertEquals("青禾市杏林区仁和路100号", address.getText().toString());
        assertEquals("青禾市中西医结合医院",
                Flow.text(activity, R.id.map_nav_hos_name));
        assertTrue(Flow.text(activity, R.id.map_nav_traffic).contains("地铁2号线"));

        final ListView positions = (ListView) activity.findViewById(R.id.depart_pos_position_list);
        Flow.waitUntil(() -> positions.getAdapter().getCount() > 0);
        // The expected size comes from the gateway snapshot, so it follows changes to the seed
        // data.
        assertEquals(GatewayServer.snapshot().getAsJsonArray("Departments").size(), positions.getAdapter().getCount());
        View row = positions.getChildAt(0);
        assertEquals("内科", Flow.text(row, android.R.id.text1));
        assertEquals("门诊楼2楼", Flow.text(row, android.R.id.text2));

        activity.findViewById(R.id.map_nav_open_map).performClick();
        Intent map = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Uri.encode percent-encodes the non-ASCII address, so the expected string must be built
        // the same way and not compared as raw text.
        assertEquals("geo:0,0?q=" + Uri.encode("青禾市杏林区仁和路100号"), map.getData().toString());
    }
}
