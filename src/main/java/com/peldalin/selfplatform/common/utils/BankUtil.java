/*
 * Maps a payment-mode code to its Chinese display label by comparing strings after trimming.
 */
package com.peldalin.selfplatform.common.utils;

/**
 * 支付方式编码与显示文字
 */
public class BankUtil {

    /**
     * @param payModeCode 支付方式编码（医院参数 PayType 等中的编码）
     * @return 显示文字；空编码返回空串
     */
    public static String getPayMode(String payModeCode) {
        if (payModeCode == null) {
            return "";
        }
        // Trimmed first, so " 6 " maps the same as "6".
        String code = payModeCode.trim();
        if ("0".equals(code)) {
            return "到院支付";
        } else if ("1".equals(code)) {
            return "诊疗卡支付";
        } else if ("6".equals(code)) {
            return "微信支付";
        } else if ("7".equals(code)) {
            return "支付宝支付";
        } else if ("9".equals(code)) {
            return "银联支付";
        } else if ("10".equals(code)) {
            return "中国银行";
        } else if ("12".equals(code)) {
            return "工商银行";
        } else if ("13".equals(code)) {
            return "交通银行";
        } else if ("14".equals(code)) {
            return "建设银行";
        } else if (code.length() == 0) {
            return "";
        }
        return "其他支付方式";
    }
}
