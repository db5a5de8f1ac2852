/*
 * Bundles the identity of the person behind a booking, namely partner code, customer order number,
 * ID card number, mobile and name, so that T1414 can carry it as one nested field. It does not
 * extend TBody, so it has no hospital code or terminal number of its own. All five fields are text
 * with plain getters and setters.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * Customer of a third-party payment inside T1414; not the account entity T_UserInfo.
 */
public class UserInfo {
    //合作方编码
    private String CorpCode;

    //客户订单号
    private String CusOrderNum;

    //身份证号
    private String IDCardNo;

    //手机号
    private String Mobile;

    //姓名
    private String UserName;

    public String getCorpCode() {
        return CorpCode;
    }

    public void setCorpCode(String corpCode) {
        CorpCode = corpCode;
    }

    public String getCusOrderNum() {
        return CusOrderNum;
    }

    public void setCusOrderNum(String cusOrderNum) {
        CusOrderNum = cusOrderNum;
    }

    public String getIDCardNo() {
        return IDCardNo;
    }

    public void setIDCardNo(String idCardNo) {
        IDCardNo = idCardNo;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
