/*
 * Covers the login screen opened from a protected home tile while logged out. The opening helper
 * checks that the tile starts LoginActivity for result 38177, then builds that screen from the
 * started intent. One test checks the per-field errors for an empty phone number or password. The
 * other checks that a wrong password leaves nothing stored, and that the right one finishes with
 * RESULT_OK and stores the user and the member. The test then delivers the result to home by hand
 * and taps the tile again, which now opens the registration screen.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.db.DBController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Login from a protected home tile: field checks, a wrong password, then the right one back to a logged-in home. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Built from the splash screen's intent in setUp, so every test starts from a logged-out home.
     */
    private HomeActivity home;
    /**
     * The tile grid, reused by each tile tap in the test.
     */
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Flow.freshStart();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home = Robolectric.buildActivity(HomeActivity.class, Flow.nextStarted(splash)).setup().get();
        grid = (GridView) home.findViewById(R.id.home_layout);
    }

    /** Taps the protected 挂号 tile while logged out: the login screen is opened for result 38177. */
    private LoginActivity openLoginFromTile() {
        Flow.tapTile(grid, "挂号");
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(38177, forResult.requestCode);
        // Removes the same start from the plain list of started activities. Without this, the
        // check at the end of the second test would read this login start instead of the
        // registration start.
        Shadows.shadowOf(home).getNextStartedActivity(); // the same start, in the list of all starts
        return Robolectric.buildActivity(LoginActivity.class, forResult.intent).setup().get();
    }

    private static void login(LoginActivity login, String phone, String password) {
        // The two field ids are passed in the same order as the phone number and the password.
        Flow.submit(login, R.id.login_btn_login, new int[]{R.id.login_et_user, R.id.login_et_password}, phone, password);
    }

    @Test
    public void emptyPhoneOrPasswordIsRefusedOnTheField() {
        LoginActivity login = openLoginFromTile();

        login(login, "", "123456");
        // The phone error is set on the field itself, not shown in a toast. The next submit then
        // checks the password field.
        assertEquals("手机号不能为空！", Flow.error(login, R.id.login_et_user));

        login(login, "13800138000", "");
        assertEquals("密码不能为空！", Flow.error(login, R.id.login_et_password));

        assertFalse(login.isFinishing());
        assertFalse(GlobalSettings.INSTANCE.isIsLogined());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneLogsIn() throws Exception {
        final LoginActivity login = openLoginFromTile();

        login(login, "13800138000", "654321");
        Flow.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(GlobalSettings.INSTANCE.isIsLogined());
        // After a failed login the database still has no user, so a wrong password stores nothing.
        assertNull(DBController.INSTANCE.getUser());

        login(login, "13800138000", "123456");
        Flow.waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertTrue(GlobalSettings.INSTANCE.isIsLogined());
        assertEquals("张三", GlobalSettings.INSTANCE.getCurrentFamilyAccount().getName());
        // Only the MD5 hash of the password is stored.
        assertEquals(MD5Util.string2MD5("123456"), DBController.INSTANCE.getUser().getUserPwd());
        assertEquals("EHR0001", DBController.INSTANCE.getFamilyAccount().getEhrID());

        // back home: the result arrives, the member shows, and the tile now opens its screen
        Shadows.shadowOf(home).receiveResult(new Intent(home, LoginActivity.class), Activity.RESULT_OK, null);
        assertEquals("当前就诊人：张三", home.getSupportActionBar().getSubtitle().toString());
        Flow.tapTile(grid, "挂号");
        // After login the same tile starts its screen directly, not the login screen again.
        assertEquals(RegistrationSelectActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
