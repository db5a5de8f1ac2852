/*
 * Opens SmartTreatActivity after Flow.gateway, with no login, and checks its list of symptoms
 * against the SmartTreat array in GatewayServer's snapshot. It then taps one symptom and checks
 * the recommended department in the dialog.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Smart triage (home tile 14, no login): the server's symptoms; a symptom shows the recommended department. */
@RunWith(RobolectricTestRunner.class)
public class SmartTreatActivityTest {

    @Test
    public void aSymptomShowsItsDepartment() throws Exception {
        Flow.gateway();
        SmartTreatActivity activity = Flow.open(SmartTreatActivity.class).get();

        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The symptoms arrive asynchronously, so the test waits until the adapter has any rows.
        Flow.waitUntil(() -> list.getAdapter().getCount() > 0);
        JsonArray symptoms = GatewayServer.snapshot().getAsJsonArray("SmartTreat");
        // One row per element of the server's SmartTreat array.
        assertEquals(symptoms.size(), list.getAdapter().getCount());
        // getChildAt(1) is the second visible child; the list is still at the top, so it is also
        // position 1.
        assertEquals("胸闷、心慌", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("胸部", ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());

        // Clicks that child at position 1 with its own item id, as a tap would.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("推荐科室", Flow.text(dialog, R.id.dialog_base_title));
        String message = Flow.text(dialog, R.id.dialog_base_message);
        assertTrue(message, message.contains("推荐科室：心血管内科"));
        assertTrue(message, message.contains("科室位置：门诊楼2楼东区201诊室"));
        // The left button closes the dialog.
        dialog.findViewById(R.id.dialog_base_left).performClick();
        assertTrue(!dialog.isShowing());
    }
}
