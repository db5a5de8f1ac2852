package com.peldalin.selfplatform.module.net.response;

/**
 * Payment detail line (1911). ItemPrice and ItemQuantity are numeric texts.
 */
public class G1911 {
    //项目名称
    private String ItemName;

    //单位
    private String ItemUnit;

    //单价
    private String ItemPrice;

    //数量
    private String ItemQuantity;

    //金额
    private double TotalFee;

    //执行地点
    private String ItemLocation;

    public String getItemName() {
        return ItemName;
    }

    public String getItemUnit() {
        return ItemUnit;
    }

    public String getItemPrice() {
        return ItemPrice;
    }

    public String getItemQuantity() {
        return ItemQuantity;
    }

    public double getTotalFee() {
        return TotalFee;
    }

    public String getItemLocation() {
        return ItemLocation;
    }
}
