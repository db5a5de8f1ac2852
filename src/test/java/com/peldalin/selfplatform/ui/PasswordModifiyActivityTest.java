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

import java.util.concurrent.Callable;

/** Changing the password from the personal centre; its input checks and a wrong old password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordModifiyActivityTest {

    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        StartFlow.freshStart();
        AccountFlow.login(PHONE, "123456");
    }

    private static void fill(PasswordModifiyActivity modify, String old, String password, String confirm) {
        AccountFlow.type(modify, R.id.password_modify_old, old);
        AccountFlow.type(modify, R.id.password_modify_new, password);
        AccountFlow.type(modify, R.id.password_modify_confirm, confirm);
        AccountFlow.click(modify, R.id.password_modify_save);
    }

    @Test
    public void changesThePasswordOnTheServerAndInTheStoredUser() throws Exception {
        final ActivityController<PasswordModifiyActivity> controller = AccountFlow.open(PasswordModifiyActivity.class);
        fill(controller.get(), "123456", "654321", "654321");
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
        controller.destroy();

        String md5 = MD5Util.string2MD5("654321");
        assertEquals(md5, AccountFlow.serverPassword(PHONE));
        assertEquals(md5, DBController.INSTANCE.getUser().getUserPwd());
        assertEquals(md5, GlobalSettings.INSTANCE.getCurrentUser().getUserPwd());
        AccountFlow.login(PHONE, "654321");
    }

    @Test
    public void emptyFieldsMismatchAndWrongOldPasswordAreRefused() throws Exception {
        ActivityController<PasswordModifiyActivity> controller = AccountFlow.open(PasswordModifiyActivity.class);
        final PasswordModifiyActivity modify = controller.get();

        fill(modify, "", "654321", "654321");
        assertEquals("原密码不能为空！", AccountFlow.error(modify, R.id.password_modify_old));
        fill(modify, "123456", "", "");
        assertEquals("新密码不能为空！", AccountFlow.error(modify, R.id.password_modify_new));
        fill(modify, "123456", "654321", "654320");
        assertEquals("两次输入的密码不一致！", AccountFlow.error(modify, R.id.password_modify_confirm));

        fill(modify, "111111", "654321", "654321");
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(modify.isFinishing());
        assertEquals(MD5Util.string2MD5("123456"), AccountFlow.serverPassword(PHONE));
        assertEquals(MD5Util.string2MD5("123456"), DBController.INSTANCE.getUser().getUserPwd());
        controller.destroy();
    }
}
