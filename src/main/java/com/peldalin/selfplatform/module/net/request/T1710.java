/*
 * Carries the fields of a card recharge: card and patient identity, payment mode, security number,
 * a terminal-side transaction serial number and a nested payment object. It builds on TBody's
 * hospital code and terminal number. Each property is a plain setter/getter pair with nothing
 * validated or defaulted, so unset fields stay null.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * Prepay recharge of the card (1710).
 */
public class T1710 extends TBody {
    //卡号
    private String CardNo;

    //卡类型
    private String CardType;

    //病人ID
    private String PatientID;

    //支付方式
    private String PayMode;

    //安全码
    private String SecurityNo;

    //终端交易流水号
    private String TerTranSerNo;

    //支付信息
    private PayInfo PayInfo;

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public String getPatientID() {
        return PatientID;
    }

    public void setPatientID(String patientID) {
        PatientID = patientID;
    }

    public String getPayMode() {
        return PayMode;
    }

    public void setPayMode(String payMode) {
        PayMode = payMode;
    }

    public String getSecurityNo() {
        return SecurityNo;
    }

    public void setSecurityNo(String securityNo) {
        SecurityNo = securityNo;
    }

    public String getTerTranSerNo() {
        return TerTranSerNo;
    }

    public void setTerTranSerNo(String terTranSerNo) {
        TerTranSerNo = terTranSerNo;
    }

    public PayInfo getPayInfo() {
        return PayInfo;
    }

    /**
     * As in T1214, the payment object is kept by reference rather than copied, so the caller's
     * instance and this field are the same object.
     */
    public void setPayInfo(PayInfo payInfo) {
        PayInfo = payInfo;
    }
}
