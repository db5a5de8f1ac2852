/*
 * Covers changing the password for a user who logged in on screen during setUp. A successful
 * change must finish the screen and store the new MD5 hash in three places: the gateway, the
 * stored user and the current user. A second login with the new password must then work. The field
 * checks run in order: empty old password, empty new password, mismatched confirmation. A wrong
 * old password produces the server's toast and leaves both stored hashes unchanged.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.db.DBController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the personal centre; its input checks and a wrong old password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordModifiyActivityTest {

    /**
     * The same phone number is used for the login, for reading the password on the server and for
     * the second login.
     */
    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        Flow.freshStart();
        // Logs in through the screens, so the stored user and the current user hold the hash of
        // 123456 before each test.
        Flow.loginOnScreen(PHONE, "123456");
    }

    private static void fill(PasswordModifiyActivity modify, String old, String password, String confirm) {
        // The three field ids line up in order with the old, new and confirmation values.
        Flow.submit(modify, R.id.password_modify_save, new int[]{R.id.password_modify_old, R.id.password_modify_new,
                R.id.password_modify_confirm}, old, password, confirm);
    }

    @Test
    public void changesThePasswordOnTheServerAndInTheStoredUser() throws Exception {
        final ActivityController<PasswordModifiyActivity> controller = Flow.open(PasswordModifiyActivity.class);
        fill(controller.get(), "123456", "654321", "654321");
        Flow.waitUntil(controller.get()::isFinishing);
        // The screen is destroyed once it finishes, before the stored values are read.
        controller.destroy();

        String md5 = MD5Util.string2MD5("654321");
        assertEquals(md5, Flow.serverPassword(PHONE));
        assertEquals(md5, DBController.INSTANCE.getUser().getUserPwd());
        assertEquals(md5, GlobalSettings.INSTANCE.getCurrentUser().getUserPwd());
        // Logging in again with the new password shows the server accepts it.
        Flow.loginOnScreen(PHONE, "654321");
    }

    @Test
    public void emptyFieldsMismatchAndWrongOldPasswordAreRefused() throws Exception {
        ActivityController<PasswordModifiyActivity> controller = Flow.open(PasswordModifiyActivity.class);
        final PasswordModifiyActivity modify = controller.get();

        fill(modify, "", "654321", "654321");
        assertEquals("原密码不能为空！", Flow.error(modify, R.id.password_modify_old));
        fill(modify, "123456", "", "");
        assertEquals("新密码不能为空！", Flow.error(modify, R.id.password_modify_new));
        // The confirmation differs from the new password only in its last digit, so the check must
        // compare the whole value.
        fill(modify, "123456", "654321", "654320");
        assertEquals("两次输入的密码不一致！", Flow.error(modify, R.id.password_modify_confirm));

        // All the fields pass the local checks, so only the server can reject the wrong old
        // password, and it does so with a toast.
        fill(modify, "111111", "654321", "654321");
        Flow.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        // Both the server and the database keep the old hash after the rejected change.
        assertEquals(MD5Util.string2MD5("123456"), Flow.serverPassword(PHONE));
        assertEquals(MD5Util.string2MD5("123456"), DBController.INSTANCE.getUser().getUserPwd());
        controller.destroy();
    }
}
