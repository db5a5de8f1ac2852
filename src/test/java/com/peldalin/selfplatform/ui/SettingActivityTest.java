/*
 * Opens SettingActivity and checks that it shows version 1.0.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import com.peldalin.phr.csszxyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings page shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsTheVersion() {
        SettingActivity setting = Flow.open(SettingActivity.class).get();
        // The settings version field must read exactly 1.0.
        assertEquals("1.0", Flow.text(setting, R.id.setting_version));
    }
}
