/*
 * Robolectric tests for recovering a password by phone. One test follows the whole path: the login
 * screen's forget-password button, then the code and the new password, then a login with that
 * password. The other submits bad input one case at a time and reads the error each field shows.
 * fill types the code and both passwords into the fields in FIELDS order, then taps submit.
 * Flow.freshStart runs before each test, and the second test expects PHONE's stored password to
 * still be the MD5 of 123456 at its end.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Password recovery from the login screen, then a login with the new password; the screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class PwdFindPhoneActivityTest {

    private static final String PHONE = "13800138000";
    /**
     * The order of these ids matches fill's code, password and confirm arguments.
     */
    private static final int[] FIELDS = {R.id.pwd_find_validate_code, R.id.pwd_find_password,
            R.id.pwd_find_password_confirm};

    @Before
    public void setUp() {
        Flow.freshStart();
    }

    private static void fill(PwdFindPhoneActivity find, String code, String password, String confirm) {
        Flow.submit(find, R.id.pwd_find_submit, FIELDS, code, password, confirm);
    }

    @Test
    public void recoverThenLogInWithTheNewPassword() throws Exception {
        ActivityController<LoginActivity> login = Flow.open(LoginActivity.class);
        Flow.click(login.get(), R.id.login_btn_forgetpassword);
        // The recovery screen is built from the intent the login screen started, so it gets
        // whatever extras that screen put in.
        Intent intent = Shadows.shadowOf(login.get()).getNextStartedActivity();
        assertEquals(PwdFindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<PwdFindPhoneActivity> find = Robolectric.buildActivity(PwdFindPhoneActivity.class,
                intent).setup();

        Flow.type(find.get(), R.id.pwd_find_phone, PHONE);
        Flow.getCode(find.get(), R.id.pwd_find_validate_get);
        // The code typed is the one recorded for PHONE after the request, so this submit has a
        // valid code and matching passwords.
        fill(find.get(), Flow.smsCode(PHONE), "new888", "new888");
        // The screen finishing marks the reset as accepted.
        Flow.waitUntil(find.get()::isFinishing);
        find.destroy();
        login.destroy();
        // The new password is stored as its MD5 hash, not as typed.
        assertEquals(MD5Util.string2MD5("new888"), Flow.serverPassword(PHONE));

        // Logging in with the new password has to succeed and select the account's member.
        Flow.loginOnScreen(PHONE, "new888");
        assertEquals("张三", GlobalSettings.INSTANCE.getCurrentFamilyAccount().getName());
    }

    @Test
    public void phoneCodeAndPasswordAreChecked() throws Exception {
        ActivityController<PwdFindPhoneActivity> controller = Flow.open(PwdFindPhoneActivity.class);
        final PwdFindPhoneActivity find = controller.get();

        // With the phone field empty, the request is refused before anything is sent.
        Flow.click(find, R.id.pwd_find_validate_get);
        assertEquals("手机号不能为空！", Flow.error(find, R.id.pwd_find_phone));
        Flow.type(find, R.id.pwd_find_phone, "13700137000");
        Flow.click(find, R.id.pwd_find_validate_get);
        // An unregistered number is rejected by the reply, not by the input check, hence the wait;
        // the get-code button stays enabled and no code is recorded for that number.
        Flow.waitUntil(() -> "该手机号尚未注册".equals(Flow.error(find, R.id.pwd_find_phone)));
        assertTrue(find.findViewById(R.id.pwd_find_validate_get).isEnabled());
        assertNull(Flow.smsCode("13700137000"));

        Flow.type(find, R.id.pwd_find_phone, PHONE);
        // a code must have been sent before any typed code is right
        fill(find, "123456", "new888", "new888");
        // The typed code is checked against a code that was sent, so while none has been sent
        // every code is wrong.
        assertEquals(find.getString(R.string.msg_error_validation_code),
                Flow.error(find, R.id.pwd_find_validate_code));
        Flow.getCode(find, R.id.pwd_find_validate_get);
        String code = Flow.smsCode(PHONE);
        // From here on the sent code is reused, so each submit fails only on the field under test:
        // an empty code, then an empty password, then two passwords that differ.
        fill(find, "", "new888", "new888");
        assertEquals(find.getString(R.string.msg_empty_validation_code),
                Flow.error(find, R.id.pwd_find_validate_code));
        fill(find, code, "", "");
        assertEquals("新密码不能为空！", Flow.error(find, R.id.pwd_find_password));
        fill(find, code, "new888", "new889");
        assertEquals("两次输入的密码不一致！", Flow.error(find, R.id.pwd_find_password_confirm));
        // Aging the code makes an otherwise valid submit fail as expired; this case comes last
        // because every submit after it would fail the same way.
        Flow.ageCode(find);
        fill(find, code, "new888", "new888");
        assertEquals(find.getString(R.string.msg_error_validation_expired),
                Flow.error(find, R.id.pwd_find_validate_code));

        // None of the rejected submits finished the screen or changed the stored password.
        assertFalse(find.isFinishing());
        assertEquals(MD5Util.string2MD5("123456"), Flow.serverPassword(PHONE));
        controller.destroy();
    }
}
