package com.peldalin.selfplatform.module.net.response;

import java.util.List;

/**
 * In-patient fees of a day (2210): a single object holding a list under "Items"; fees are numeric texts.
 */
public class G2210 {
    //科室名称
    private String DepName;

    //总金额
    private String TotalFee;

    //费用明细
    private List<GItem> Items;

    public String getDepName() {
        return DepName;
    }

    public String getTotalFee() {
        return TotalFee;
    }

    public List<GItem> getItems() {
        return Items;
    }

    public static class GItem {
        //项目名称
        private String ItemName;

        //规格
        private String Standard;

        //单位
        private String Units;

        //单价
        private String Price;

        //数量
        private String Number;

        //金额
        private String ItemFee;

        public String getItemName() {
            return ItemName;
        }

        public String getStandard() {
            return Standard;
        }

        public String getUnits() {
            return Units;
        }

        public String getPrice() {
            return Price;
        }

        public String getNumber() {
            return Number;
        }

        public String getItemFee() {
            return ItemFee;
        }
    }
}
