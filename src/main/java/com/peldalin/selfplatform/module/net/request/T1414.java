package com.peldalin.selfplatform.module.net.request;

/**
 * Book an appointment (1414).
 */
public class T1414 extends TBody {
    //卡号
    private String CardNo;

    //卡类型
    private String CardType;

    //科室ID
    private String DeptID;

    //医生ID
    private String DoctID;

    //号源ID
    private String RegSourceID;

    //支付方式
    private String PayMode;

    //挂号费
    private double RegFee;

    //总挂号费
    private double TotalRegFee;

    //时段
    private String TimeRegion;

    //预约日期
    private String OrderDate;

    //病人ID
    private String PatientID;

    //支付信息
    private PayInfo PayInfo;

    //用户信息
    private UserInfo UserInfo;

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

    public String getDeptID() {
        return DeptID;
    }

    public void setDeptID(String deptID) {
        DeptID = deptID;
    }

    public String getDoctID() {
        return DoctID;
    }

    public void setDoctID(String doctID) {
        DoctID = doctID;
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

    public double getRegFee() {
        return RegFee;
    }

    public void setRegFee(double regFee) {
        RegFee = regFee;
    }

    public double getTotalRegFee() {
        return TotalRegFee;
    }

    public void setTotalRegFee(double totalRegFee) {
        TotalRegFee = totalRegFee;
    }

    public String getTimeRegion() {
        return TimeRegion;
    }

    public void setTimeRegion(String timeRegion) {
        TimeRegion = timeRegion;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public String getPatientID() {
        return PatientID;
    }

    public void setPatientID(String patientID) {
        PatientID = patientID;
    }

    public PayInfo getPayInfo() {
        return PayInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        PayInfo = payInfo;
    }

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        UserInfo = userInfo;
    }
}
