/*
 * Each test logs the seed user in through the real login screen, then opens the personal info
 * screen with a plain intent. One test changes the name and ID card and saves. It checks the
 * result code, the same in-memory current member, the local database and the gateway's Members
 * row. The other test shows that a blank name and a bad ID card are refused and that nothing
 * changes on the screen, in memory or on the server. Flow.open does not track screens, so each
 * test destroys its own controller.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Editing the account holder's personal data, as opened from the personal centre; its input checks. */
@RunWith(RobolectricTestRunner.class)
public class HosPersonalInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        Flow.freshStart();
        // Logging in on the screen, rather than with Flow.login, lets the app's own login path set
        // the current member and the local account that the checks read later.
        Flow.loginOnScreen("13800138000", "123456");
    }

    @Test
    public void savesOnTheServerAndUpdatesTheCurrentMemberInPlace() throws Exception {
        // The reference is kept so the test can check that saving updated this same object and did
        // not replace it.
        T_Phr_BaseInfo current = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        final ActivityController<HosPersonalInfoActivity> controller = Flow.open(HosPersonalInfoActivity.class);
        HosPersonalInfoActivity info = controller.get();
        assertEquals("张三", Flow.text(info, R.id.hos_personal_info_real_name));
        assertEquals("1985年03月12日", Flow.text(info, R.id.hos_personal_info_birth));

        Flow.type(info, R.id.hos_personal_info_real_name, "张珊");
        // The screen derives fields from this number: characters 7 to 14 give 19491231, the
        // birthday, and the 17th character, 2, is even, so female is checked.
        Flow.type(info, R.id.hos_personal_info_id_card, "11010519491231002X");
        // a valid ID card fills in sex and birthday
        assertTrue(((RadioButton) info.findViewById(R.id.hos_personal_info_female)).isChecked());
        assertEquals("1949年12月31日", Flow.text(info, R.id.hos_personal_info_birth));
        Flow.click(info, R.id.hos_personal_info_save);
        Flow.waitUntil(controller.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(info).getResultCode());
        // Flow.open does not track the controller, so the test destroys it here.
        controller.destroy();

        // the very object callers hold (HosCardOperationActivity re-reads its name)
        assertSame(current, GlobalSettings.INSTANCE.getCurrentFamilyAccount());
        assertEquals("张珊", current.getName());
        // Female is stored as 2, both on the member and in the server's Sex field below.
        assertEquals(Integer.valueOf(2), current.getSex());
        assertEquals("11010519491231002X", current.getIDCard());
        // The stored birthday is formatted the same way the screen shows it, so it can be compared
        // with the text.
        assertEquals("1949年12月31日", CommonUtils.phareDateFormat("yyyy年MM月dd日", current.getBirthDay()));
        assertEquals("张珊", DBController.INSTANCE.getFamilyAccount().getName());
        JsonObject m = Flow.one("Members", "EhrID", "EHR0001");
        assertEquals("张珊", m.get("Name").getAsString());
        assertEquals("11010519491231002X", m.get("IDCard").getAsString());
        assertEquals(2, m.get("Sex").getAsInt());
    }

    @Test
    public void emptyNameAndInvalidIdCardAreRefused() {
        ActivityController<HosPersonalInfoActivity> controller = Flow.open(HosPersonalInfoActivity.class);
        HosPersonalInfoActivity info = controller.get();

        // A single space counts as an empty name, so the name is trimmed before it is checked.
        Flow.type(info, R.id.hos_personal_info_real_name, " ");
        Flow.click(info, R.id.hos_personal_info_save);
        assertEquals(info.getString(R.string.msg_empty_name), Flow.error(info, R.id.hos_personal_info_real_name));

        Flow.type(info, R.id.hos_personal_info_real_name, "张珊");
        // This is the valid number from the other test with only its last check character changed
        // from X to 1, so only the checksum fails.
        Flow.type(info, R.id.hos_personal_info_id_card, "110105194912310021");
        Flow.click(info, R.id.hos_personal_info_save);
        assertEquals(info.getString(R.string.msg_error_id_card),
                Flow.error(info, R.id.hos_personal_info_id_card));

        // Neither refusal finishes the screen or sends a save: the name is unchanged both in
        // memory and on the server.
        assertFalse(info.isFinishing());
        assertEquals("张三", GlobalSettings.INSTANCE.getCurrentFamilyAccount().getName());
        assertEquals("张三", Flow.one("Members", "EhrID", "EHR0001").get("Name").getAsString());
        controller.destroy();
    }
}
