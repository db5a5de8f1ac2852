/*
 * Robolectric test of the health encyclopaedia screen. Each of its four tiles must start a library
 * activity, which fills an expandable list from a table of the gateway stub. checkLibrary compares
 * the list's groups with the table by count and by name. It then taps the first group and reads
 * the content shown beneath it.
 */
package com.peldalin.selfplatform.ui.baike;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.ui.Flow;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Health encyclopaedia (home tile 10, no login): each of the four tiles opens a library listing the server's entries. */
@RunWith(RobolectricTestRunner.class)
public class HealthBaikeActivityTest {

    private HealthBaikeActivity baike;

    @Before
    public void setUp() {
        // Runs before the screen is built, so the libraries opened from it can load from the
        // gateway stub.
        Flow.gateway();
        baike = Flow.open(HealthBaikeActivity.class).get();
    }

    /** Taps the tile, opens the library it starts and checks it lists the table's entries (name, then text). */
    private void checkLibrary(int tile, Class<? extends Activity> library, String table, String name,
                              String content) throws Exception {
        baike.findViewById(tile).performClick();
        Intent intent = Shadows.shadowOf(baike).getNextStartedActivity();
        assertEquals(library.getName(), intent.getComponent().getClassName());
        // The library is built from the intent the tile started, so any extras the tile put in
        // reach it.
        Activity activity = Robolectric.buildActivity(library, intent).setup().get();

        final ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        // Entries load asynchronously, so the test waits for at least one group before comparing.
        Flow.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        JsonArray entries = GatewayServer.snapshot().getAsJsonArray(table);
        assertEquals(entries.size(), list.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < entries.size(); i++) {
            // With no group expanded, the list's child views are the group rows, so row i is
            // compared with table entry i by the name field.
            TextView row = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            assertEquals(entries.get(i).getAsJsonObject().get(name).getAsString(), row.getText().toString());
        }

        View first = list.getChildAt(0);
        // Clicking a group expands it. After the looper idles, visible row 1 is the first group's
        // child, which must show the entry's content text.
        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        assertEquals(entries.get(0).getAsJsonObject().get(content).getAsString(),
                ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
    }

    /** The four tiles take the same path, each to its own library and table. */
    @Test
    public void eachTileOpensItsLibrary() throws Exception {
        checkLibrary(R.id.health_baike_disease, DiseaseLibraryActivity.class, "KBDiseases", "DiseaseName",
                "DiseaseContent");
        checkLibrary(R.id.health_baike_drug, DrugLibraryActivity.class, "KBDrugs", "DrugName", "DrugContent");
        checkLibrary(R.id.health_baike_aid, TreatmentLibraryActivity.class, "KBTreatments", "TreatmentName",
                "TreatmentContent");
        checkLibrary(R.id.health_baike_report_analysis, TestLibraryActivity.class, "KBTests", "TestName",
                "TestContent");
    }
}
