/*
 * 替身（stand-in）：这里没有真正的微信支付。本界面不联系任何支付服务，只显示订单（含预支付号），并总是回答“未支付”。
 * 它没有任何办法把订单置为已支付：没有按钮、应用设置、日期或启动参数能做到；
 * 只有测试自己调用网关替身的 GatewayServer.payOrder(订单号) 才会把订单置为已支付。
 */
package com.peldalin.selfplatform.module.pay.wechat;

import android.os.Bundle;

import com.peldalin.selfplatform.module.pay.zhifubao.AliPayActivity;

import java.util.List;

/**
 * 微信支付（替身）：与支付宝替身 AliPayActivity 相同的界面，订单号后加预支付号，支付结果为“未支付”
 */
public class WXPayActivity extends AliPayActivity {

    /**
     * Inserts the prepay ID as the second line, right after the order number; the base list always
     * begins with the order line and is a mutable ArrayList, so index 1 is valid.
     */
    @Override
    protected List<String> orderLines(Bundle bundle) {
        List<String> lines = super.orderLines(bundle);
        // A missing PrepayId shows as the text "null".
        lines.add(1, "预支付号：" + bundle.getString("PrepayId"));
        return lines;
    }

    /**
     * Used only in the note saying that the order stays unpaid.
     */
    @Override
    protected String payName() {
        return "微信支付";
    }
}
