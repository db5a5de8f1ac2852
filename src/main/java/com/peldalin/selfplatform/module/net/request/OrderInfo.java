/*
 * Request body for creating a payment order: payment and business type, amount, payer identity and
 * card. The business request itself travels as a string in BusinessRequestData, not as a nested
 * object, so it must be turned into text before it is set. Every property is a plain field with a
 * getter and setter and no validation.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * Create a payment order (1015); BusinessRequestData holds the embedded business request.
 */
public class OrderInfo extends TBody {
    //支付类型
    private String PayType;

    //业务类型
    private String BusinessType;

    //金额
    private double Amount;

    //账号
    private String Account;

    //姓名
    private String UserName;

    //身份证号
    private String IDCardNo;

    //手机号
    private String PhoneNo;

    //卡号
    private String CardNo;

    //卡类型
    private String CardType;

    //业务请求数据
    private String BusinessRequestData;

    public String getPayType() {
        return PayType;
    }

    /**
     * Any string, including null, is stored. No check against known pay types is made here.
     */
    public void setPayType(String payType) {
        PayType = payType;
    }

    public String getBusinessType() {
        return BusinessType;
    }

    public void setBusinessType(String businessType) {
        BusinessType = businessType;
    }

    public double getAmount() {
        return Amount;
    }

    /**
     * Stored as a double with no rounding, sign or range check, so zero and negative amounts are
     * accepted.
     */
    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getIDCardNo() {
        return IDCardNo;
    }

    /**
     * No format or checksum check is done on the ID card number.
     */
    public void setIDCardNo(String idCardNo) {
        IDCardNo = idCardNo;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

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

    public String getBusinessRequestData() {
        return BusinessRequestData;
    }

    /**
     * Expects the embedded request as already-serialized text. Nothing in this class encodes or
     * escapes it.
     */
    public void setBusinessRequestData(String businessRequestData) {
        BusinessRequestData = businessRequestData;
    }
}
