/*
 * Robolectric test of ValidateButton's countdown. sendBlockMessage disables the button and shows
 * 60 seconds left. The text counts down as the main looper's clock advances, and at 60 seconds the
 * button is enabled again with its earlier text.
 */
package com.peldalin.selfplatform.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ValidateButtonTest {

    @Test
    public void buttonIsBlockedForSixtySecondsThenEnabledWithItsTextBack() {
        ValidateButton button = new ValidateButton(RuntimeEnvironment.getApplication(), null);
        button.setText("获取验证码");

        button.sendBlockMessage();
        assertFalse(button.isEnabled());
        assertEquals("60秒后重新获取", button.getText().toString());

        // After 59 simulated seconds, 1 second remains and the button stays disabled. The next
        // second ends the block.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(button.isEnabled());
        assertEquals("1秒后重新获取", button.getText().toString());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }
}
