/*
 * Carries what is being paid for, as subject, body text and price, between screens. It is
 * Serializable, so AliPayActivity can read it from a Bundle under "Product".
 */
package com.peldalin.selfplatform.module.pay.zhifubao;

import java.io.Serializable;

/**
 * 支付的商品：名称（如"缴费"、"预交金充值"）、简介（医院名称）和价格（元）
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subject;
    private String body;
    /**
     * The price is text in yuan, shown unchanged and never parsed here.
     */
    private String price;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
