package com.peldalin.selfplatform.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;
import com.peldalin.selfplatform.module.net.response.G1214;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.stubs.gateway.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared test steps against the gateway stand-in (stubs/java, GatewayServer, back at its seed stubs/gateway/seed.json):
 * a fresh start, the seed user logged in, waiting for replies, driving screens, reading the server's tables.
 */
public final class Flow {

    private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

    private Flow() {
    }

    /** The gateway listening on the app's gwi_url, back at its seed; GlobalSettings initialised with the test app. */
    public static Application gateway() {
        Application app = RuntimeEnvironment.getApplication();
        GatewayServer.start(app.getString(R.string.gwi_url));
        GatewayServer.reset();
        GlobalSettings.INSTANCE.init(app);
        return app;
    }

    /** Gateway at its seed, no saved or current login, no hospital parameters loaded, no patient cached. */
    static void freshStart() {
        gateway();
        GlobalSettings.INSTANCE.getHospitalParams().clear();
        GlobalSettings.INSTANCE.setIsLogined(false);
        GlobalSettings.INSTANCE.setCurrentUser(null);
        GlobalSettings.INSTANCE.setCurrentFamilyAccount(null);
        GlobalSettings.INSTANCE.setCurPatientInfo(null);
        DBController.INSTANCE.clearLogin();
    }

    /**
     * Fresh start, the hospital parameters as 1014 gives them, the seed user logged in (5110) as LoginActivity does;
     * the member with this name (5113) made current, or with null the account holder of the login reply.
     */
    static void login(String member) throws Exception {
        freshStart();
        for (Map.Entry<String, JsonElement> e : GatewayServer.snapshot().getAsJsonObject("HospitalParams").entrySet()) {
            GlobalSettings.INSTANCE.getHospitalParams().put(e.getKey(), e.getValue().getAsString());
        }
        G5110 reply = Flow.<G5110>call(cb -> ApiCodeTemplate.loginAsync(null, "Flow", "13800138000", "123456", cb));
        reply.getUserInfo().setUserPwd(MD5Util.string2MD5("123456"));
        GlobalSettings.INSTANCE.setIsLogined(true);
        GlobalSettings.INSTANCE.setCurrentUser(reply.getUserInfo());
        GlobalSettings.INSTANCE.setCurrentFamilyAccount(reply.getBaseInfo());
        if (member != null) switchTo(member);
    }

    /** login(null) with the hospital's SMS switch for card binding on or off. */
    static void familyLogin(boolean smsForBinding) throws Exception {
        login(null);
        GlobalSettings.INSTANCE.getHospitalParams().put("IsCardBindNeedMobileValidateEnabled", smsForBinding ? "1" : "0");
    }

    /** Logs in through the login screen and waits until it closes; the screen is destroyed afterwards. */
    static void loginOnScreen(String phone, String password) throws Exception {
        final ActivityController<LoginActivity> controller = open(LoginActivity.class);
        submit(controller.get(), R.id.login_btn_login, new int[]{R.id.login_et_user, R.id.login_et_password},
                phone, password);
        waitUntil(controller.get()::isFinishing);
        controller.destroy();
        if (!GlobalSettings.INSTANCE.isIsLogined()) throw new AssertionError("login failed");
    }

    interface Call<T> {
        void run(RequestCallback<T> callback) throws Exception;
    }

    /** Runs one request of the app's net layer and waits for its answer (an error fails the test). */
    static <T> T call(Call<T> request) throws Exception {
        final Object[] answer = new Object[2];
        request.run(new RequestCallback<T>() {
            @Override
            public void onRequestSuccess(T response) {
                answer[0] = response;
                answer[1] = Boolean.TRUE;
            }

            @Override
            public void onRequestError(RequestError error) {
                answer[1] = new AssertionError("request failed: " + error.getException());
            }
        });
        waitUntil(() -> answer[1] != null);
        if (answer[1] instanceof AssertionError) throw (AssertionError) answer[1];
        @SuppressWarnings("unchecked")
        T t = (T) answer[0];
        return t;
    }

    /** The user's member with this name, as 5113 returns it. */
    static T_Phr_BaseInfo member(String name) throws Exception {
        for (T_Phr_BaseInfo m : Flow.<List<T_Phr_BaseInfo>>call(cb ->
                ApiCodeTemplate.loadFamilyMembersAsync(null, "Flow", null, cb))) {
            if (name.equals(m.getName())) return m;
        }
        throw new AssertionError("no member " + name);
    }

    /** Makes the member with this name (5113) the current one. */
    static T_Phr_BaseInfo switchTo(String name) throws Exception {
        T_Phr_BaseInfo m = member(name);
        GlobalSettings.INSTANCE.setCurrentFamilyAccount(m);
        return m;
    }

    /** Yes on the screen's no-card dialog: the card binding screen opens, for a result. */
    static ShadowActivity.IntentForResult bindNow(Activity screen) throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult bind = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        if (!HosCardOperationActivity.class.getName().equals(bind.intent.getComponent().getClassName())) {
            throw new AssertionError("not the bind screen: " + bind.intent);
        }
        return bind;
    }

    /** Binds the card to the member on the server (5311), as the bind screen does. */
    static void bindCard(T_Phr_BaseInfo member, String cardNo) throws Exception {
        T_Phr_CardBindRec card = new T_Phr_CardBindRec();
        card.setCardNo(cardNo);
        card.setCardType(1);
        Flow.<List<ExT_Phr_CardBindRec>>call(cb -> ApiCodeTemplate.bindCardAsync(null, "Flow", null, member, card, cb));
    }

    /** Registers the member's card for today (1217 sources of the category, 1214 paid by card) with the doctor; returns the RegID. */
    static String registerToday(T_Phr_BaseInfo member, int typeId, String deptId, String doctId) throws Exception {
        ExT_Phr_CardBindRec card = ApiCodeTemplate.getBindedCard(member).get(0);
        G1417 doctor = null;
        for (G1417 d : Flow.<List<G1417>>call(cb -> ApiCodeTemplate.loadRegistDoctorsAsync("Flow", null, typeId, deptId, cb))) {
            if (doctId.equals(d.getDoctID()) && d.getHaveCount() > 0) {
                doctor = d;
                break;
            }
        }
        final G1417 chosen = doctor;
        Flow.<G1214>call(cb -> ApiCodeTemplate.doRegistAsync(null, "Flow", null, card, String.valueOf(typeId), null,
                chosen.getRegSourceID(), chosen, null, null, cb));
        List<JsonObject> regs = rows("Registrations", "PatientID", card.getPatientID());
        return regs.get(regs.size() - 1).get("RegID").getAsString();
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads; 15 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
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

    /** A screen opened with the plain intent its caller sends (openActivity). Destroy it at the end (EventBus). */
    public static <T extends Activity> ActivityController<T> open(Class<T> clazz) {
        return Robolectric.buildActivity(clazz, new Intent(RuntimeEnvironment.getApplication(), clazz)).setup();
    }

    /** Creates, starts and resumes the screen with the caller's intent; destroyAll() ends it after the test. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return track(Robolectric.buildActivity(screen, intent).setup()).get();
    }

    /** Adds the screen to those destroyAll() ends. */
    static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        STARTED.add(controller);
        return controller;
    }

    /** start() with the plain intent its caller sends. */
    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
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

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the texts into the fields, in order, then taps the button. */
    static void submit(Activity activity, int button, int[] fields, String... texts) {
        for (int i = 0; i < fields.length; i++) type(activity, fields[i], texts[i]);
        click(activity, button);
    }

    /** Taps "get code" and waits until the button counts down (the code was sent). */
    static void getCode(final Activity activity, final int button) throws Exception {
        click(activity, button);
        waitUntil(() -> !activity.findViewById(button).isEnabled());
    }

    static String error(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /** Lays the list out (so its adapter draws its rows) and returns the row holding a TextView with exactly this text. */
    static View row(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    /** The TextView with exactly this text in the view or below it, or null. */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The home grid's cell at this position, as its adapter makes it (the grid lays out only the visible rows). */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Titles of the home grid's cells, in order. */
    static String titles(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (i > 0) sb.append(',');
            sb.append(text(cell(grid, i), R.id.homeItemText));
        }
        return sb.toString();
    }

    /** Taps the home tile with this title, as a user does. */
    static void tapTile(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = cell(grid, i);
            if (title.equals(text(cell, R.id.homeItemText))) {
                grid.performItemClick(cell, i, grid.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tile " + title + " in " + titles(grid));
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

    /** The one row of a server table whose field equals the value. */
    static JsonObject one(String table, String field, String value) {
        List<JsonObject> found = rows(table, field, value);
        if (found.size() != 1) throw new AssertionError(found.size() + " rows in " + table + " with " + field + "=" + value);
        return found.get(0);
    }

    /** The code the gateway "sent" by SMS to this phone (what the user reads on the phone), or null. */
    static String smsCode(String phone) {
        JsonObject codes = GatewayServer.snapshot().getAsJsonObject("SmsCodes");
        return codes.has(phone) ? codes.getAsJsonObject(phone).get("AuthCode").getAsString() : null;
    }

    /** Stored MD5 password of the gateway's user with this phone, or null. */
    static String serverPassword(String phone) {
        List<JsonObject> users = rows("Users", "MobilePhone", phone);
        return users.isEmpty() ? null : users.get(0).get("UserPwd").getAsString();
    }

    /** Makes the screen's sent code 11 minutes old (its ValidateCodeService gives codes 10 minutes). */
    static void ageCode(Activity activity) throws Exception {
        Field f = activity.getClass().getDeclaredField("mCodeService");
        f.setAccessible(true);
        Field start = ValidateCodeService.class.getDeclaredField("mStartDate");
        start.setAccessible(true);
        start.set(f.get(activity), new Date(System.currentTimeMillis() - 11 * 60 * 1000L));
    }
}
