/*
 * Covers the personal centre reached from the home grid. In the logout test, a user and a member
 * are stored in the database before the splash screen runs, and home is built from the intent the
 * splash screen starts. Confirming logout in the dialog must finish the screen, clear the login
 * flag, the current user and both database rows, and set home's subtitle to the logged-out text. A
 * second test opens the centre with only a member set and no login, and checks that an entry
 * starts the login screen and nothing else.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Personal centre from the home grid; logout clears the login and leaves a logged-out home. */
@RunWith(RobolectricTestRunner.class)
public class HospitalPersonalActivityTest {

    @Before
    public void setUp() {
        // Each test starts from cleared state, so stored rows from other tests cannot make the
        // splash screen log in.
        Flow.freshStart();
    }

    @Test
    public void logoutClearsTheLoginAndHomeShowsLoggedOut() throws Exception {
        T_UserInfo user = new T_UserInfo(1001L);
        user.setMobilePhone("13800138000");
        T_Phr_BaseInfo member = new T_Phr_BaseInfo("EHR0001");
        member.setName("张三");
        // Both rows are saved before SplashActivity is built, because the splash screen reads the
        // stored state when it starts.
        DBController.INSTANCE.saveUser(user);
        DBController.INSTANCE.saveFamilyAccount(member);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Home is built from the intent the splash screen started, so it receives whatever extras
        // the splash screen passes on.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Flow.nextStarted(splash)).setup().get();

        // The tile is found by its label, not by its position in the grid.
        Flow.tapTile((GridView) home.findViewById(R.id.home_layout), "科室医生");
        Intent intent = Flow.nextStarted(home);
        assertEquals(HospitalPersonalActivity.class.getName(), intent.getComponent().getClassName());
        HospitalPersonalActivity personal = Robolectric.buildActivity(HospitalPersonalActivity.class, intent)
                .setup().get();
        assertEquals("张三", Flow.text(personal, R.id.hos_personal_user));

        personal.findViewById(R.id.hos_personal_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你确定要注销吗？",
                Flow.text(dialog, R.id.dialog_base_message));
        // The right-hand button confirms the logout. Idling the looper then runs the work that the
        // confirmation posts.
        dialog.findViewById(R.id.dialog_base_right).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(personal.isFinishing());
        assertFalse(GlobalSettings.INSTANCE.isIsLogined());
        assertNull(GlobalSettings.INSTANCE.getCurrentUser());
        // Both database rows must be gone, not just the in-memory settings, or the next splash
        // screen would log in again.
        assertNull(DBController.INSTANCE.getUser());
        assertNull(DBController.INSTANCE.getFamilyAccount());
        // Home was created before the logout, so this checks that home's subtitle changes to the
        // logged-out text.
        assertEquals("未登录", home.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void anEntryTappedWithoutLoginOpensTheLoginOnly() {
        T_Phr_BaseInfo member = new T_Phr_BaseInfo("EHR0001");
        member.setName("张三");
        // A member is set but setIsLogined is not called, so the screen counts as logged out.
        GlobalSettings.INSTANCE.setCurrentFamilyAccount(member);
        HospitalPersonalActivity personal = Robolectric.buildActivity(HospitalPersonalActivity.class).setup().get();

        personal.findViewById(R.id.hos_personal_check_report).performClick();
        ShadowActivity shadow = Shadows.shadowOf(personal);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The second call returns null, which proves the tap started the login screen only and no
        // report screen alongside it.
        assertNull(shadow.getNextStartedActivity());
    }
}
