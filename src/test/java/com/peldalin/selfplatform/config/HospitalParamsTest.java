/*
 * Checks how HospitalParams reads hospital settings: splitting a comma list of function codes,
 * reading a map value with "" for anything missing, reading switches from the shared
 * GlobalSettings map, and mapping function codes to home-screen item positions. The @After hook
 * empties the shared map so that values put by one test do not reach the next.
 */
package com.peldalin.selfplatform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldalin.selfplatform.GlobalSettings;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HospitalParamsTest {

    @After
    public void clearParams() {
        GlobalSettings.INSTANCE.getHospitalParams().clear();
    }

    @Test
    public void fieldsAndValuesAreNeverNull() {
        assertTrue(HospitalParams.getFields(null).isEmpty());
        assertTrue(HospitalParams.getFields("").isEmpty());
        // Spaces around commas are trimmed, and the empty entry between ",," is dropped.
        assertEquals(Arrays.asList("1001", "1002", "1201"), HospitalParams.getFields("1001, 1002,,1201"));

        Map<String, String> params = new HashMap<String, String>();
        params.put("RegDiscountMode", "1");
        assertEquals("1", HospitalParams.getValue(params, "RegDiscountMode"));
        // A missing key and a null map both give "" rather than null.
        assertEquals("", HospitalParams.getValue(params, "NeedLockRegister"));
        assertEquals("", HospitalParams.getValue(null, "NeedLockRegister"));

        assertTrue(HospitalParams.isShow("1002", HospitalParams.getFields("1001,1002")));
        // A null field list shows nothing.
        assertFalse(HospitalParams.isShow("1002", null));
    }

    @Test
    public void switchesReadTheLoadedParameters() {
        Map<String, String> params = GlobalSettings.INSTANCE.getHospitalParams();
        // With the map empty the switches are off, isShowOrderIdentity is 0, and the department
        // depth defaults to 1.
        assertFalse(HospitalParams.canCancelAppointment());
        assertEquals(0, HospitalParams.isShowOrderIdentity());
        assertEquals(1, HospitalParams.getDepthOfDept(params));

        params.put("CanCancelAppointment", "1");
        params.put("IsShowOrderIdentity", "1");
        // An explicit "0" turns this switch off.
        params.put("HasOrderDetailTime", "0");
        params.put("DepthOfDept", "2");
        params.put("HasFamilyManagement", "1");
        assertTrue(HospitalParams.canCancelAppointment());
        assertEquals(1, HospitalParams.isShowOrderIdentity());
        assertFalse(HospitalParams.hasOrderDetailTime());
        assertEquals(2, HospitalParams.getDepthOfDept(params));
        assertTrue(HospitalParams.hasFunction(params, "HasFamilyManagement"));
        // A key that is absent reads as false even while other switches are set.
        assertFalse(HospitalParams.hasSubHospitals(params));
    }

    @Test
    public void functionCodesMapToHomeItems() {
        HospitalParams hparams = new HospitalParams();
        // initHomeParamsMapping returns the number of mapped items. The second argument of
        // isShowHomeItem is the item count, so a position not below it gives -1, as 1205 shows at
        // position 18 with a count of 18.
        assertEquals(19, hparams.initHomeParamsMapping());
        assertEquals(0, hparams.isShowHomeItem("1001", 19));   // appointment
        assertEquals(0, hparams.isShowHomeItem("1002", 19));   // registration
        assertEquals(2, hparams.isShowHomeItem("1201", 19));   // recharge (RegisterConfirmActivity checks 2)
        assertEquals(14, hparams.isShowHomeItem("1701", 19));  // smart triage ("FuctionTop" = "1701")
        assertEquals(18, hparams.isShowHomeItem("1205", 19));  // online payment
        assertEquals(-1, hparams.isShowHomeItem("1205", 18));  // beyond the item count given
        assertEquals(-1, hparams.isShowHomeItem("9999", 19));
        // Unknown and null codes give -1.
        assertEquals(-1, hparams.isShowHomeItem(null, 19));
    }
}
