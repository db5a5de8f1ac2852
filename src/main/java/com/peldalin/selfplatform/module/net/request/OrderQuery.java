/*
 * Query body for orders, holding an order number, ID card number, card number and status. Each
 * field starts null and is sent only as set.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * Order query (1016).
 */
public class OrderQuery extends TBody {
    //订单号
    private String OrderNo;

    //身份证号
    private String IDCardNo;

    //卡号
    private String CardNo;

    //订单状态
    private String OrderStatus;

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public String getIDCardNo() {
        return IDCardNo;
    }

    public void setIDCardNo(String idCardNo) {
        IDCardNo = idCardNo;
    }

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    /**
     * The status is a free-form string, and nothing here restricts it to known order states.
     */
    public void setOrderStatus(String orderStatus) {
        OrderStatus = orderStatus;
    }
}
