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

import java.util.concurrent.Callable;

/** Registration from the login screen, then the automatic login; the screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String NEW_PHONE = "13700137000";

    @Before
    public void setUp() {
        StartFlow.freshStart();
    }

    /** Taps "get code" and waits until the button counts down (the code was sent). */
    private static void getCode(final RegisterActivity register) throws Exception {
        AccountFlow.click(register, R.id.register_validate_get);
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !register.findViewById(R.id.register_validate_get).isEnabled();
            }
        });
    }

    private static void fill(RegisterActivity register, String code, String password, String confirm) {
        AccountFlow.type(register, R.id.register_validate_code, code);
        AccountFlow.type(register, R.id.register_password, password);
        AccountFlow.type(register, R.id.register_password_confirm, confirm);
        AccountFlow.click(register, R.id.register_submit);
    }

    @Test
    public void registerThenLogsInAutomatically() throws Exception {
        final ActivityController<LoginActivity> login = AccountFlow.openLogin();
        AccountFlow.click(login.get(), R.id.login_btn_register);
        Intent intent = Shadows.shadowOf(login.get()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class, intent)
                .setup();

        AccountFlow.type(register.get(), R.id.register_phone, NEW_PHONE);
        getCode(register.get());
        fill(register.get(), AccountFlow.smsCode(NEW_PHONE), "pass88", "pass88");
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.get().isFinishing() && login.get().isFinishing();
            }
        });
        register.destroy();
        login.destroy();

        assertEquals(MD5Util.string2MD5("pass88"), AccountFlow.serverPassword(NEW_PHONE));
        assertTrue(GlobalSettings.INSTANCE.isIsLogined());
        assertEquals(NEW_PHONE, GlobalSettings.INSTANCE.getCurrentUser().getMobilePhone());
        assertEquals(NEW_PHONE, GlobalSettings.INSTANCE.getCurrentFamilyAccount().getSelfPhone());
        assertEquals(MD5Util.string2MD5("pass88"), DBController.INSTANCE.getUser().getUserPwd());
    }

    @Test
    public void phoneCodeAndPasswordAreChecked() throws Exception {
        ActivityController<RegisterActivity> controller = AccountFlow.open(RegisterActivity.class);
        RegisterActivity register = controller.get();

        // no phone; an already registered phone gets no code
        AccountFlow.click(register, R.id.register_validate_get);
        assertEquals("手机号不能为空！", AccountFlow.error(register, R.id.register_phone));
        AccountFlow.type(register, R.id.register_phone, "13800138000");
        AccountFlow.click(register, R.id.register_validate_get);
        final RegisterActivity r = register;
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该手机号已注册，请直接登录".equals(AccountFlow.error(r, R.id.register_phone));
            }
        });
        assertTrue(register.findViewById(R.id.register_validate_get).isEnabled());
        assertFalse(AccountFlow.codeSent("13800138000"));

        AccountFlow.type(register, R.id.register_phone, NEW_PHONE);
        getCode(register);
        String code = AccountFlow.smsCode(NEW_PHONE);

        fill(register, "", "pass88", "pass88");
        assertEquals(register.getString(R.string.msg_empty_validation_code),
                AccountFlow.error(register, R.id.register_validate_code));
        fill(register, code.equals("000000") ? "111111" : "000000", "pass88", "pass88");
        assertEquals(register.getString(R.string.msg_error_validation_code),
                AccountFlow.error(register, R.id.register_validate_code));
        fill(register, code, "", "");
        assertEquals("密码不能为空！", AccountFlow.error(register, R.id.register_password));
        fill(register, code, "pass88", "pass89");
        assertEquals("两次输入的密码不一致！", AccountFlow.error(register, R.id.register_password_confirm));
        AccountFlow.ageCode(register);
        fill(register, code, "pass88", "pass88");
        assertEquals(register.getString(R.string.msg_error_validation_expired),
                AccountFlow.error(register, R.id.register_validate_code));

        assertFalse(register.isFinishing());
        assertNull(AccountFlow.serverPassword(NEW_PHONE));
        controller.destroy();
    }
}
