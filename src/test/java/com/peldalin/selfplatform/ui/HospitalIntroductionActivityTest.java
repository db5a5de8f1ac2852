/*
 * Drives the hospital introduction screen through its four tabs against the local gateway. Each
 * tab fills from server data: the hospital card, the department tree that opens a rich-text
 * introduction, the doctors grouped by department that open a details popup, and the department
 * locations list. Expected counts come from GatewayServer.snapshot(), so they follow the seed
 * data. setUp opens a fresh activity before every test. The last test stops the app's request
 * queue so that a request is still pending when the screen is destroyed.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** Hospital introduction (home tile 7, no login): hospital, department introductions, doctors, department locations. */
@RunWith(RobolectricTestRunner.class)
public class HospitalIntroductionActivityTest {

    /**
     * Kept so the doctor test can read the latest popup window from the application's shadow.
     */
    private Application app;
    /**
     * Rebuilt in setUp for each test, so tab and list state never carries over between tests.
     */
    private HospitalIntroductionActivity activity;

    /**
     * Flow.gateway() must run before the activity opens, because the screen starts its requests
     * while it is being created.
     */
    @Before
    public void setUp() {
        app = Flow.gateway();
        // the intent of the home tile
        activity = Flow.open(HospitalIntroductionActivity.class).get();
    }

    /** The page of a tab, after choosing the tab (Robolectric's TabHost makes no tab views to tap). */
    private View openTab(int index) {
        // Selecting the tab through the TabHost should move the view pager too; the looper is
        // idled so that the posted page change runs before the check.
        activity.mTabHost.setCurrentTab(index);
        ShadowLooper.idleMainLooper();
        assertEquals(index, activity.mViewPager.getCurrentItem());
        // Returns the fragment's view, so callers search within that tab's page only.
        return activity.mTabsAdapter.getCurrentItem(index).getView();
    }

    @Test
    public void showsTheHospitalInTheFirstOfFourTabs() throws Exception {
        assertEquals(4, activity.mTabsAdapter.getCount());
        // The label is read through a shadow of the current TabSpec, because a real TabSpec offers
        // no getter for its indicator label.
        assertEquals("医院介绍", Shadows.shadowOf(Shadows.shadowOf(activity.mTabHost).getCurrentTabSpec())
                .getIndicatorLabel());

        // The first tab is current straight after setup, so no openTab call is needed.
        final View page = activity.mTabsAdapter.getCurrentItem(0).getView();
        // The container becomes visible only once the hospital data has been bound, so the text
        // checks wait for it.
        Flow.waitUntil(() -> page.findViewById(R.id.hos_intro_container).getVisibility() == View.VISIBLE);
        assertEquals("青禾市中西医结合医院", Flow.text(page, R.id.hos_intro_tv_hos_name));
        assertEquals("三级医院", Flow.text(page, R.id.hos_intro_tv_hos_level));
        assertEquals("青禾市杏林区仁和路100号", Flow.text(page, R.id.hos_intro_tv_hos_address));
        assertEquals("0731-88888888", Flow.text(page, R.id.hos_intro_phone));
        assertTrue(Flow.text(page, R.id.hos_intro_details).startsWith("青禾市中西医结合医院是一所"));
    }

    @Test
    public void aDepartmentOpensItsIntroduction() throws Exception {
        View page = openTab(1);
        final ExpandableListView list = (ExpandableListView) page.findViewById(android.R.id.list);
        // Both conditions are needed: the adapter can be null before the data arrives, and it can
        // exist while it is still empty.
        Flow.waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // groups are the top departments of 1031, in the server's order
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals("内科", ((G1211) list.getExpandableListAdapter().getGroup(0)).getDeptName());

        list.expandGroup(0);
        ShadowLooper.idleMainLooper();
        // After group 0 expands, flat position 0 is the group row and position 1 is its first
        // child. The click below uses the same position 1.
        View child = list.getChildAt(1);
        assertEquals("心血管内科", Flow.text(child, android.R.id.text2));
        list.performItemClick(child, 1, list.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();

        // Robolectric records the started intent without running the activity, so the test builds
        // RichTextActivity from that intent itself.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RichTextActivity.class.getName(), intent.getComponent().getClassName());
        final RichTextActivity intro = Robolectric.buildActivity(RichTextActivity.class, intent).setup().get();
        assertEquals("心血管内科", intro.getTitle().toString());
        // The introduction text loads after the screen is created, so the test waits for a
        // non-empty text before comparing it.
        Flow.waitUntil(() -> ((TextView) intro.findViewById(android.R.id.text1)).getText().length() > 0);
        assertEquals("心血管内科擅长冠心病、高血压、心律失常的中西医结合诊治。",
                Flow.text(intro, android.R.id.text1));
    }

    @Test
    public void doctorsByDepartmentShowADoctorsDetails() throws Exception {
        View page = openTab(2);
        final ExpandableListView list = (ExpandableListView) page.findViewById(android.R.id.list);
        Flow.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // a group for each department with doctors (1034), the doctors of 1033 under it
        int departmentsWithDoctors = 0;
        // Counts the departments that have at least one doctor. The break stops the count at the
        // first match, so a department with three doctors still adds one. For example, with
        // departments A, B and C, two doctors in A and one in C, the count is 2.
        for (JsonElement d : GatewayServer.snapshot().getAsJsonArray("Departments")) {
            for (JsonElement doct : GatewayServer.snapshot().getAsJsonArray("Doctors")) {
                if (doct.getAsJsonObject().get("DeptID").equals(d.getAsJsonObject().get("DeptID"))) {
                    departmentsWithDoctors++;
                    break;
                }
            }
        }
        assertEquals(departmentsWithDoctors, list.getExpandableListAdapter().getGroupCount());
        View group = list.getChildAt(0);
        assertEquals("心血管内科", Flow.text(group, R.id.expand_group_title));

        list.expandGroup(0);
        ShadowLooper.idleMainLooper();
        View child = list.getChildAt(1);
        assertEquals("王建国", Flow.text(child, android.R.id.text2));
        list.performItemClick(child, 1, list.getItemIdAtPosition(1));

        // A one-element array lets the lambda store the popup it finds, because a lambda cannot
        // assign a captured local variable.
        final PopupWindow[] popup = new PopupWindow[1];
        Flow.waitUntil(() -> {
            popup[0] = Shadows.shadowOf(app).getLatestPopupWindow();
            return popup[0] != null && popup[0].isShowing();
        });
        View details = popup[0].getContentView();
        assertEquals("王建国", Flow.text(details, R.id.doct_details_name));
        assertEquals("主任医师，教授", Flow.text(details, R.id.doct_detals_duty));
        assertEquals("冠心病、高血压的中西医结合治疗", Flow.text(details, R.id.doct_details_special));
        assertEquals("心血管内科", Flow.text(details, R.id.doct_details_dept));

        // Dismissal is checked straight after the click without idling, so the close button must
        // hide the popup synchronously.
        details.findViewById(R.id.doct_detals_close).performClick();
        assertTrue(!popup[0].isShowing());
    }

    @Test
    public void departmentLocationsListEveryDepartment() throws Exception {
        View page = openTab(3);
        final ListView list = (ListView) page.findViewById(R.id.depart_pos_position_list);
        Flow.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(GatewayServer.snapshot().getAsJsonArray("Departments").size(), list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("心血管内科", Flow.text(row, android.R.id.text1));
        assertEquals("门诊楼2楼东区201诊室", Flow.text(row, android.R.id.text2));
    }

    @Test
    public void leavingBeforeTheHospitalArrives() throws Exception {
        // Puts null under the cache key so that the new screen has no stored hospital info and has
        // to wait for a request.
        GlobalSettings.INSTANCE.getAppMemoryCache().put("key_cache_hospital_info", null);
        // the app's request queue holds the requests until the screen is left
        Field field = GWINet.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(GWINet.connect());
        queue.stop();
        final View loading;
        // The finally block restarts the queue even when an assertion fails, so later tests are
        // not left with a stopped queue.
        try {
            ActivityController<HospitalIntroductionActivity> left = Flow.open(HospitalIntroductionActivity.class);
            loading = left.get().mTabsAdapter.getCurrentItem(0).getView().findViewById(R.id.progress_bar);
            assertEquals(View.VISIBLE, loading.getVisibility());
            // Runs the whole teardown while the request is still held in the stopped queue.
            left.pause().stop().destroy();
        } finally {
            queue.start();
        }
        // After the restart, the held response is delivered to a destroyed screen. The test passes
        // only if that late response still hides the loading view.
        Flow.waitUntil(() -> loading.getVisibility() == View.GONE);
    }
}
