package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings page shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsTheVersion() {
        SettingActivity setting = AccountFlow.open(SettingActivity.class).get();
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.setting_version)).getText().toString());
    }
}
