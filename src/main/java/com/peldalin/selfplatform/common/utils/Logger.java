/*
 * A thin wrapper over android.util.Log that lets debug output through only when the installed
 * package is debuggable, as read through GlobalSettings. Every level passes the message through
 * String.valueOf, so a null message is logged as "null".
 */
package com.peldalin.selfplatform.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.peldalin.selfplatform.GlobalSettings;

/**
 * 日志封装。d() 会输出明文请求/应答，只在可调试（debuggable）的安装包中输出；i/w/e 始终输出。
 */
public class Logger {

    /**
     * A Boolean so that "not yet checked" (null) differs from false.
     */
    private static Boolean sDebuggable;

    private static boolean isDebuggable() {
        if (sDebuggable == null) {
            Context context = GlobalSettings.INSTANCE.getContext();
            // Before GlobalSettings.init the answer is false but not cached, so a later call
            // checks again once a context exists.
            if (context == null) {
                return false;
            }
            // FLAG_DEBUGGABLE reflects android:debuggable in the installed package's manifest.
            sDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return sDebuggable;
    }

    public static void d(String tag, String msg) {
        if (isDebuggable()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
