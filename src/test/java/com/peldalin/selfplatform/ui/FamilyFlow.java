package com.peldalin.selfplatform.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;
import com.peldalin.stubs.gateway.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the family and card tests: the seed user logged in through 5110, members from 5113, list rows, server tables. */
final class FamilyFlow {

    private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

    private FamilyFlow() {
    }

    /** Creates, starts and resumes the screen with the caller's intent; destroyAll() ends it after the test. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /** Destroys the screens a test started, so none stays registered on EventBus for the next test. */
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

    /** Fresh gateway, the seed user logged in as LoginActivity does, the hospital's SMS switch for card binding. */
    static void login(boolean smsForBinding) throws Exception {
        StartFlow.freshStart();
        final G5110[] reply = new G5110[1];
        ApiCodeTemplate.loginAsync(null, "FamilyFlow", "13800138000", "123456", new RequestCallback<G5110>() {
            @Override
            public void onRequestSuccess(G5110 response) {
                reply[0] = response;
            }

            @Override
            public void onRequestError(RequestError error) {
                throw new AssertionError("login failed: " + error.getException());
            }
        });
        StartFlow.waitUntil(() -> reply[0] != null);
        T_UserInfo user = reply[0].getUserInfo();
        user.setUserPwd(MD5Util.string2MD5("123456"));
        GlobalSettings.INSTANCE.setIsLogined(true);
        GlobalSettings.INSTANCE.setCurrentUser(user);
        GlobalSettings.INSTANCE.setCurrentFamilyAccount(reply[0].getBaseInfo());
        GlobalSettings.INSTANCE.getHospitalParams().put("HasFamilyManagement", "1");
        GlobalSettings.INSTANCE.getHospitalParams().put("IsCardBindNeedMobileValidateEnabled", smsForBinding ? "1" : "0");
    }

    /** The user's member with this name, as 5113 returns it. */
    static T_Phr_BaseInfo member(final String name) throws Exception {
        final List<T_Phr_BaseInfo> members = new ArrayList<T_Phr_BaseInfo>();
        final boolean[] done = new boolean[1];
        ApiCodeTemplate.loadFamilyMembersAsync(null, "FamilyFlow", null, new RequestCallback<List<T_Phr_BaseInfo>>() {
            @Override
            public void onRequestSuccess(List<T_Phr_BaseInfo> result) {
                members.addAll(result);
                done[0] = true;
            }

            @Override
            public void onRequestError(RequestError error) {
                throw new AssertionError("5113 failed: " + error.getException());
            }
        });
        StartFlow.waitUntil(() -> done[0]);
        for (T_Phr_BaseInfo m : members) {
            if (name.equals(m.getName())) return m;
        }
        throw new AssertionError("no member " + name);
    }

    /** The list row holding a TextView with exactly this text (the list is laid out first). */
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
        JsonArray a = GatewayServer.snapshot().getAsJsonArray(table);
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value.equals(o.get(field).getAsString())) found.add(o);
        }
        return found;
    }
}
