/*
 * Holds one recipe line: item name, quantity, unit, unit price and fee, all as text. It is
 * Serializable so that it can travel inside a RecipeList.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * Recipe line.
 */
public class RecipeDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    //项目名称
    private String ItemName;

    //数量
    private String Quantity;

    //单位
    private String Unit;

    //单价
    private String UnitPrice;

    //金额
    private String Fee;

    public String getItemName() {
        return ItemName;
    }

    public String getQuantity() {
        return Quantity;
    }

    public String getUnit() {
        return Unit;
    }

    public String getUnitPrice() {
        return UnitPrice;
    }

    /**
     * Fee text as received; it is not computed here from quantity and unit price.
     */
    public String getFee() {
        return Fee;
    }
}
