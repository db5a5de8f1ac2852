/*
 * Holds a lab-report query for one patient: card number and type, patient ID and a date range,
 * added to TBody's hospital code and terminal number. It has the same shape as T1611 minus the
 * registration ID. Every field is text, stored and returned unchanged.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * Lab reports (2110).
 */
public class T2110 extends TBody {
    //卡号
    private String CardNo;

    //卡类型
    private String CardType;

    //病人ID
    private String PatientID;

    //开始日期
    private String StartDate;

    //结束日期
    private String EndDate;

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

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }
}
