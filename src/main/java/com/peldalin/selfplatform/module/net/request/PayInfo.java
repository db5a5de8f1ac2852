/*
 * One payment's bank and POS transaction details, meant to be nested inside other request bodies.
 * Unlike OrderInfo and OrderQuery it does not extend TBody.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * Payment details inside T1214, T1414 and T1710.
 */
public class PayInfo {
    //授权号
    private String AuthorizeNo;

    //银行批次号
    private String BankPNo;

    //POS编号
    private String POSID;

    //POS流水号
    private String POSSerNo;

    //收据号
    private String ReceiptNo;

    //交易账号
    private String TranAccount;

    //交易金额
    private double TranAmt;

    //交易日期 yyyyMMdd
    private String TranDate;

    //交易时间 HHmmss
    private String TranTime;

    //交易流水号
    private String TranSerNo;

    public String getAuthorizeNo() {
        return AuthorizeNo;
    }

    public void setAuthorizeNo(String authorizeNo) {
        AuthorizeNo = authorizeNo;
    }

    public String getBankPNo() {
        return BankPNo;
    }

    public void setBankPNo(String bankPNo) {
        BankPNo = bankPNo;
    }

    public String getPOSID() {
        return POSID;
    }

    public void setPOSID(String posid) {
        POSID = posid;
    }

    public String getPOSSerNo() {
        return POSSerNo;
    }

    public void setPOSSerNo(String posSerNo) {
        POSSerNo = posSerNo;
    }

    public String getReceiptNo() {
        return ReceiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        ReceiptNo = receiptNo;
    }

    public String getTranAccount() {
        return TranAccount;
    }

    public void setTranAccount(String tranAccount) {
        TranAccount = tranAccount;
    }

    public double getTranAmt() {
        return TranAmt;
    }

    /**
     * Kept as a double without rounding, so the caller decides the precision of the amount sent.
     */
    public void setTranAmt(double tranAmt) {
        TranAmt = tranAmt;
    }

    public String getTranDate() {
        return TranDate;
    }

    /**
     * Stored exactly as given, and the yyyyMMdd layout is not checked. The caller must pass eight
     * digits, e.g. "20240131" style.
     */
    public void setTranDate(String tranDate) {
        TranDate = tranDate;
    }

    public String getTranTime() {
        return TranTime;
    }

    /**
     * Also unchecked. A 9:30:05 transaction must be passed as "093005", with the leading zero
     * kept.
     */
    public void setTranTime(String tranTime) {
        TranTime = tranTime;
    }

    public String getTranSerNo() {
        return TranSerNo;
    }

    /**
     * The serial number is kept as a string so leading zeros survive.
     */
    public void setTranSerNo(String tranSerNo) {
        TranSerNo = tranSerNo;
    }
}
