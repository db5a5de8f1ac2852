/*
 * Clears locally stored login data and the patient cached in GlobalSettings at logout, and shows a
 * toast for features not yet available.
 */
package com.peldalin.selfplatform.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.DBController;

/**
 * 注销时清理本地数据；尚未开通功能的提示
 */
public class DemoGenerator {

    /**
     * 清除本地保存的登录信息和缓存的就诊人信息（会话状态由调用方清除）
     */
    public static void logout() {
        // The stored login record is cleared first, then the in-memory patient cache; the login
        // flag, current user and family member are left unchanged.
        DBController.INSTANCE.clearLogin();
        GlobalSettings.INSTANCE.setCurPatientInfo(null);
        GlobalSettings.INSTANCE.setCurPatientId(null);
    }

    /**
     * 提示该功能（如银联、各银行支付）暂未开通
     */
    public static void showUnderConstruction(Context context) {
        // A null context is ignored and no toast is shown.
        if (context != null) {
            Toast.makeText(context, "该功能暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
        }
    }
}
