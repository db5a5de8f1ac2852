/*
 * Collects the identifiers needed to cancel an appointment: card and patient identity, ID card
 * number, partner code, order number and identity, registration source, payment mode and
 * transaction serial number. It adds these to TBody's hospital code and terminal number. Unlike
 * T1214, it has no fees or nested objects, so every field is text. Setters store their argument
 * unchanged and getters return it, so unset fields stay null.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * Cancel an appointment (1512).
 */
public class T1512 extends TBody {
    //卡号
    private String CardNo;

    //卡类型
    private String CardType;

    //病人ID
    private String PatientID;

    //身份证号
    private String IDCardNo;

    //合作方编码
    private String CorpCode;

    //预约单号
    private String OrderNo;

    //预约识别码
    private String OrderIdentity;

    //号源ID
    private String RegSourceID;

    //支付方式
    private String PayMode;

    //交易流水号
    private String TranSerNo;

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

    public String getIDCardNo() {
        return IDCardNo;
    }

    public void setIDCardNo(String idCardNo) {
        IDCardNo = idCardNo;
    }

    public String getCorpCode() {
        return CorpCode;
    }

    public void setCorpCode(String corpCode) {
        CorpCode = corpCode;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public String getOrderIdentity() {
        return OrderIdentity;
    }

    public void setOrderIdentity(String orderIdentity) {
        OrderIdentity = orderIdentity;
    }

    public String getRegSourceID() {
        return RegSourceID;
    }

    public void setRegSourceID(String regSourceID) {
        RegSourceID = regSourceID;
    }

    public String getPayMode() {
        return PayMode;
    }

    public void setPayMode(String payMode) {
        PayMode = payMode;
    }

    public String getTranSerNo() {
        return TranSerNo;
    }

    public void setTranSerNo(String tranSerNo) {
        TranSerNo = tranSerNo;
    }
}
