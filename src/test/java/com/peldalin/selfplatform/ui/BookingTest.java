/*
 * Drives the registration and appointment flows screen by screen under Robolectric against the
 * in-process gateway stub, and then checks both the screens and the stub's stored tables. Each
 * screen after the first is built from the intent its predecessor really started (next), so the
 * extras passed between screens are exercised as the app sends them. Network replies arrive
 * asynchronously, so each step waits with waitFor. That helper advances the main looper's clock
 * and sleeps real time until a condition holds or 15 seconds pass. Server effects such as
 * balances, source counts, locks, registrations, appointments and orders are read from
 * GatewayServer.snapshot through patient, source and last. Hospital parameters changed by a test
 * switch the flow into other branches such as sub-hospitals, date-first selection and time slots.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1412;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.adapter.DoctorExpandAdapter;
import com.peldalin.selfplatform.ui.dialog.DoctorAppointTimeSelectDialog;
import com.peldalin.selfplatform.ui.dialog.SubHosSelectDialog;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 挂号（当日）与预约（以后的日期和时段）：从首页“挂号”磁贴打开的 RegistrationSelectActivity 开始，
 * 经过科室、医生、确认、订单各界面，对着服务端替身（stubs/）真正完成。
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** The seed user logged in with the seed's hospital parameters, 张三 the current member. */
    @Before
    public void setUp() throws Exception {
        // Clears any campus code a previous test may have chosen, so each test starts without a
        // sub-hospital.
        WebUtil.setSubHospCode(null);
        Flow.login(null);
    }

    @After
    public void tearDown() {
        // screens registered on EventBus must not hear the next test's events
        Flow.destroyAll();
    }

    // ------------------------------------------------------------------ jobs

    /**
     * 当日挂号：专家门诊 → 内科/心血管内科 → 王建国 上午 → 医生介绍 → 确认挂号 → 短信验证码 →
     * 诊疗卡余额支付 → 锁号、挂号成功，回首页。
     */
    @Test
    public void registerTodayWithDoctorPayingFromCard() throws Exception {
        // start fills in the component, so an empty intent is enough for the first screen.
        RegistrationSelectActivity select = start(RegistrationSelectActivity.class, new Intent());
        select.findViewById(R.id.regist_select_regist).performClick();
        // Chooses the clinic type from the string picker that the registration button opens.
        pick("专家门诊");

        DepartExpandableActivity depart = next(select, DepartExpandableActivity.class);
        clickDept(depart, "心血管内科");

        DoctorActivity doctors = next(depart, DoctorActivity.class);
        assertEquals("【心血管内科】", Flow.text(doctors, R.id.hospitalDpt));
        View row = doctorRow(doctors, "王建国（主任医师）");
        // Today's row offers only the morning button for this doctor; the afternoon button is
        // hidden.
        assertEquals(View.GONE, row.findViewById(R.id.afterBtn).getVisibility());
        row.findViewById(R.id.foreBtn).performClick();

        DoctorIntroActivity intro = next(doctors, DoctorIntroActivity.class);
        assertEquals("上午", Flow.text(intro, R.id.patientTime));
        assertEquals("门诊楼2楼东区201诊室", Flow.text(intro, R.id.patientAddress));
        // The source shows 15 left before booking; after the registration the stub's HaveCount
        // must be 14.
        assertEquals("15", Flow.text(intro, R.id.remain));
        intro.findViewById(R.id.confirmRgtBtn).performClick();

        RegisterConfirmNewActivity confirm = next(intro, RegisterConfirmNewActivity.class);
        // The card balance is loaded asynchronously, so the test waits for it before reading the
        // screen.
        waitBalance(confirm, "500.00元");
        assertEquals("挂号确认", confirm.getTitle().toString());
        assertEquals("张三", Flow.text(confirm, R.id.register_confirm_patient));
        assertEquals("心血管内科", Flow.text(confirm, R.id.register_confirm_dept));
        // The card number is displayed grouped by four, so spaces are removed before comparing.
        assertEquals("100001", Flow.text(confirm, R.id.resiger_confirm_card).replace(" ", ""));
        assertTrue(Flow.text(confirm, R.id.register_confirm_rgtTime).startsWith(today()));
        assertTrue(Flow.text(confirm, R.id.register_confirm_rgtTime).endsWith(" 上午"));
        assertEquals("20.00元", Flow.text(confirm, R.id.register_confirm_amount));
        payFromCardWithSmsCode(confirm, true);
        confirm.findViewById(R.id.register_confirm_btn_confirm).performClick();

        OrderInfoActivity order = next(confirm, OrderInfoActivity.class);
        waitFor(() -> order.findViewById(R.id.orderLayout).getVisibility() == View.VISIBLE);
        assertEquals("挂号成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("6", Flow.text(order, R.id.serialNumber));
        assertEquals("王建国（主任医师）", Flow.text(order, R.id.doctor));
        assertEquals("门诊楼2楼东区201诊室", Flow.text(order, R.id.treatLoaction));
        assertEquals(today() + "上午", Flow.text(order, R.id.rgtTime));
        assertEquals("20.00元", Flow.text(order, R.id.subscribePay));

        // A 20.00 fee paid from the card: 500.00 − 20.00 = 480.00.
        assertEquals("480.00", patient("100001").get("Money").getAsString());
        // Source ids are doctor id, the day as yyyyMMdd and a session suffix; "-1" is used for the
        // morning here, and the afternoon tests use "-2".
        assertEquals(14, source("D001-" + today().replace("-", "") + "-1").get("HaveCount").getAsInt());
        assertEquals("D001", last("Registrations").get("DoctID").getAsString());
        // A successful registration leaves no lock on the source behind.
        assertEquals(0, GatewayServer.snapshot().getAsJsonArray("Locks").size());

        order.findViewById(R.id.okBtn).performClick();
        Intent home = shadowOf(order).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(order.isFinishing());
    }

    /**
     * 预约：一级科室（字母索引）→ 骨科 → 在医生列表换一个以后的日期 → 孙伟 下午 → 选分时时间点 →
     * 诊疗卡支付 → 预约成功（识别码）。
     */
    @Test
    public void bookAppointmentForLaterDateAndTimeSlot() throws Exception {
        // DepthOfDept "1" leads to the one-level alphabet department list, and HasOrderDetailTime
        // "1" to the time-slot dialog.
        GlobalSettings.INSTANCE.getHospitalParams().put("DepthOfDept", "1");
        GlobalSettings.INSTANCE.getHospitalParams().put("HasOrderDetailTime", "1");
        String day3 = day(3);

        RegistrationSelectActivity select = start(RegistrationSelectActivity.class, new Intent());
        select.findViewById(R.id.regist_select_appointment).performClick();
        pick("普通门诊");

        DepartAlphabetActivity depart = next(select, DepartAlphabetActivity.class);
        ListView departs = (ListView) depart.findViewById(android.R.id.list);
        waitFor(() -> departs.getAdapter().getCount() > 0);
        assertEquals("儿科", ((G1211) departs.getAdapter().getItem(0)).getDeptName());
        int bone = position(departs, "骨科");
        departs.performItemClick(null, bone, bone);

        DoctorActivity doctors = next(depart, DoctorActivity.class);
        Button date = (Button) doctors.findViewById(R.id.doctor_day_select);
        // An appointment list first opens on tomorrow; waiting for that label shows that the first
        // load has started.
        waitFor(() -> day(1).equals(date.getText().toString()));
        // the first day's list has arrived, so no late reply of it replaces the picked day's
        waitFor(() -> {
            ExpandableListAdapter first = ((ExpandableListView) doctors.findViewById(R.id.doctorList))
                    .getExpandableListAdapter();
            return first != null && first.getGroupCount() > 0 && first.getGroup(0).toString().startsWith(day(1));
        });
        // Changing the day opens a picker, then a notice dialog that must be confirmed with its
        // right button before the list reloads.
        date.performClick();
        pick(day3);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.dialog_base_right).performClick();
        waitFor(() -> day3.equals(date.getText().toString()));
        // the list shows the picked day once its reload has arrived (doctorRow lays it out and idles,
        // so the row is looked up again after that)
        waitFor(() -> {
            doctorRow(doctors, "孙伟（主治医师）");
            return ((TextView) ((ViewGroup) doctors.findViewById(R.id.doctorList)).getChildAt(0)
                    .findViewById(R.id.expandGroup)).getText().toString().startsWith(day3);
        });
        View row = doctorRow(doctors, "孙伟（主治医师）");
        row.findViewById(R.id.afterBtn).performClick();

        Dialog slots = ShadowDialog.getLatestDialog();
        assertTrue(slots instanceof DoctorAppointTimeSelectDialog);
        ListView points = (ListView) slots.findViewById(android.R.id.list);
        // The afternoon source offers one slot with 17 left; after booking, the stub's HaveCount
        // must be 16.
        assertEquals(1, points.getAdapter().getCount());
        View point = points.getAdapter().getView(0, null, points);
        assertEquals("14:00-17:30（剩余17）", ((TextView) point.findViewById(android.R.id.text1)).getText().toString());
        points.performItemClick(point, 0, 0);

        RegisterConfirmNewActivity confirm = next(doctors, RegisterConfirmNewActivity.class);
        waitBalance(confirm, "500.00元");
        assertEquals("预约确认", confirm.getTitle().toString());
        assertTrue(Flow.text(confirm, R.id.register_confirm_rgtTime) + " vs " + day3, Flow.text(confirm, R.id.register_confirm_rgtTime).startsWith(day3));
        assertTrue(Flow.text(confirm, R.id.register_confirm_rgtTime).endsWith(" 14:00-17:30"));
        // A 5.00 fee from the card: 500.00 − 5.00 = 495.00 afterwards.
        assertEquals("5.00元", Flow.text(confirm, R.id.register_confirm_amount));
        payFromCardWithSmsCode(confirm, true);
        confirm.findViewById(R.id.register_confirm_btn_confirm).performClick();

        OrderInfoActivity order = next(confirm, OrderInfoActivity.class);
        waitFor(() -> order.findViewById(R.id.orderLayout).getVisibility() == View.VISIBLE);
        assertEquals(confirm.getString(R.string.msg_success_appoint), ShadowToast.getTextOfLatestToast());
        assertEquals(day3 + " 14:00-17:30", Flow.text(order, R.id.rgtTime));
        assertEquals("5.00元", Flow.text(order, R.id.subscribePay));

        JsonObject booked = last("Appointments");
        assertEquals(day3, booked.get("OrderDate").getAsString());
        assertEquals("D006", booked.get("DoctID").getAsString());
        // The identity code shown on the order screen is the one the stub stored with the
        // appointment.
        assertEquals(booked.get("OrderIdentity").getAsString(), Flow.text(order, R.id.order_identity));
        assertEquals("495.00", patient("100001").get("Money").getAsString());
        assertEquals(16, source("D006-" + day3.replace("-", "") + "-2").get("HaveCount").getAsInt());
    }

    /**
     * 先选日期：有分院时先选院区，再选日期，然后选科室；该院先选医生后选时段（OrderDateSelectPosition 2），
     * 在医生的日期×时段表格中点选。
     */
    @Test
    public void bookAppointmentDateFirst() throws Exception {
        // Sub-hospitals make a campus dialog come first, the date is picked before the department,
        // and position "2" lists doctors before their dates and sessions.
        GlobalSettings.INSTANCE.getHospitalParams().put("HasSubHospitals", "1");
        GlobalSettings.INSTANCE.getHospitalParams().put("IsShowDateBeforeDepartSelect", "1");
        GlobalSettings.INSTANCE.getHospitalParams().put("OrderDateSelectPosition", "2");
        String day2 = day(2);

        RegistrationSelectActivity select = start(RegistrationSelectActivity.class, new Intent());
        select.findViewById(R.id.regist_select_appointment).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SubHosSelectDialog);
        Dialog campuses = ShadowDialog.getLatestDialog();
        assertTrue(campuses.isShowing());
        ListView campusList = (ListView) campuses.findViewById(android.R.id.list);
        assertEquals(2, campusList.getAdapter().getCount());
        // Selects the second of the two campuses, whose name then appears as the action bar
        // subtitle.
        campusList.performItemClick(campusList.getAdapter().getView(1, null, campusList), 1, 1);
        campuses.findViewById(R.id.dialog_base_right).performClick();
        assertEquals("青禾市中西医结合医院（东院）", select.getSupportActionBar().getSubtitle().toString());
        pick(day2);

        DepartExpandableActivity depart = next(select, DepartExpandableActivity.class);
        // The picked date travels to the department list as the OrderDate extra.
        assertEquals(day2, depart.getIntent().getStringExtra("OrderDate"));
        clickDept(depart, "消化内科");

        DoctorsBeforeDateSelectActivity doctors = next(depart, DoctorsBeforeDateSelectActivity.class);
        assertEquals("青禾市中西医结合医院（东院） - 消化内科", doctors.getTitle().toString());
        ListView list = (ListView) doctors.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("陈志强", ((G1417) list.getAdapter().getItem(0)).getDoctName());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        DctAppointTimeSelectOneByOneActivity times = next(doctors, DctAppointTimeSelectOneByOneActivity.class);
        assertEquals("陈志强", Flow.text(times, R.id.doctorName));
        waitFor(() -> times.findViewById(android.R.id.list) != null
                && ((ExpandableListView) times.findViewById(android.R.id.list)).getExpandableListAdapter() != null);
        ExpandableListView dates = (ExpandableListView) times.findViewById(android.R.id.list);
        ExpandableListAdapter adapter = dates.getExpandableListAdapter();
        // Finds the group whose OrderDate is the picked day; the loop keeps the last match.
        int group = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (day2.equals(((G1412) adapter.getGroup(i)).getOrderDate())) {
                group = i;
            }
        }
        dates.expandGroup(group);
        // Each date group has one child, a grid of session cells; cell 1 is the afternoon.
        GridView cells = (GridView) adapter.getChildView(group, 0, true, null, dates);
        assertEquals(2, cells.getAdapter().getCount());
        View cell = cells.getAdapter().getView(1, null, cells);
        assertEquals("下午", ((TextView) cell.findViewById(android.R.id.text1)).getText().toString());
        cells.performItemClick(cell, 1, 1);

        RegisterConfirmNewActivity confirm = next(times, RegisterConfirmNewActivity.class);
        waitBalance(confirm, "500.00元");
        assertEquals(day2 + " 下午", Flow.text(confirm, R.id.register_confirm_rgtTime));
        payFromCardWithSmsCode(confirm, true);
        confirm.findViewById(R.id.register_confirm_btn_confirm).performClick();

        OrderInfoActivity order = next(confirm, OrderInfoActivity.class);
        waitFor(() -> order.findViewById(R.id.orderLayout).getVisibility() == View.VISIBLE);
        assertEquals("青禾市中西医结合医院 - 青禾市中西医结合医院（东院）", Flow.text(order, R.id.hospital));
        assertEquals(day2 + "下午", Flow.text(order, R.id.rgtTime));
        assertEquals(day2, last("Appointments").get("OrderDate").getAsString());
        // After this booking the stub holds no remaining count for that afternoon source.
        assertEquals(0, source("D003-" + day2.replace("-", "") + "-2").get("HaveCount").getAsInt());
        assertEquals("490.00", patient("100001").get("Money").getAsString());
    }

    // ------------------------------------------------------------------ checks

    /** 就诊人没有绑定诊疗卡：确认页问是否绑定，选“立即绑定”打开绑卡界面。 */
    @Test
    public void noCardBoundLeadsToBindScreen() throws Exception {
        // Switches to a family member with no card bound, which makes the confirm screen ask about
        // binding.
        Flow.switchTo("李四");
        RegisterConfirmNewActivity confirm = confirmToday("心血管内科", "李红（主治医师）", R.id.afterBtn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "您还没有绑定诊疗卡，是否立即绑定？".equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The bind screen is started for a result, so it is read from the started-for-result
        // queue.
        Intent bind = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(HosCardOperationActivity.class.getName(), bind.getComponent().getClassName());
    }

    /** 余额不足：确认后提示充值，不挂号也不扣费；选“确定”去充值。 */
    @Test
    public void insufficientBalanceOffersRecharge() throws Exception {
        // The member is bound to a card whose balance is 3.00, below the fee.
        Flow.bindCard(Flow.switchTo("张小明"), "100003");
        RegisterConfirmNewActivity confirm = confirmToday("心血管内科", "李红（主治医师）", R.id.afterBtn);
        waitBalance(confirm, "3.00元");
        payFromCardWithSmsCode(confirm, true);
        confirm.findViewById(R.id.register_confirm_btn_confirm).performClick();
        idle();
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertTrue(recharge.isShowing());
        assertEquals("当前余额不足，是否需要充值？",
                ((TextView) recharge.findViewById(R.id.dialog_base_message)).getText().toString());
        recharge.findViewById(R.id.dialog_base_right).performClick();
        assertEquals(MobileChargeActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // Balance and source count are unchanged, so neither a charge nor a registration took
        // place.
        assertEquals("3.00", patient("100003").get("Money").getAsString());
        assertEquals(28, source("D002-" + today().replace("-", "") + "-2").get("HaveCount").getAsInt());
    }

    /**
     * 号源已满：两处同时看到最后一个号，先确认的挂上，后确认的收到服务端“已挂满”并退出；
     * 重新进入医生列表，该时段显示剩余0且不可点。
     */
    @Test
    public void noSlotsLeft() throws Exception {
        // Two confirm screens for the same afternoon source are opened before either one books.
        RegisterConfirmNewActivity first = confirmToday("消化内科", "陈志强（副主任医师）", R.id.afterBtn);
        RegisterConfirmNewActivity second = confirmToday("消化内科", "陈志强（副主任医师）", R.id.afterBtn);
        waitBalance(first, "500.00元");
        waitBalance(second, "500.00元");
        payFromCardWithSmsCode(first, true);
        first.findViewById(R.id.register_confirm_btn_confirm).performClick();
        OrderInfoActivity order = next(first, OrderInfoActivity.class);
        waitFor(() -> order.findViewById(R.id.orderLayout).getVisibility() == View.VISIBLE);

        payFromCardWithSmsCode(second, true);
        second.findViewById(R.id.register_confirm_btn_confirm).performClick();
        waitFor(() -> "该号源已挂满，请选择其他医生或时段".equals(ShadowToast.getTextOfLatestToast()));
        // The losing screen closes itself and starts no order screen.
        waitFor(second::isFinishing);
        assertEquals(null, shadowOf(second).getNextStartedActivity());
        // 490.00 means that only the first booking's 10.00 was taken from 500.00.
        assertEquals("490.00", patient("100001").get("Money").getAsString());

        View row = doctorRow(doctorsToday("消化内科"), "陈志强（副主任医师）");
        Button afternoon = (Button) row.findViewById(R.id.afterBtn);
        // A freshly loaded list shows zero left, and the button is disabled.
        assertEquals("下午(剩余0)", afternoon.getText().toString());
        assertFalse(afternoon.isEnabled());
    }

    /** 网上支付（支付宝）：创建订单（未支付）后交给 PayMode，打开支付界面；卡内余额不动。 */
    @Test
    public void onlinePaymentGoesThroughPayMode() throws Exception {
        RegisterConfirmNewActivity confirm = confirmToday("心血管内科", "李红（主治医师）", R.id.afterBtn);
        waitBalance(confirm, "500.00元");
        // Online payment is the preselected pay mode.
        assertTrue(((android.widget.RadioButton) confirm.findViewById(R.id.pay_mode_alipay)).isChecked());
        confirm.findViewById(R.id.register_confirm_btn_confirm).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals("com.peldalin.selfplatform.module.pay.zhifubao.AliPayActivity", pay.getComponent().getClassName());
        JsonObject created = last("Orders");
        assertEquals(created.get("OrderNo").getAsString(), pay.getStringExtra("OrderNo"));
        assertEquals("1", pay.getStringExtra("Type"));
        // The created order stays unpaid (status "0") with the 5.00 fee, and the card balance is
        // untouched.
        assertEquals("0", created.get("OrderStatus").getAsString());
        assertEquals("5.00", created.get("Amount").getAsString());
        assertEquals("500.00", patient("100001").get("Money").getAsString());
    }

    /** 短信验证码开启时输错：提示验证码错误，不锁号也不提交。 */
    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        RegisterConfirmNewActivity confirm = confirmToday("心血管内科", "李红（主治医师）", R.id.afterBtn);
        waitBalance(confirm, "500.00元");
        // A visible validation layout means SMS codes are required for card payment.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.register_confirm_validate_layout).getVisibility());
        payFromCardWithSmsCode(confirm, false);
        confirm.findViewById(R.id.register_confirm_btn_confirm).performClick();
        idle();
        TextView code = (TextView) confirm.findViewById(R.id.register_confirm_validate_input);
        // The wrong code is reported on the input field itself, and nothing is started, locked or
        // charged.
        assertEquals(confirm.getString(R.string.msg_error_validation_code), String.valueOf(code.getError()));
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
        assertEquals(0, GatewayServer.snapshot().getAsJsonArray("Locks").size());
        assertEquals("500.00", patient("100001").get("Money").getAsString());
    }

    // ------------------------------------------------------------------ the doctor list

    /** Today's doctors of a department, opened as the department list opens them. */
    private static DoctorActivity doctorsToday(String deptName) throws Exception {
        // Loads the registration departments (type "2") and opens the named one with the extras
        // the department list uses.
        for (G1211 d : ApiCodeTemplate.getRegistDepart(null, null, null, "2")) {
            if (deptName.equals(d.getDeptName())) {
                Intent it = new Intent();
                it.putExtra("is_type_regist", true);
                it.putExtra("Dept", d);
                it.putExtra("type_id", 2);
                it.putExtra("key_caller_spec", "ExpandableDepartFragment");
                return start(DoctorActivity.class, it);
            }
        }
        throw new AssertionError("no department " + deptName);
    }

    private static RegisterConfirmNewActivity confirmToday(String deptName, String doctor, int button)
            throws Exception {
        DoctorActivity doctors = doctorsToday(deptName);
        doctorRow(doctors, doctor).findViewById(button).performClick();
        return next(doctors, RegisterConfirmNewActivity.class);
    }

    // ------------------------------------------------------------------ driving the screens

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Idles after starting so that the work posted during creation runs before the caller
        // looks at views.
        T screen = Flow.start(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
        idle();
        return screen;
    }

    /** The screen the previous one opened, built with the intent it really sent. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // Waits until the previous screen has started something, removes that intent from the
        // queue, checks its target class, and builds the screen from that same intent.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Taps a value of the open string picker. */
    private static void pick(String value) throws Exception {
        // Waits until the latest list dialog is showing and holds the value, which is compared as
        // String.valueOf of each item.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && indexOf(d, value) >= 0;
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(indexOf(d, value));
        idle();
    }

    private static int indexOf(AlertDialog d, String value) {
        ListView lv = d.getListView();
        // A dialog without a list view yields -1.
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
            if (value.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static void clickDept(Activity depart, String name) throws Exception {
        waitFor(() -> {
            ExpandableListView elv = (ExpandableListView) depart.findViewById(android.R.id.list);
            return elv != null && elv.getExpandableListAdapter() != null
                    && elv.getExpandableListAdapter().getGroupCount() > 0;
        });
        // Reads the list again after the wait, because the lambda's local is out of scope here.
        ExpandableListView elv = (ExpandableListView) depart.findViewById(android.R.id.list);
        ExpandableListAdapter adapter = elv.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((G1211) adapter.getChild(g, c)).getDeptName())) {
                    // The group is expanded first, since a child only has a flat list position
                    // while its group is open.
                    elv.expandGroup(g);
                    idle();
                    int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    View child = adapter.getChildView(g, c, false, null, elv);
                    // performItemClick on an expandable list needs the flat position, which is
                    // derived from the packed group and child position.
                    elv.performItemClick(child, flat, c);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no department " + name);
    }

    private static int position(ListView list, String deptName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (deptName.equals(((G1211) list.getAdapter().getItem(i)).getDeptName())) {
                return i;
            }
        }
        throw new AssertionError("no department " + deptName);
    }

    /** The doctor's row as laid out in the (expanded) doctor list. */
    private static View doctorRow(Activity doctors, String regSourceName) throws Exception {
        // Robolectric does not lay out views by itself, so each poll measures and lays out the
        // list at 1080×4000 to create its visible rows.
        ExpandableListView list = (ExpandableListView) doctors.findViewById(R.id.doctorList);
        // A one-element array lets the lambda hand the matched row back out.
        View[] found = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.doctorName);
                if (name != null && regSourceName.equals(name.getText().toString())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void waitBalance(Activity confirm, String balance) throws Exception {
        waitFor(() -> balance.equals(Flow.text(confirm, R.id.register_confirm_cardMoney)));
    }

    /** Chooses the card balance and, when asked for, gets an SMS code and types it (or a wrong one). */
    private static void payFromCardWithSmsCode(Activity confirm, boolean rightCode) throws Exception {
        confirm.findViewById(R.id.pay_mode_medical_card).performClick();
        idle();
        // The SMS step is only done when the validation layout is visible.
        if (confirm.findViewById(R.id.register_confirm_validate_layout).getVisibility() == View.VISIBLE) {
            String phone = GlobalSettings.INSTANCE.getCurrentFamilyAccount().getSelfPhone();
            confirm.findViewById(R.id.register_confirm_validat_get).performClick();
            waitFor(() -> Flow.smsCode(phone) != null);
            // The get-code button becomes disabled once the code is sent, which marks the
            // countdown as running.
            waitFor(() -> !confirm.findViewById(R.id.register_confirm_validat_get).isEnabled());
            // A wrong code is chosen to differ from the real one: "111111" if the real code is
            // "000000", otherwise "000000".
            String code = rightCode ? Flow.smsCode(phone) : "000000".equals(Flow.smsCode(phone)) ? "111111" : "000000";
            ((TextView) confirm.findViewById(R.id.register_confirm_validate_input)).setText(code);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round advances the main looper's clock by 10 ms and sleeps 10 ms of real time, so that
     * background replies and delayed posts can both land; after 15000 ms it fails.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A final idle runs whatever the met condition has just unblocked.
        idle();
    }

    // ------------------------------------------------------------------ the server's side

    private static JsonObject patient(String cardNo) {
        return Flow.one("Patients", "CardNo", cardNo);
    }

    private static JsonObject source(String regSourceId) {
        return Flow.one("Sources", "RegSourceID", regSourceId);
    }

    private static JsonObject last(String table) {
        // The newest row is the last element of the table's array in the snapshot.
        JsonArray rows = GatewayServer.snapshot().getAsJsonArray(table);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    private static String today() {
        return day(0);
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps the digits ASCII, so the string matches what the screens and the stub
        // use.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** 余额不足时选诊疗卡支付不能确认；改选支付宝（网上支付）后又能确认。 */
    @Test
    public void onlinePaymentAfterCardWithTooLittleBalance() throws Exception {
        Flow.bindCard(Flow.switchTo("张小明"), "100003");
        RegisterConfirmNewActivity confirm = confirmToday("心血管内科", "李红（主治医师）", R.id.afterBtn);
        waitBalance(confirm, "3.00元");
        confirm.findViewById(R.id.pay_mode_medical_card).performClick();
        idle();
        // With a 3.00 balance below the fee, card payment leaves the confirm button disabled;
        // switching to online payment enables it again.
        assertFalse(confirm.findViewById(R.id.register_confirm_btn_confirm).isEnabled());
        confirm.findViewById(R.id.pay_mode_alipay).performClick();
        idle();
        assertTrue(confirm.findViewById(R.id.register_confirm_btn_confirm).isEnabled());
    }

    // ------------------------------------------------------------------ departments, doctors, dates

    /** 科室介绍（旧界面）点“专家”：医生列表按专家门诊加载。 */
    @Test
    public void departmentIntroExpertButtonListsTheExperts() throws Exception {
        Intent it = new Intent();
        it.putExtra("Dept", registDept("心血管内科"));
        DepartmentIntroActivity intro = start(DepartmentIntroActivity.class, it);
        intro.findViewById(R.id.expertBtn).performClick();
        DoctorActivity doctors = next(intro, DoctorActivity.class);
        // The expert button opens the list with type_id 1, which differs from the default of 2
        // used when reading the extra.
        assertEquals(1, doctors.getIntent().getIntExtra("type_id", 2));
        doctorRow(doctors, "王建国（主任医师）");
    }

    /** 医生行复用：显示过“全天”“中午”按钮的行换给只有上午、下午号源的医生后，只显示上午、下午。 */
    @Test
    public void reusedDoctorRowShowsOnlyTheNewDoctorsTimes() throws Exception {
        DoctorActivity doctors = doctorsToday("呼吸内科");
        List<G1417> sources = new ArrayList<G1417>();
        // Doctors are gathered from three departments so that one adapter holds an all-day doctor,
        // a noon doctor and a morning/afternoon doctor, as children 0, 1 and 2.
        for (String deptId : new String[]{"103", "402", "101"}) { // 刘芳 全天, 黄晓梅 中午, 李红 上午/下午
            sources.addAll(Flow.<List<G1417>>call(cb -> ApiCodeTemplate.loadRegistDoctorsAsync("BookingTest", null, 2,
                    deptId, cb)));
        }
        // A single day group is given, so every doctor is a child of group 0.
        DoctorExpandAdapter adapter = new DoctorExpandAdapter(sources, Collections.singletonList(today()), doctors, 2,
                (G1211) doctors.getIntent().getSerializableExtra("Dept"), true, null);
        ViewGroup list = (ViewGroup) doctors.findViewById(R.id.doctorList);
        View allDay = adapter.getChildView(0, 0, false, null, list);
        View noon = adapter.getChildView(0, 1, false, null, list);
        assertEquals(View.VISIBLE, allDay.findViewById(R.id.alldayBtn).getVisibility());
        assertEquals(View.VISIBLE, noon.findViewById(R.id.noonBtn).getVisibility());
        for (View row : new View[]{allDay, noon}) {
            // Passing the old row as convertView reuses it for child 2, whose sessions must
            // replace the earlier row's buttons.
            adapter.getChildView(0, 2, false, row, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.foreBtn).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.afterBtn).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.alldayBtn).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.noonBtn).getVisibility());
        }
    }

    /** 分时预约、医生没有可预约的日期（服务端返回空表）：时间界面显示“无记录”。 */
    @Test
    public void doctorWithoutBookableDaysShowsNoDates() throws Exception {
        GlobalSettings.INSTANCE.getHospitalParams().put("HasOrderDetailTime", "1");
        JsonObject row = Flow.rows("Sources", "DoctID", "D003").get(0);
        // The id is changed to one that has no schedule in the stub, so the date query returns an
        // empty table.
        row.addProperty("DoctID", "D099"); // a doctor of whom the server holds no schedule
        G1417 doctor = new Gson().fromJson(row, G1417.class);
        Intent it = new Intent(); // as the doctor list (DoctorsBeforeDateSelectActivity) sends it
        it.putExtra("key_dcts", new ArrayList<G1417>(Collections.singletonList(doctor)));
        it.putExtra("Dct", doctor);
        it.putExtra("Dept", registDept("消化内科"));
        it.putExtra("is_type_regist", false);
        // type_id is passed as a string here, as this screen's sender does.
        it.putExtra("type_id", "2");
        DctAppointTimeSelectOneByOneActivity times = start(DctAppointTimeSelectOneByOneActivity.class, it);
        waitFor(() -> times.findViewById(android.R.id.list) != null
                && ((ExpandableListView) times.findViewById(android.R.id.list)).getExpandableListAdapter() != null);
        ExpandableListView dates = (ExpandableListView) times.findViewById(android.R.id.list);
        // With no dates there are no groups, and the empty view shows the no-record text.
        assertEquals(0, dates.getExpandableListAdapter().getGroupCount());
        assertEquals(times.getString(R.string.msg_no_record), Flow.text(times, android.R.id.empty));
        assertEquals(View.VISIBLE, times.findViewById(android.R.id.empty).getVisibility());
    }

    /** The department of the registration list (1211) with this name. */
    private static G1211 registDept(String name) throws Exception {
        for (G1211 d : ApiCodeTemplate.getRegistDepart(null, null, null, "2")) {
            if (name.equals(d.getDeptName())) {
                return d;
            }
        }
        throw new AssertionError("no department " + name);
    }
}
