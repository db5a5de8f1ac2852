/*
 * Routes a payment request to a screen chosen by a pay-type code, using one shared instance
 * created when the class loads. Code "7" opens AliPayActivity, "6" opens WXPayActivity and "14"
 * opens WebActivity, each receiving the caller's bundle unchanged. Any other code shows the
 * under-construction notice instead.
 */
package com.peldalin.selfplatform.module.pay.common;

import android.os.Bundle;

import com.peldalin.selfplatform.common.utils.DemoGenerator;
import com.peldalin.selfplatform.module.pay.wechat.WXPayActivity;
import com.peldalin.selfplatform.module.pay.zhifubao.AliPayActivity;
import com.peldalin.selfplatform.ui.WebActivity;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.List;

public class PayMode {
    private static PayMode ourInstance = new PayMode();

    public static PayMode getInstance() {
        return ourInstance;
    }

    private PayMode() {
    }

    /**
     * A null payType throws NullPointerException, because a switch on a String dereferences it.
     */
    public void pay(BaseActivity inst, String payType, Bundle bundle) {
        switch (payType) {
            case "7":
                inst.openActivity(AliPayActivity.class, bundle);
                break;
            case "6":
                inst.openActivity(WXPayActivity.class, bundle);
                break;
            case "14":
                inst.openActivity(WebActivity.class, bundle);
                break;
            default:
                DemoGenerator.showUnderConstruction(inst);
                break;
        }
    }

    /**
     * Appends "6" only when the list is non-null and lacks it, so repeated calls never add a
     * duplicate.
     */
    public void addWXPayMode(List<String> payModes) {
        if (payModes != null && !payModes.contains("6")) {
            payModes.add("6");
        }
    }


}
