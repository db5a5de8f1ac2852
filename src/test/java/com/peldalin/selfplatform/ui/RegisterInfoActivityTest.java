/*
 * Checks the screen that lists the current card's registrations and appointments by month, and
 * cancellation of an appointment. Each test logs in and opens RegisterInfoActivity with no extras.
 * Before it asserts anything, it waits until every tab's list has stopped loading. Some tests
 * change data with Flow first and then check what the rows show. tapTab and showMonthOf move
 * between tabs and months, and both wait for the reload before they return. Controllers opened
 * through open() are wrapped in Flow.track and paired with Flow.destroyAll in tearDown.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.response.G1310;
import com.peldalin.selfplatform.module.net.response.G1510;
import com.peldalin.selfplatform.ui.adapter.AppointmentAdapter;
import com.peldalin.selfplatform.ui.adapter.RegisterAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** Registration and appointment records of the current card, cancelling an appointment (jobs 18-20). */
@RunWith(RobolectricTestRunner.class)
public class RegisterInfoActivityTest {

    @After
    public void tearDown() {
        Flow.destroyAll();
    }

    /** Opened as the home tile and the personal centre open it: no extras. */
    private static ActivityController<RegisterInfoActivity> open() {
        return Flow.track(Flow.open(RegisterInfoActivity.class));
    }

    private static ListFragment tab(RegisterInfoActivity screen, int position) {
        // A tab's fragment can be null until the adapter has created it; waitLoaded allows for
        // that.
        return (ListFragment) screen.mTabsAdapter.getCurrentItem(position);
    }

    /** Until every tab's list has stopped loading. */
    private static void waitLoaded(final RegisterInfoActivity screen) throws Exception {
        // Returns false while any tab is missing or its progress container is still visible, so a
        // month or tab change is only over once every list has its data.
        Flow.waitUntil(() -> {
            for (int i = 0; i < screen.mTabsAdapter.getCount(); i++) {
                if (tab(screen, i) == null
                        || tab(screen, i).getView().findViewById(R.id.progressContainer).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Taps the month arrows until the widget shows the month of the date (yyyy-MM-dd). */
    private static void showMonthOf(RegisterInfoActivity screen, String date) throws Exception {
        // Builds the selector's label from the date's characters 0–3 and 5–6, so a date of the
        // form YYYY-07-dd gives YYYY年07月.
        String month = date.substring(0, 4) + "年" + date.substring(5, 7) + "月";
        View widget = screen.findViewById(R.id.month_select);
        // At most three taps; the assertion after the loop fails if the month is still not
        // reached.
        for (int i = 0; i < 3 && !month.equals(Flow.text(widget, R.id.month_select_text)); i++) {
            // Both labels have fixed widths (four-digit year, two-digit month), so string order is
            // the same as time order and tells which arrow to press.
            boolean later = month.compareTo(Flow.text(widget, R.id.month_select_text)) > 0;
            widget.findViewById(later ? R.id.month_select_next : R.id.month_select_prev).performClick();
            waitLoaded(screen);
        }
        assertEquals(month, Flow.text(widget, R.id.month_select_text));
    }

    private static void tapTab(RegisterInfoActivity screen, int index) throws Exception {
        screen.mTabHost.setCurrentTab(index); // what a tap on the tab does (Robolectric's TabHost has no tab views)
        // Runs the tab-change callbacks that were posted, so the reload has started before
        // waitLoaded polls.
        ShadowLooper.idleMainLooper();
        waitLoaded(screen);
    }

    @Test
    public void listsTheRegistrationsAndAppointmentsOfTheCardAfterABooking() throws Exception {
        Flow.login(null);
        // Books today for the current family account through Flow, so a fresh registration appears
        // next to the seeded ones.
        String regId = Flow.registerToday(GlobalSettings.INSTANCE.getCurrentFamilyAccount(), 1, "101", "D001");
        RegisterInfoActivity screen = open().get();
        waitLoaded(screen);

        // Two tabs: registrations at 0 and appointments at 1.
        assertEquals(2, screen.mTabsAdapter.getCount());
        assertEquals(CommonUtils.phareDateFormat("yyyy年MM月", new Date()),
                Flow.text(screen.findViewById(R.id.month_select), R.id.month_select_text));
        // Flow.row finds the list row that shows the given registration id.
        View booked = Flow.row(tab(screen, 0).getListView(), regId);
        assertEquals("心血管内科", Flow.text(booked, R.id.register_rec_depart));
        assertEquals("王建国", Flow.text(booked, R.id.register_rec_doctor_name));
        // A seeded registration is listed in the current month next to the new one.
        View seed = Flow.row(tab(screen, 0).getListView(), "GH0000002");
        assertEquals("呼吸内科", Flow.text(seed, R.id.register_rec_depart));

        // records lie behind: the month cannot go past this one; appointments lie ahead: it can (to the seed one, today+2)
        View next = screen.findViewById(R.id.month_select_next);
        assertFalse(next.isEnabled());
        tapTab(screen, 1);
        assertTrue(next.isEnabled());
        // Moves to the month of the seeded appointment, read from the same server record the row
        // should show.
        showMonthOf(screen, Flow.one("Appointments", "OrderNo", "YY0000001").get("OrderDate").getAsString());
        View appointment = Flow.row(tab(screen, 1).getListView(), "YY0000001");
        assertEquals("（已预约）", Flow.text(appointment, R.id.reserved_rec_reserved_status));
        assertEquals("骨科", Flow.text(appointment, R.id.reserved_rec_depart));
        assertEquals("孙伟", Flow.text(appointment, R.id.reserved_rec_doctor_name));
        assertEquals("583921", Flow.text(appointment, R.id.reserved_record_order_identity));
        // An appointment still booked can be cancelled from its row.
        assertTrue(appointment.findViewById(R.id.reserved_rec_cancel).isEnabled());
    }

    @Test
    public void cancelsAnAppointmentFromItsRowAndTheServerFreesTheSlot() throws Exception {
        Flow.login(null);
        // The slot's free count is read before the cancel, so the assertion below checks a change
        // of exactly one.
        JsonObject appointment = Flow.one("Appointments", "OrderNo", "YY0000001");
        String sourceId = appointment.get("RegSourceID").getAsString();
        int free = Flow.one("Sources", "RegSourceID", sourceId).get("HaveCount").getAsInt();
        RegisterInfoActivity screen = open().get();
        waitLoaded(screen);
        tapTab(screen, 1);
        showMonthOf(screen, appointment.get("OrderDate").getAsString());

        Flow.row(tab(screen, 1).getListView(), "YY0000001").findViewById(R.id.reserved_rec_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("真的要取消预约？", Flow.text(dialog, R.id.dialog_base_message));
        // The right button confirms the cancel; success is then shown by the toast that is waited
        // for.
        dialog.findViewById(R.id.dialog_base_right).performClick();
        Flow.waitUntil(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list reloads after the cancel, so the row is looked up again instead of reusing the
        // old view.
        waitLoaded(screen);

        View row = Flow.row(tab(screen, 1).getListView(), "YY0000001");
        assertEquals("（已取消）", Flow.text(row, R.id.reserved_rec_reserved_status));
        assertFalse(row.findViewById(R.id.reserved_rec_cancel).isEnabled());
        // The server record now has OrderState 2, and the row shows the cancelled status with its
        // cancel button disabled.
        assertEquals(2, Flow.one("Appointments", "OrderNo", "YY0000001").get("OrderState").getAsInt());
        assertEquals(free + 1, Flow.one("Sources", "RegSourceID", sourceId).get("HaveCount").getAsInt());
        // Also asserts the Money field of the Patients record for card 100001 after the cancel.
        assertEquals("505.00", Flow.one("Patients", "CardNo", "100001").get("Money").getAsString());
    }

    @Test
    public void aMonthWithoutRecordsShowsBothEmptyTexts() throws Exception {
        Flow.login(null);
        RegisterInfoActivity screen = open().get();
        waitLoaded(screen);
        View widget = screen.findViewById(R.id.month_select);
        // Two months back from the current one; both tabs are expected to have no records there.
        for (int i = 0; i < 2; i++) {
            widget.findViewById(R.id.month_select_prev).performClick();
            waitLoaded(screen);
        }
        assertEquals(0, tab(screen, 0).getListView().getCount());
        assertEquals("没有挂号记录!", Flow.text(tab(screen, 0).getView(), android.R.id.empty));
        // With no rows, each tab shows its own empty text instead of the list.
        assertEquals(View.VISIBLE, tab(screen, 0).getView().findViewById(android.R.id.empty).getVisibility());
        assertEquals(0, tab(screen, 1).getListView().getCount());
        assertEquals("没有预约记录!", Flow.text(tab(screen, 1).getView(), android.R.id.empty));
        assertEquals(View.VISIBLE, tab(screen, 1).getView().findViewById(android.R.id.empty).getVisibility());
    }

    /** Registration on, appointment off (MobileFunctionList without 1001): one tab, and a month change reloads only it. */
    @Test
    public void withOnlyTheRegistrationTabAMonthChangeReloadsIt() throws Exception {
        Flow.login(null);
        // Set before the screen opens, so the tabs are built from a function list without 1001.
        GlobalSettings.INSTANCE.getHospitalParams().put("MobileFunctionList", "1002,1003");
        RegisterInfoActivity screen = open().get();
        waitLoaded(screen);
        assertEquals(1, screen.mTabsAdapter.getCount());
        // With only one tab the tab strip is hidden.
        assertEquals(View.GONE, screen.findViewById(android.R.id.tabs).getVisibility());

        View widget = screen.findViewById(R.id.month_select);
        // Going one month back and then forward again returns to the current month and forces two
        // reloads of the single tab.
        widget.findViewById(R.id.month_select_prev).performClick();
        waitLoaded(screen);
        widget.findViewById(R.id.month_select_next).performClick();
        waitLoaded(screen);
        // The seeded registration is found again after the reloads.
        Flow.row(tab(screen, 0).getListView(), "GH0000002");
    }

    @Test
    public void noCardLeadsToTheBindScreenAndTheListsReloadAfterBinding() throws Exception {
        Flow.login(null);
        // Switches to a family member with no card bound, so the screen asks to bind one.
        T_Phr_BaseInfo member = Flow.switchTo("李四");
        ActivityController<RegisterInfoActivity> controller = open();
        RegisterInfoActivity screen = controller.get();
        // The dialog comes after an asynchronous card lookup, so the test waits until it is an
        // AlertDialog and is showing.
        Flow.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's start of the bind screen run before it is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult bind = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HosCardOperationActivity.class.getName(), bind.intent.getComponent().getClassName());
        // Request code 1 is the code under which the screen receives the bind result.
        assertEquals(1, bind.requestCode);

        // there the member binds card 100002 (and it is used to register for today); then back
        controller.pause().stop();
        Flow.bindCard(member, "100002");
        final String regId = Flow.registerToday(member, 2, "103", "D004");
        // Restart, result, then resume: the order in which a screen comes back from an activity
        // started for result.
        controller.restart();
        Shadows.shadowOf(screen).receiveResult(bind.intent, Activity.RESULT_OK, null);
        controller.resume();
        final RegisterInfoActivity back = screen;
        // The reload after binding is asynchronous; the registration of the newly bound card is
        // its only row.
        Flow.waitUntil(() -> tab(back, 0).getListView().getCount() == 1);
        View row = Flow.row(tab(screen, 0).getListView(), regId);
        assertEquals("呼吸内科", Flow.text(row, R.id.register_rec_depart));
    }

    /** Reused rows: each record shows its own source name and order identity, or none where it has none. */
    @Test
    public void reusedRowsShowOnlyTheirOwnRecordsSourceAndIdentity() throws Exception {
        Flow.login(null);
        RegisterInfoActivity screen = open().get();
        waitLoaded(screen);
        Gson gson = new Gson();

        JsonObject noSource = Flow.one("Registrations", "RegID", "GH0000001");
        // Removing the field makes the first registration a record without a source name.
        noSource.remove("RegSourceName");
        JsonObject withSource = Flow.one("Registrations", "RegID", "GH0000002");
        RegisterAdapter registrations = new RegisterAdapter(screen, Arrays.asList(
                gson.fromJson(noSource, G1310.class), gson.fromJson(withSource, G1310.class)));
        // Row 0 is built fresh, then handed back as convertView for row 1, so the adapter must
        // reset the source layout on a reused view.
        View row = registrations.getView(0, null, tab(screen, 0).getListView());
        assertEquals(View.GONE, row.findViewById(R.id.register_rec_source_layout).getVisibility());
        registrations.getView(1, row, tab(screen, 0).getListView());
        assertEquals(View.VISIBLE, row.findViewById(R.id.register_rec_source_layout).getVisibility());
        assertEquals(withSource.get("RegSourceName").getAsString(), Flow.text(row, R.id.register_rec_source_name));

        JsonObject noIdentity = Flow.one("Appointments", "OrderNo", "YY0000002");
        // Same check for appointments: the second record has no order identity, and its row reuses
        // the first row's view.
        noIdentity.remove("OrderIdentity");
        AppointmentAdapter appointments = new AppointmentAdapter(Arrays.asList(
                gson.fromJson(Flow.one("Appointments", "OrderNo", "YY0000001"), G1510.class),
                gson.fromJson(noIdentity, G1510.class)), screen);
        row = appointments.getView(0, null, tab(screen, 1).getListView());
        assertEquals(View.VISIBLE, row.findViewById(R.id.reserved_tr_record_order_identity).getVisibility());
        appointments.getView(1, row, tab(screen, 1).getListView());
        assertEquals(View.GONE, row.findViewById(R.id.reserved_tr_record_order_identity).getVisibility());
    }
}
