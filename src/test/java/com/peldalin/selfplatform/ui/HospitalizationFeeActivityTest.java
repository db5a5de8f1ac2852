/*
 * Checks the in-patient fee screen for a logged-in member. setUp sets the user, the member and the
 * login flag directly in GlobalSettings instead of logging in through the screens. The first test
 * expects today's date and its fee list, then picks yesterday in the date dialog and waits for the
 * new total. The second test logs in a member without a card, binds card 100002 through the result
 * of the bind screen, and picks a day while the cards are reloading. That day's query must end
 * with a 0.00 total and no toast.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.ui.dialog.DateTimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** In-patient fees of a day (home tile 13, after login): the member's first card, today, then a picked date. */
@RunWith(RobolectricTestRunner.class)
public class HospitalizationFeeActivityTest {

    @Before
    public void setUp() {
        // Starts the local gateway before any screen sends a request.
        Flow.gateway();
        // logged in as the seed user 张三 (card 100001 bound)
        T_UserInfo user = new T_UserInfo(1001L);
        user.setMobilePhone("13800138000");
        // The stored password is the MD5 of the plain one, the same form the login test finds in
        // the database.
        user.setUserPwd(MD5Util.string2MD5("123456"));
        user.setEhrId("EHR0001");
        T_Phr_BaseInfo member = new T_Phr_BaseInfo("EHR0001");
        member.setUserId(1001L);
        member.setName("张三");
        GlobalSettings.INSTANCE.setCurrentUser(user);
        GlobalSettings.INSTANCE.setCurrentFamilyAccount(member);
        GlobalSettings.INSTANCE.setIsLogined(true);
    }

    @Test
    public void feesOfTodayThenOfAPickedDay() throws Exception {
        final HospitalizationFeeActivity activity = Flow.open(HospitalizationFeeActivity.class).get();
        final ListView list = (ListView) activity.findViewById(R.id.hospital_fee_list);
        assertEquals("张三", Flow.text(activity, R.id.hospital_fee_user_name));
        Calendar day = Calendar.getInstance();
        // The label shows the day as yyyy-MM-dd. The format is built from the same Calendar, so
        // the test passes on any run date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        assertEquals(format.format(day.getTime()), Flow.text(activity, R.id.hospital_fee_time));

        Flow.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("内科一病区", Flow.text(activity, R.id.hospital_fee_dept_name));
        assertEquals("67.00元", Flow.text(activity, R.id.hospital_fee_cash));
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(2);
        assertEquals("0.9%氯化钠注射液", Flow.text(row, R.id.item_hos_fee_item_name));
        // The total is the price times the count: 3.00 × 3 gives 9.00.
        assertEquals("9.00", Flow.text(row, R.id.item_hos_fee_total));
        assertEquals("3.00元", Flow.text(row, R.id.item_hos_fee_price));
        assertEquals("3", Flow.text(row, R.id.item_hos_fee_number));
        assertEquals("袋", Flow.text(row, R.id.item_hos_fee_unit));

        // pick yesterday in the date dialog
        activity.findViewById(R.id.hospital_fee_time).performClick();
        // The click opens the dialog synchronously, so the latest dialog is the date picker and
        // can be cast to it.
        DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        day.add(Calendar.DAY_OF_MONTH, -1);
        dialog.setCurrentDate(day.getTimeInMillis());
        // In this dialog the left button confirms: after the click the label shows the picked day.
        dialog.findViewById(R.id.dialog_base_left).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(format.format(day.getTime()), Flow.text(activity, R.id.hospital_fee_time));

        // Yesterday's list also has three rows, so the row count cannot show that the data
        // reloaded. The test waits for yesterday's total instead.
        Flow.waitUntil(() -> "88.00元".equals(Flow.text(activity, R.id.hospital_fee_cash)));
        assertEquals(3, list.getAdapter().getCount());
        // Idling lets the list rebind its visible rows to the new data before row 2 is read.
        ShadowLooper.idleMainLooper();
        assertEquals("血常规", ((TextView) list.getChildAt(2).findViewById(R.id.item_hos_fee_item_name))
                .getText().toString());
    }

    @Test
    public void feesOfTheCardBoundFromTheNoCardDialog() throws Exception {
        // Replaces the member set up in setUp, so the screen opens without a bound card and shows
        // the no-card dialog.
        Flow.login("李四");
        final HospitalizationFeeActivity activity = Flow.open(HospitalizationFeeActivity.class).get();
        // Returns the for-result start of the bind screen. Its intent is needed later to send the
        // result back.
        ShadowActivity.IntentForResult bind = Flow.bindNow(activity);

        // The card is bound on the gateway side, so the reload after RESULT_OK finds it.
        Flow.bindCard(GlobalSettings.INSTANCE.getCurrentFamilyAccount(), "100002");
        Shadows.shadowOf(activity).receiveResult(bind.intent, Activity.RESULT_OK, null);
        // the cards load again; a day picked meanwhile is queried with the card
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        activity.findViewById(R.id.hospital_fee_time).performClick();
        DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        dialog.setCurrentDate(day.getTimeInMillis());
        dialog.findViewById(R.id.dialog_base_left).performClick();
        // The day is picked before the cards arrive. A 0.00 total with no toast shows that the
        // query went out with the newly bound card and did not fail.
        Flow.waitUntil(() -> "0.00元".equals(Flow.text(activity, R.id.hospital_fee_cash)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
