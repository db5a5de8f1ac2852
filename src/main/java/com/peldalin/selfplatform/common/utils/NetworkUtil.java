/*
 * Reports whether the device's active network is connected, as seen through ConnectivityManager.
 */
package com.peldalin.selfplatform.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    /**
     * 当前是否有可用的网络连接（同步请求前检查）
     */
    public static boolean isServiceAvaliable(Context context) {
        if (context == null) {
            return false;
        }
        // Looked up through the application context, and a missing service is treated as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is still connecting counts as unavailable.
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // 缺少 ACCESS_NETWORK_STATE 权限时无法判断，交给请求本身去失败
            return true;
        }
    }
}
