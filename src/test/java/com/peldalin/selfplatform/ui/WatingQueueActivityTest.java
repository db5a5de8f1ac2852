/*
 * Robolectric tests of two waiting-queue screens. WatingQueueActivity shows the current family
 * member's card, and WaitingQueueDepartActivity shows one department. Both are filled from the
 * gateway stub after Flow logs in and, where a test needs it, registers the member for today.
 * Every screen is opened through open(), which waits until the refresh-time text leaves its
 * placeholder or the no-card dialog shows. The tests cover the rows with and without a drug queue,
 * and the path from the popup menu through the department lists to a department's queue. They also
 * cover the no-card dialog leading to card binding, empty queues, and a failed refresh that keeps
 * both the time and the rows.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1612;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

/** Today's waiting queue of the current card (job 21) and a department's queue (job 22). */
@RunWith(RobolectricTestRunner.class)
public class WatingQueueActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, including those that call open() several times, so no screen of
        // one test is left running into the next.
        Flow.destroyAll();
    }

    /** Opened as the home tile opens it: no extras; waits for the first refresh (or the no-card dialog). */
    private static WatingQueueActivity open() throws Exception {
        final WatingQueueActivity screen = Flow.start(WatingQueueActivity.class);
        // "--:--" is the refresh-time text before any load. The wait ends either on the first
        // finished refresh or, for a member without a card, when the no-card question shows, so
        // open() returns in both cases.
        Flow.waitUntil(() -> !"--:--".equals(Flow.text(screen, R.id.waiting_queue_refresh_time))
                || noCardDialog() != null);
        return screen;
    }

    /** The no-card question (an AlertDialog, not a loading dialog) when it is showing. */
    private static AlertDialog noCardDialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog is itself an AlertDialog, so it is excluded explicitly; otherwise a
        // loading dialog would be taken for the question. A dialog that is no longer showing also
        // gives null.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    /**
     * Depth-first search. It returns the view itself when it is of the type, otherwise the first
     * match among its descendants in child order, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the menu button, checks the popup's items carry icons, taps the item at index; returns the screen started. */
    private static Intent pickMenu(WatingQueueActivity screen, int index) throws Exception {
        screen.findViewById(R.id.waiting_queue_menu).performClick();
        // Idling the main looper runs the work posted by the click, so the popup is showing before
        // it is looked up.
        ShadowLooper.idleMainLooper();
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView items = find(window.getContentView(), ListView.class);
        // The popup's list is measured and laid out by hand at 480 wide with up to 800 high.
        // Without a layout pass it has no child views, and getChildAt would give null.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 480, items.getMeasuredHeight());
        // The menu has exactly two entries. The tests pick index 1, the entry that leads to a
        // department's queue.
        assertEquals(2, items.getCount());
        View item = items.getChildAt(index);
        ImageView icon = (ImageView) item.findViewById(android.support.v7.appcompat.R.id.icon);
        assertTrue(icon != null && icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null);
        // performItemClick needs the row view, its position and the adapter's id at that position,
        // just as a real tap passes them to the list's listener.
        items.performItemClick(item, index, items.getItemIdAtPosition(index));
        return Flow.nextStarted(screen);
    }

    @Test
    public void showsMyQueueAndDrugQueueAfterRegisteringToday() throws Exception {
        Flow.login(null);
        T_Phr_BaseInfo me = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // Gives the member a registration for today, which produces the clinic row asserted below.
        Flow.registerToday(me, 1, "101", "D001");
        // a paid drug recipe puts the patient into the pharmacy queue
        ExT_Phr_CardBindRec card = ApiCodeTemplate.getBindedCard(me).get(0);
        // The card found by getBindedCard is the one the payment call is made on, so the resulting
        // pharmacy entry belongs to the current member.
        Flow.<G1612>call(cb -> ApiCodeTemplate.doPayTreatmentOrdersAsync(null, "test", null, card, 34.00, null,
                "CF0000002", cb));

        WatingQueueActivity screen = open();
        // The refresh-time text must start with today's date in yyyy-MM-dd, which shows the load
        // has run today.
        String today = CommonUtils.phareDateFormat("yyyy-MM-dd", new Date());
        assertTrue(Flow.text(screen, R.id.waiting_queue_refresh_time).startsWith(today));
        ListView list = (ListView) screen.findViewById(R.id.waiting_queue_list);
        // Three rows: the clinic registration just made, a second clinic row found by its
        // department "呼吸内科", and the pharmacy row.
        assertEquals(3, list.getCount());
        View mine = Flow.row(list, "心血管内科");
        // Wait number 6 with number 3 called. The sentence checked later says 2 people are ahead,
        // which is 6 minus the 3 called minus the patient's own turn.
        assertEquals("6", Flow.text(mine, R.id.queue_check_waiting_no));
        assertEquals("3", Flow.text(mine, R.id.queue_check_number));
        View seed = Flow.row(list, "呼吸内科");
        assertEquals("12", Flow.text(seed, R.id.queue_check_waiting_no));
        assertEquals("9", Flow.text(seed, R.id.queue_check_number));
        View drug = Flow.row(list, "21");
        assertEquals("17", Flow.text(drug, R.id.queue_drug_number));

        // a hospital without a drug queue shows one sentence per clinic queue
        GlobalSettings.INSTANCE.getHospitalParams().put("HasDrugQueue", "0");
        screen = open();
        list = (ListView) screen.findViewById(R.id.waiting_queue_list);
        assertEquals(2, list.getCount());
        // The text of all rows is joined, so the assert passes whichever row holds the cardiology
        // sentence.
        String words = "";
        for (int i = 0; i < list.getCount(); i++) {
            words += Flow.text(list.getAdapter().getView(i, null, list), android.R.id.text1);
        }
        assertTrue(words, words.contains("您在 心血管内科 王建国（主任医师） 处的就诊序号为6，前面有2人未就诊"));
    }

    @Test
    public void aDepartmentsQueueThroughTheMenuAndTheDepartmentList() throws Exception {
        Flow.login(null);
        Flow.registerToday(GlobalSettings.INSTANCE.getCurrentFamilyAccount(), 2, "201", "D005");
        WatingQueueActivity screen = open();
        // With the parameters used here, the screen shows the menu button and hides the refresh
        // button. The failed-refresh test sets HasDeptQueue to "0" before it clicks refresh
        // instead.
        assertEquals(View.GONE, screen.findViewById(R.id.waiting_queue_refresh).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.waiting_queue_menu).getVisibility());

        // Menu entry 1 must open DepartExpandableActivity in query mode (is_type_regist false),
        // carrying an OrderDate.
        Intent departs = pickMenu(screen, 1);
        assertEquals(DepartExpandableActivity.class.getName(), departs.getComponent().getClassName());
        assertFalse(departs.getBooleanExtra("is_type_regist", true));
        // The expected OrderDate is the time now plus 86,400,000 ms, which is one day ahead,
        // formatted as yyyy-MM-dd.
        assertEquals(CommonUtils.phareDateFormat("yyyy-MM-dd", new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)),
                departs.getStringExtra("OrderDate"));

        DepartExpandableActivity list = Flow.start(DepartExpandableActivity.class, departs);
        final ExpandableListView depts = (ExpandableListView) list.findViewById(android.R.id.list);
        // The departments arrive asynchronously, so the test waits for at least one group before
        // walking them.
        Flow.waitUntil(() -> depts.getExpandableListAdapter().getGroupCount() > 0);
        // Only the group named "外科" (surgery) is expanded, so its child rows, among them "普外科",
        // exist as views to be found.
        for (int g = 0; g < depts.getExpandableListAdapter().getGroupCount(); g++) {
            if ("外科".equals(((G1211) depts.getExpandableListAdapter().getGroup(g)).getDeptName())) depts.expandGroup(g);
        }
        View child = Flow.row(depts, "普外科");
        // getPositionForView gives the flat position of the child row in the expandable list, and
        // that position is what performItemClick and getItemIdAtPosition take.
        int pos = depts.getPositionForView(child);
        depts.performItemClick(child, pos, depts.getItemIdAtPosition(pos));
        Intent queueIntent = Flow.nextStarted(list);
        assertEquals(WaitingQueueDepartActivity.class.getName(), queueIntent.getComponent().getClassName());

        final WaitingQueueDepartActivity queue = Flow.start(WaitingQueueDepartActivity.class, queueIntent);
        Flow.waitUntil(() -> !"--:--".equals(Flow.text(queue, R.id.waiting_queue_refresh_time)));
        ListView rows = (ListView) queue.findViewById(R.id.waiting_queue_list);
        // One row, one doctor's source for today. The value 3 waiting is the 5 numbers taken less
        // the 2 called.
        assertEquals(1, rows.getCount());
        View row = Flow.row(rows, "赵刚（副主任医师）");
        assertEquals("2", Flow.text(row, R.id.queue_depart_current_no));
        assertEquals("5", Flow.text(row, R.id.queue_depart_taken));
        assertEquals("3", Flow.text(row, R.id.queue_depart_waiting));

        // one-level departments: the same menu item leads to the alphabet list
        GlobalSettings.INSTANCE.getHospitalParams().put("DepthOfDept", "1");
        Intent alphabet = pickMenu(open(), 1);
        assertEquals(DepartAlphabetActivity.class.getName(), alphabet.getComponent().getClassName());
        assertEquals(WaitingQueueDepartActivity.class, alphabet.getSerializableExtra("key_next_activity"));
    }

    @Test
    public void noCardLeadsToTheBindScreenAndEmptyQueuesSaySo() throws Exception {
        Flow.login(null);
        // Switches to a member with no bound card, so open() ends on the no-card question rather
        // than on a refresh.
        T_Phr_BaseInfo member = Flow.switchTo("李四");
        WatingQueueActivity screen = open();
        // The positive button accepts binding a card. Idling the looper then runs the click's
        // result.
        noCardDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The binding screen is started for a result with request code 1. That intent is delivered
        // back to the same screen below.
        ShadowActivity.IntentForResult bind = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HosCardOperationActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(1, bind.requestCode);

        // back from binding a card with nothing today, the screen loads the queue: empty; so does a new screen
        Flow.bindCard(member, "100002");
        final WatingQueueActivity first = screen;
        // receiveResult delivers RESULT_OK for that request to the first screen. The wait that
        // follows proves the screen reloaded on its own.
        Shadows.shadowOf(first).receiveResult(bind.intent, Activity.RESULT_OK, null);
        Flow.waitUntil(() -> !"--:--".equals(Flow.text(first, R.id.waiting_queue_refresh_time)));
        assertEquals(0, ((ListView) first.findViewById(R.id.waiting_queue_list)).getCount());
        screen = open();
        assertEquals(0, ((ListView) screen.findViewById(R.id.waiting_queue_list)).getCount());
        // An empty list shows the empty_text view with "今天没有您的排队信息" (no queue information for you
        // today).
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_text).getVisibility());
        assertEquals("今天没有您的排队信息", Flow.text(screen, R.id.empty_text));

        // a department without doctors today (妇科: none today) has an empty queue too
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitingQueueDepartActivity.class);
        intent.putExtra("Dept", new Gson().fromJson("{\"DeptID\":\"301\",\"DeptName\":\"妇科\"}", G1211.class));
        final WaitingQueueDepartActivity queue = Flow.start(WaitingQueueDepartActivity.class, intent);
        Flow.waitUntil(() -> !"--:--".equals(Flow.text(queue, R.id.waiting_queue_refresh_time)));
        assertEquals(0, ((ListView) queue.findViewById(R.id.waiting_queue_list)).getCount());
        assertEquals("该科室今天没有排队信息", Flow.text(queue, R.id.empty_text));
        assertNotNull(queue.getSupportActionBar().getTitle());
    }

    @Test
    public void aFailedRefreshSaysSoAndKeepsTheTimeOfTheLastLoad() throws Exception {
        Flow.login(null);
        // Set before open(), so the screen is built with this value and offers the refresh button
        // that is clicked below.
        GlobalSettings.INSTANCE.getHospitalParams().put("HasDeptQueue", "0");
        final WatingQueueActivity screen = open();
        final String loadedAt = Flow.text(screen, R.id.waiting_queue_refresh_time);
        final int rows = ((ListView) screen.findViewById(R.id.waiting_queue_list)).getCount();
        // Waits over a second, so a reload that did succeed would show a time other than loadedAt
        // if the time includes seconds. This lets the asserts tell a failure from a reload.
        Thread.sleep(1100);
        // the gateway cannot be reached
        Field url = GlobalSettings.class.getDeclaredField("mGwiUrl");
        url.setAccessible(true);
        Object gwiUrl = url.get(GlobalSettings.INSTANCE);
        url.set(GlobalSettings.INSTANCE, "http://127.0.0.1:1/gwi");
        try {
            screen.findViewById(R.id.waiting_queue_refresh).performClick();
            // Ends on whichever comes first: a toast, or a change of the refresh time. The asserts
            // after it then require the toast and an unchanged time.
            Flow.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                    || !loadedAt.equals(Flow.text(screen, R.id.waiting_queue_refresh_time)));
        } finally {
            url.set(GlobalSettings.INSTANCE, gwiUrl);
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(loadedAt, Flow.text(screen, R.id.waiting_queue_refresh_time));
        // The row count must match the count from before the failed refresh, so a failure must not
        // clear the list.
        assertEquals(rows, ((ListView) screen.findViewById(R.id.waiting_queue_list)).getCount());
    }
}
