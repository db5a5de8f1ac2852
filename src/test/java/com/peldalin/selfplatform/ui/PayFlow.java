package com.peldalin.selfplatform.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.TestGateway;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.T1014;
import com.peldalin.stubs.gateway.GatewayServer;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the payment tests: the seed user logged in with the hospital's parameters, screens, waiting, server rows. */
final class PayFlow {

    private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

    private PayFlow() {
    }

    /** Gateway back at its seed, hospital parameters from 1014, the seed user logged in (5110) with this member current (5113). */
    static void login(String memberName) throws Exception {
        TestGateway.start();
        TRequest<T1014> params = new TRequest<T1014>();
        TRequest.commonHeader(params, 1014, false);
        params.setBody(new T1014());
        JSONArray items = WebUtil.httpExecute(params, true).getJSONArray("Item");
        GlobalSettings.INSTANCE.getHospitalParams().clear();
        for (int i = 0; i < items.length(); i++) {
            GlobalSettings.INSTANCE.getHospitalParams().put(items.getJSONObject(i).getString("ParameterCode"),
                    items.getJSONObject(i).optString("ParameterValue", ""));
        }
        final G5110[] login = new G5110[1];
        ApiCodeTemplate.loginAsync(null, "PayFlow", "13800138000", "123456", new RequestCallback<G5110>() {
            @Override
            public void onRequestSuccess(G5110 response) {
                login[0] = response;
            }

            @Override
            public void onRequestError(RequestError error) {
                throw new AssertionError("login failed: " + error.getException());
            }
        });
        waitUntil(() -> login[0] != null);
        T_UserInfo user = login[0].getUserInfo();
        user.setUserPwd(MD5Util.string2MD5("123456"));
        GlobalSettings.INSTANCE.setIsLogined(true);
        GlobalSettings.INSTANCE.setCurrentUser(user);
        final List<T_Phr_BaseInfo> members = new ArrayList<T_Phr_BaseInfo>();
        ApiCodeTemplate.loadFamilyMembersAsync(null, "PayFlow", null, new RequestCallback<List<T_Phr_BaseInfo>>() {
            @Override
            public void onRequestSuccess(List<T_Phr_BaseInfo> result) {
                members.addAll(result);
            }

            @Override
            public void onRequestError(RequestError error) {
                throw new AssertionError("5113 failed: " + error.getException());
            }
        });
        waitUntil(() -> !members.isEmpty());
        for (T_Phr_BaseInfo m : members) {
            if (memberName.equals(m.getName())) {
                GlobalSettings.INSTANCE.setCurrentFamilyAccount(m);
                return;
            }
        }
        throw new AssertionError("no member " + memberName);
    }

    /** Creates, starts and resumes the screen with the caller's intent; destroyAll() ends it after the test. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    static void destroyAll() {
        for (ActivityController<?> c : STARTED) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                c.destroy();
            }
        }
        STARTED.clear();
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The next activity the given one starts (waiting for it). */
    static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out (so its adapter draws its rows) and returns the row holding a TextView with exactly this text. */
    static View row(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The rows of a server table whose field equals the value. */
    static List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : GatewayServer.snapshot().getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value.equals(o.get(field).getAsString())) found.add(o);
        }
        return found;
    }

    static JsonObject one(String table, String field, String value) {
        List<JsonObject> found = rows(table, field, value);
        if (found.size() != 1) throw new AssertionError(found.size() + " rows in " + table + " with " + field + "=" + value);
        return found.get(0);
    }
}
