/*
 * Robolectric tests of the launch path. SplashActivity is built and must start HomeActivity and
 * finish itself, and then HomeActivity is built from that same intent. The anonymous test checks
 * three things: the hospital parameters held in GlobalSettings equal the gateway stub's
 * HospitalParams, the home grid shows the expected tile titles, and the action bar shows the
 * expected titles. The saved-login test first writes a user and a family member through
 * DBController. It then checks that the login is restored and that every tile opens a declared
 * screen other than LoginActivity.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Map;

/** Start: the launcher loads the hospital parameters, restores a saved login and opens the home grid. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Called before every test. The saved-login test writes its user and member after this
        // call and before the launch.
        Flow.freshStart();
    }

    /**
     * Shared launch path. The intent that SplashActivity starts must target HomeActivity, and the
     * splash must have called finish(). That same intent, with any extras it carries, then builds
     * the home screen that is returned.
     */
    private HomeActivity start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Flow.nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void startShowsTheServersTilesToAnAnonymousUser() throws Exception {
        HomeActivity home = start();

        // every parameter of the server, then one tile per function of its MobileFunctionList (and the personal centre)
        JsonObject serverParams = GatewayServer.snapshot().getAsJsonObject("HospitalParams");
        // Sizes are compared first, so a parameter held by the app but absent on the server fails
        // here. The loop then checks each server value, read as a string, under its key.
        assertEquals(serverParams.size(), GlobalSettings.INSTANCE.getHospitalParams().size());
        for (Map.Entry<String, JsonElement> p : serverParams.entrySet()) {
            assertEquals(p.getValue().getAsString(), GlobalSettings.INSTANCE.getHospitalParams().get(p.getKey()));
        }
        GridView grid = (GridView) home.findViewById(R.id.home_layout);
        assertEquals("挂号,处方缴费,手机充值,排队取号,检查导航,挂号记录,缴费记录,费用查询,线上缴费,住院费用,报告查询,检查报告,"
                + "药价查询,健康宣教,健康百科,地图导航,智能导诊,医院介绍,科室医生,,", Flow.titles(grid));
        assertEquals("青禾市中西医结合医院", home.getSupportActionBar().getTitle().toString());
        // "未登录" (not logged in) is the subtitle expected when no user is restored.
        assertEquals("未登录", home.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void startRestoresTheSavedLogin() throws Exception {
        // A user with a mobile number and one family member are saved before launch. start() must
        // read them back, so the phone number and the member's name asserted below come from these
        // two records.
        T_UserInfo user = new T_UserInfo(1001L);
        user.setUserName("张三");
        user.setMobilePhone("13800138000");
        T_Phr_BaseInfo member = new T_Phr_BaseInfo("EHR0001");
        member.setName("张三");
        DBController.INSTANCE.saveUser(user);
        DBController.INSTANCE.saveFamilyAccount(member);

        HomeActivity home = start();

        assertTrue(GlobalSettings.INSTANCE.isIsLogined());
        assertEquals("13800138000", GlobalSettings.INSTANCE.getCurrentUser().getMobilePhone());
        // With a login restored, the subtitle names the current patient member instead of the
        // not-logged-in text.
        assertEquals("当前就诊人：张三", home.getSupportActionBar().getSubtitle().toString());

        // logged in, every tile opens its screen (a declared activity), no login asked
        GridView grid = (GridView) home.findViewById(R.id.home_layout);
        for (String title : Flow.titles(grid).split(",")) {
            // Titles left empty in the comma-joined list have no text to tap by, so they are
            // skipped.
            if (title.isEmpty()) continue;
            Flow.tapTile(grid, title);
            // getNextStartedActivity takes each intent off the shadow's queue, so every tap is
            // checked against the intent it started itself.
            Intent screen = Shadows.shadowOf(home).getNextStartedActivity();
            // resolveActivity returns null when no activity declared in the manifest matches the
            // intent. The title is passed as the message, so a failure names its tile.
            assertNotNull(title, home.getPackageManager().resolveActivity(screen, 0));
            assertNotEquals(title, LoginActivity.class.getName(), screen.getComponent().getClassName());
        }
    }
}
