/*
 * Groups the row type of the order query reply 1016; the outer class has no members of its own and
 * only serves as a namespace for OrderQueryResult.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Order query (1016); the reply is a list of OrderQueryResult.
 */
public class OrderQueryResults {

    /**
     * One order row: number, business type, pay type, amount, status and order time.
     */
    public static class OrderQueryResult {
        //订单号
        private String OrderNo;

        //业务类型
        private String BusinessType;

        //支付类型
        private String PayType;

        //金额
        private double Amount;

        //订单状态
        private String OrderStatus;

        //下单时间
        private String OrderTime;

        public String getOrderNo() {
            return OrderNo;
        }

        public String getBusinessType() {
            return BusinessType;
        }

        public String getPayType() {
            return PayType;
        }

        /**
         * A primitive double, unlike the text fees elsewhere, so an amount that was never set
         * reads as 0.0 rather than null.
         */
        public double getAmount() {
            return Amount;
        }

        public String getOrderStatus() {
            return OrderStatus;
        }

        public String getOrderTime() {
            return OrderTime;
        }
    }
}
