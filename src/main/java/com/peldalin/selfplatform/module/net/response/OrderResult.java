package com.peldalin.selfplatform.module.net.response;

/**
 * Created payment order (1015). PrepayId is for WeChat.
 */
public class OrderResult {
    //订单号
    private String OrderNo;

    //预支付ID
    private String PrepayId;

    public String getOrderNo() {
        return OrderNo;
    }

    public String getPrepayId() {
        return PrepayId;
    }
}
