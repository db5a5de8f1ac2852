/*
 * 替身（stand-in）：这里没有真正的支付宝（旧的 ExternalPartner 支付入口）。本界面不联系任何支付服务，
 * 只显示订单，并总是回答“未支付”。它没有任何办法把订单置为已支付：没有按钮、应用设置、日期或启动参数能做到；
 * 只有测试自己调用网关替身的 GatewayServer.payOrder(订单号) 才会把订单置为已支付。
 */
package com.peldalin.selfplatform.module.pay.zhifubao;

/**
 * 旧界面（RegisterConfirmActivity、MobileSettleActivity）的支付宝支付入口（替身），与 AliPayActivity 相同
 */
public class ExternalPartner extends AliPayActivity {
}
