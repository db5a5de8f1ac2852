/*
 * Holds everything createOrderAsync reads to build a payment order and the business request
 * embedded in it, with no logic beyond paired getters and setters. BussinessType decides which
 * other fields are read. Types "1" and "2" use Dct, Dept, PatientInfo and CardInfo, and type "2"
 * also uses OrderDate. Type "3" uses CardInfo and PatientInfo, and type "4" uses CardInfo,
 * PatientInfo and RegIds.
 */
package com.peldalin.selfplatform.module.net.beans;

import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;

/**
 * What createOrderAsync needs to create a payment order (1015) for one business.
 */
public class OrderParamater {
    //用户
    private T_UserInfo UserInfo;

    //就诊人
    private T_Phr_BaseInfo BaseInfo;

    //诊疗卡
    private T_Phr_CardBindRec CardInfo;

    //病人信息
    private G1011 PatientInfo;

    //业务类型 1挂号 2预约 3充值 4缴费
    private String BussinessType;

    //支付类型
    private String PayType;

    //金额
    private double TransactionValue;

    //号源
    private G1417 Dct;

    //科室
    private G1211 Dept;

    //分院
    private G1017 SubHosp;

    //号别ID
    private String TypeID;

    //预约日期
    private String OrderDate;

    //处方ID, 以|分隔
    private String RegIds;

    /**
     * May be null: createOrderAsync then leaves Account and PhoneNo unset, and PayInfo gets a null
     * TranAccount.
     */
    public T_UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(T_UserInfo userInfo) {
        UserInfo = userInfo;
    }

    public T_Phr_BaseInfo getBaseInfo() {
        return BaseInfo;
    }

    public void setBaseInfo(T_Phr_BaseInfo baseInfo) {
        BaseInfo = baseInfo;
    }

    /**
     * Must be set for business types "1" to "4", because each request builder there reads the card
     * number.
     */
    public T_Phr_CardBindRec getCardInfo() {
        return CardInfo;
    }

    public void setCardInfo(T_Phr_CardBindRec cardInfo) {
        CardInfo = cardInfo;
    }

    public G1011 getPatientInfo() {
        return PatientInfo;
    }

    public void setPatientInfo(G1011 patientInfo) {
        PatientInfo = patientInfo;
    }

    /**
     * Compared with the string literals "1" to "4"; any other value sends the order without
     * BusinessRequestData.
     */
    public String getBussinessType() {
        return BussinessType;
    }

    public void setBussinessType(String bussinessType) {
        BussinessType = bussinessType;
    }

    /**
     * Used both as the order's PayType and as the PayMode of the embedded 1214, 1414 or 1710
     * request.
     */
    public String getPayType() {
        return PayType;
    }

    public void setPayType(String payType) {
        PayType = payType;
    }

    /**
     * The same amount fills the order's Amount and PayInfo.TranAmt, or TotalFee for type "4".
     */
    public double getTransactionValue() {
        return TransactionValue;
    }

    public void setTransactionValue(double transactionValue) {
        TransactionValue = transactionValue;
    }

    /**
     * Its RegSourceID becomes the registration's RegSourceID for types "1" and "2".
     */
    public G1417 getDct() {
        return Dct;
    }

    public void setDct(G1417 dct) {
        Dct = dct;
    }

    public G1211 getDept() {
        return Dept;
    }

    public void setDept(G1211 dept) {
        Dept = dept;
    }

    public G1017 getSubHosp() {
        return SubHosp;
    }

    public void setSubHosp(G1017 subHosp) {
        SubHosp = subHosp;
    }

    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String typeID) {
        TypeID = typeID;
    }

    /**
     * Only read for type "2", where it is passed straight into the 1414 request without any
     * fallback.
     */
    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    /**
     * For example "R1|R2", passed unchanged as RegIDs for type "4".
     */
    public String getRegIds() {
        return RegIds;
    }

    public void setRegIds(String regIds) {
        RegIds = regIds;
    }
}
