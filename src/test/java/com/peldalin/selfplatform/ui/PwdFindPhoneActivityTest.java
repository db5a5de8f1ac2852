package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.concurrent.Callable;

/** Password recovery from the login screen, then a login with the new password; the screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class PwdFindPhoneActivityTest {

    private static final String PHONE = "13800138000";

    @Before
    public void setUp() {
        StartFlow.freshStart();
    }

    private static void getCode(final PwdFindPhoneActivity find) throws Exception {
        AccountFlow.click(find, R.id.pwd_find_validate_get);
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !find.findViewById(R.id.pwd_find_validate_get).isEnabled();
            }
        });
    }

    private static void fill(PwdFindPhoneActivity find, String code, String password, String confirm) {
        AccountFlow.type(find, R.id.pwd_find_validate_code, code);
        AccountFlow.type(find, R.id.pwd_find_password, password);
        AccountFlow.type(find, R.id.pwd_find_password_confirm, confirm);
        AccountFlow.click(find, R.id.pwd_find_submit);
    }

    @Test
    public void recoverThenLogInWithTheNewPassword() throws Exception {
        ActivityController<LoginActivity> login = AccountFlow.openLogin();
        AccountFlow.click(login.get(), R.id.login_btn_forgetpassword);
        Intent intent = Shadows.shadowOf(login.get()).getNextStartedActivity();
        assertEquals(PwdFindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<PwdFindPhoneActivity> find = Robolectric.buildActivity(PwdFindPhoneActivity.class,
                intent).setup();

        AccountFlow.type(find.get(), R.id.pwd_find_phone, PHONE);
        getCode(find.get());
        fill(find.get(), AccountFlow.smsCode(PHONE), "new888", "new888");
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find.get().isFinishing();
            }
        });
        find.destroy();
        login.destroy();
        assertEquals(MD5Util.string2MD5("new888"), AccountFlow.serverPassword(PHONE));

        AccountFlow.login(PHONE, "new888");
        assertEquals("张三", GlobalSettings.INSTANCE.getCurrentFamilyAccount().getName());
    }

    @Test
    public void phoneCodeAndPasswordAreChecked() throws Exception {
        ActivityController<PwdFindPhoneActivity> controller = AccountFlow.open(PwdFindPhoneActivity.class);
        final PwdFindPhoneActivity find = controller.get();

        AccountFlow.click(find, R.id.pwd_find_validate_get);
        assertEquals("手机号不能为空！", AccountFlow.error(find, R.id.pwd_find_phone));
        AccountFlow.type(find, R.id.pwd_find_phone, "13700137000");
        AccountFlow.click(find, R.id.pwd_find_validate_get);
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该手机号尚未注册".equals(AccountFlow.error(find, R.id.pwd_find_phone));
            }
        });
        assertTrue(find.findViewById(R.id.pwd_find_validate_get).isEnabled());
        assertFalse(AccountFlow.codeSent("13700137000"));

        AccountFlow.type(find, R.id.pwd_find_phone, PHONE);
        // a code must have been sent before any typed code is right
        fill(find, "123456", "new888", "new888");
        assertEquals(find.getString(R.string.msg_error_validation_code),
                AccountFlow.error(find, R.id.pwd_find_validate_code));
        getCode(find);
        String code = AccountFlow.smsCode(PHONE);
        fill(find, "", "new888", "new888");
        assertEquals(find.getString(R.string.msg_empty_validation_code),
                AccountFlow.error(find, R.id.pwd_find_validate_code));
        fill(find, code, "", "");
        assertEquals("新密码不能为空！", AccountFlow.error(find, R.id.pwd_find_password));
        fill(find, code, "new888", "new889");
        assertEquals("两次输入的密码不一致！", AccountFlow.error(find, R.id.pwd_find_password_confirm));
        AccountFlow.ageCode(find);
        fill(find, code, "new888", "new888");
        assertEquals(find.getString(R.string.msg_error_validation_expired),
                AccountFlow.error(find, R.id.pwd_find_validate_code));

        assertFalse(find.isFinishing());
        assertEquals(MD5Util.string2MD5("123456"), AccountFlow.serverPassword(PHONE));
        controller.destroy();
    }
}
