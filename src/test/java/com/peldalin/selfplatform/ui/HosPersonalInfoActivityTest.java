package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Editing the account holder's personal data, as opened from the personal centre; its input checks. */
@RunWith(RobolectricTestRunner.class)
public class HosPersonalInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        StartFlow.freshStart();
        AccountFlow.login("13800138000", "123456");
    }

    private static JsonObject serverMember(String ehrId) {
        for (JsonElement m : GatewayServer.snapshot().getAsJsonArray("Members")) {
            if (ehrId.equals(m.getAsJsonObject().get("EhrID").getAsString())) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void savesOnTheServerAndUpdatesTheCurrentMemberInPlace() throws Exception {
        T_Phr_BaseInfo current = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        final ActivityController<HosPersonalInfoActivity> controller = AccountFlow.open(HosPersonalInfoActivity.class);
        HosPersonalInfoActivity info = controller.get();
        assertEquals("张三", ((TextView) info.findViewById(R.id.hos_personal_info_real_name)).getText().toString());
        assertEquals("1985年03月12日", ((TextView) info.findViewById(R.id.hos_personal_info_birth)).getText().toString());

        AccountFlow.type(info, R.id.hos_personal_info_real_name, "张珊");
        AccountFlow.type(info, R.id.hos_personal_info_id_card, "11010519491231002X");
        // a valid ID card fills in sex and birthday
        assertTrue(((RadioButton) info.findViewById(R.id.hos_personal_info_female)).isChecked());
        assertEquals("1949年12月31日", ((TextView) info.findViewById(R.id.hos_personal_info_birth)).getText().toString());
        AccountFlow.click(info, R.id.hos_personal_info_save);
        StartFlow.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(info).getResultCode());
        controller.destroy();

        // the very object callers hold (HosCardOperationActivity re-reads its name)
        assertSame(current, GlobalSettings.INSTANCE.getCurrentFamilyAccount());
        assertEquals("张珊", current.getName());
        assertEquals(Integer.valueOf(2), current.getSex());
        assertEquals("11010519491231002X", current.getIDCard());
        assertEquals("1949年12月31日", CommonUtils.phareDateFormat("yyyy年MM月dd日", current.getBirthDay()));
        assertEquals("张珊", DBController.INSTANCE.getFamilyAccount().getName());
        JsonObject m = serverMember("EHR0001");
        assertEquals("张珊", m.get("Name").getAsString());
        assertEquals("11010519491231002X", m.get("IDCard").getAsString());
        assertEquals(2, m.get("Sex").getAsInt());
    }

    @Test
    public void emptyNameAndInvalidIdCardAreRefused() {
        ActivityController<HosPersonalInfoActivity> controller = AccountFlow.open(HosPersonalInfoActivity.class);
        HosPersonalInfoActivity info = controller.get();

        AccountFlow.type(info, R.id.hos_personal_info_real_name, " ");
        AccountFlow.click(info, R.id.hos_personal_info_save);
        assertEquals(info.getString(R.string.msg_empty_name), AccountFlow.error(info, R.id.hos_personal_info_real_name));

        AccountFlow.type(info, R.id.hos_personal_info_real_name, "张珊");
        AccountFlow.type(info, R.id.hos_personal_info_id_card, "110105194912310021");
        AccountFlow.click(info, R.id.hos_personal_info_save);
        assertEquals(info.getString(R.string.msg_error_id_card),
                AccountFlow.error(info, R.id.hos_personal_info_id_card));

        assertFalse(info.isFinishing());
        assertEquals("张三", GlobalSettings.INSTANCE.getCurrentFamilyAccount().getName());
        assertEquals("张三", serverMember("EHR0001").get("Name").getAsString());
        controller.destroy();
    }
}
