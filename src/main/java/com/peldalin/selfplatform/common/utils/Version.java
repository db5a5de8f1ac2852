/*
 * Compares the device's SDK_INT with two fixed API levels so callers can branch on platform
 * features; the answers cannot change during a run.
 */
package com.peldalin.selfplatform.common.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class Version {

    /** Android 4.0.3 (API 15) 及以上 */
    public static boolean isGeICE_CREAM_SANDWICH_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /** Android 4.1 (API 16) 及以上 */
    public static boolean isGeJELLY_BEAN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
