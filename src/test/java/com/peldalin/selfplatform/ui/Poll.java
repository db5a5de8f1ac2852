package com.peldalin.selfplatform.ui;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Test helper: idles the main looper until a screen shows what a network reply brings (15 s at most). */
public final class Poll {

    private Poll() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
