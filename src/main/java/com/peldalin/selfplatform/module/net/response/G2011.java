/*
 * Holds one price item from reply 2011: ID, name, specification, unit, unit price and self-pay
 * ratio, all kept as text and readable only through getters.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Price item (2011).
 */
public class G2011 {
    //项目ID
    private String ItemID;

    //项目名称
    private String ItemName;

    //规格
    private String Specs;

    //单位
    private String Unit;

    //单价
    private String UnitPrice;

    //自付比例
    private String SelfPercent;

    public String getItemID() {
        return ItemID;
    }

    public String getItemName() {
        return ItemName;
    }

    public String getSpecs() {
        return Specs;
    }

    public String getUnit() {
        return Unit;
    }

    public String getUnitPrice() {
        return UnitPrice;
    }

    /**
     * Returned as text and never parsed here, so a caller that needs a number must convert it.
     */
    public String getSelfPercent() {
        return SelfPercent;
    }
}
