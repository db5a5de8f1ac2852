/*
 * Drives sign-up through RegisterActivity under Robolectric and checks what each step leaves on
 * the server, in GlobalSettings and in DBController. The first test starts from LoginActivity,
 * follows the intent fired by its register button, and fills phone, SMS code and passwords. It
 * waits until both screens are finishing before it reads the stored state. The second test stays
 * on RegisterActivity and sends wrong input one case at a time. Each case is checked by the error
 * shown on the field at fault. Flow.freshStart runs before every test.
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
import com.peldalin.selfplatform.db.DBController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Registration from the login screen, then the automatic login; the screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Phone number used for a new account; the second test expects no server password for it at
     * the end.
     */
    private static final String NEW_PHONE = "13700137000";
    /**
     * Input fields in the same order as fill's code, password and confirm arguments, so
     * Flow.submit pairs each value with its field.
     */
    private static final int[] FIELDS = {R.id.register_validate_code, R.id.register_password,
            R.id.register_password_confirm};

    @Before
    public void setUp() {
        Flow.freshStart();
    }

    private static void fill(RegisterActivity register, String code, String password, String confirm) {
        // Puts the three values into FIELDS in order, then uses the register_submit button.
        Flow.submit(register, R.id.register_submit, FIELDS, code, password, confirm);
    }

    @Test
    public void registerThenLogsInAutomatically() throws Exception {
        final ActivityController<LoginActivity> login = Flow.open(LoginActivity.class);
        Flow.click(login.get(), R.id.login_btn_register);
        Intent intent = Shadows.shadowOf(login.get()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the login screen fired, so RegisterActivity gets the same extras
        // as in the app.
        final ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class, intent)
                .setup();

        Flow.type(register.get(), R.id.register_phone, NEW_PHONE);
        Flow.getCode(register.get(), R.id.register_validate_get);
        fill(register.get(), Flow.smsCode(NEW_PHONE), "pass88", "pass88");
        // Both screens finishing is the sign of a successful registration plus automatic login;
        // the state read below is only final after that.
        Flow.waitUntil(() -> register.get().isFinishing() && login.get().isFinishing());
        register.destroy();
        login.destroy();

        // The server keeps the MD5 of the password, not the password itself.
        assertEquals(MD5Util.string2MD5("pass88"), Flow.serverPassword(NEW_PHONE));
        assertTrue(GlobalSettings.INSTANCE.isIsLogined());
        assertEquals(NEW_PHONE, GlobalSettings.INSTANCE.getCurrentUser().getMobilePhone());
        assertEquals(NEW_PHONE, GlobalSettings.INSTANCE.getCurrentFamilyAccount().getSelfPhone());
        // The local user record holds the same MD5 value as the server.
        assertEquals(MD5Util.string2MD5("pass88"), DBController.INSTANCE.getUser().getUserPwd());
    }

    @Test
    public void phoneCodeAndPasswordAreChecked() throws Exception {
        ActivityController<RegisterActivity> controller = Flow.open(RegisterActivity.class);
        final RegisterActivity register = controller.get();

        // no phone; an already registered phone gets no code
        Flow.click(register, R.id.register_validate_get);
        assertEquals("手机号不能为空！", Flow.error(register, R.id.register_phone));
        Flow.type(register, R.id.register_phone, "13800138000");
        Flow.click(register, R.id.register_validate_get);
        Flow.waitUntil(() -> "该手机号已注册，请直接登录".equals(Flow.error(register, R.id.register_phone)));
        // After a refusal the get-code button is enabled again, so the user can try another
        // number.
        assertTrue(register.findViewById(R.id.register_validate_get).isEnabled());
        // No SMS code was issued for the refused number.
        assertNull(Flow.smsCode("13800138000"));

        Flow.type(register, R.id.register_phone, NEW_PHONE);
        Flow.getCode(register, R.id.register_validate_get);
        String code = Flow.smsCode(NEW_PHONE);

        fill(register, "", "pass88", "pass88");
        assertEquals(register.getString(R.string.msg_empty_validation_code),
                Flow.error(register, R.id.register_validate_code));
        // Picks a code that cannot match the real one: if the SMS code is 000000 it sends 111111,
        // otherwise 000000.
        fill(register, code.equals("000000") ? "111111" : "000000", "pass88", "pass88");
        assertEquals(register.getString(R.string.msg_error_validation_code),
                Flow.error(register, R.id.register_validate_code));
        fill(register, code, "", "");
        assertEquals("密码不能为空！", Flow.error(register, R.id.register_password));
        fill(register, code, "pass88", "pass89");
        assertEquals("两次输入的密码不一致！", Flow.error(register, R.id.register_password_confirm));
        // After Flow.ageCode the correct code is refused as expired, so the expiry check comes
        // after the value check.
        Flow.ageCode(register);
        fill(register, code, "pass88", "pass88");
        assertEquals(register.getString(R.string.msg_error_validation_expired),
                Flow.error(register, R.id.register_validate_code));

        // None of the bad submissions closed the screen or created the account.
        assertFalse(register.isFinishing());
        assertNull(Flow.serverPassword(NEW_PHONE));
        controller.destroy();
    }
}
