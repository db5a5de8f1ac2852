package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.widget.EditText;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.stubs.gateway.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Callable;

/** Shared steps of the account tests: the login screen, typing, the SMS code the gateway sent, an aged code. */
final class AccountFlow {

    private AccountFlow() {
    }

    /** The login screen as LoginActivity's callers open it (plain intent). Destroy it at the end (EventBus). */
    static ActivityController<LoginActivity> openLogin() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
    }

    /** Logs in through the login screen and waits until it closes; the screen is destroyed afterwards. */
    static void login(String phone, String password) throws Exception {
        final ActivityController<LoginActivity> controller = openLogin();
        type(controller.get(), R.id.login_et_user, phone);
        type(controller.get(), R.id.login_et_password, password);
        click(controller.get(), R.id.login_btn_login);
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
        controller.destroy();
        if (!GlobalSettings.INSTANCE.isIsLogined()) throw new AssertionError("login failed");
    }

    /** A screen opened with the plain intent its caller sends (openActivity). */
    static <T extends android.app.Activity> ActivityController<T> open(Class<T> clazz) {
        return Robolectric.buildActivity(clazz, new Intent(RuntimeEnvironment.getApplication(), clazz)).setup();
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String error(android.app.Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /** The code the gateway "sent" by SMS to this phone (what the user reads on the phone). */
    static String smsCode(String phone) {
        return GatewayServer.snapshot().getAsJsonObject("SmsCodes").getAsJsonObject(phone).get("AuthCode")
                .getAsString();
    }

    static boolean codeSent(String phone) {
        return GatewayServer.snapshot().getAsJsonObject("SmsCodes").has(phone);
    }

    /** Stored MD5 password of the gateway's user with this phone. */
    static String serverPassword(String phone) {
        for (com.google.gson.JsonElement u : GatewayServer.snapshot().getAsJsonArray("Users")) {
            if (phone.equals(u.getAsJsonObject().get("MobilePhone").getAsString())) {
                return u.getAsJsonObject().get("UserPwd").getAsString();
            }
        }
        return null;
    }

    /** Makes the screen's sent code 11 minutes old (its ValidateCodeService gives codes 10 minutes). */
    static void ageCode(android.app.Activity activity) throws Exception {
        Field f = activity.getClass().getDeclaredField("mCodeService");
        f.setAccessible(true);
        ValidateCodeService service = (ValidateCodeService) f.get(activity);
        Field start = ValidateCodeService.class.getDeclaredField("mStartDate");
        start.setAccessible(true);
        start.set(service, new Date(System.currentTimeMillis() - 11 * 60 * 1000L));
    }
}
