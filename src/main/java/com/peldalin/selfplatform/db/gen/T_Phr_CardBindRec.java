/*
 * Holds one card-binding row as plain fields, filled either by the ten-argument constructor or by
 * Gson and the setters; no accessor checks or converts a value, so nulls are stored and returned
 * as given.
 */
package com.peldalin.selfplatform.db.gen;

/**
 * Entity mapped to table T__PHR__CARD_BIND_REC: one health card bound to a family member (EhrId)
 * at a hospital. Field names are also the JSON keys of the gateway replies (Gson).
 */
public class T_Phr_CardBindRec implements java.io.Serializable {

    private Long RecNo;
    /** Not null in the table. */
    private String EhrId;
    /**
     * ExT_Phr_CardBindRec.getCardNoFormat reads this through getCardNo and groups it by four for
     * display, so "100001" shows as "1000 01".
     */
    private String CardNo;
    private Integer CardType;
    private Integer CardStatus;
    private String BindMan;
    private java.util.Date BindDate;
    private String HospitalCode;
    private String HospitalName;
    /** The hospital's own (HIS) patient id. */
    private String PatientID;

    public T_Phr_CardBindRec() {
    }

    /**
     * Arguments are assigned in field order; swapping two String arguments, such as HospitalCode
     * and HospitalName, still compiles but fills the wrong fields.
     */
    public T_Phr_CardBindRec(Long RecNo, String EhrId, String CardNo, Integer CardType, Integer CardStatus, String BindMan, java.util.Date BindDate, String HospitalCode, String HospitalName, String PatientID) {
        this.RecNo = RecNo;
        this.EhrId = EhrId;
        this.CardNo = CardNo;
        this.CardType = CardType;
        this.CardStatus = CardStatus;
        this.BindMan = BindMan;
        this.BindDate = BindDate;
        this.HospitalCode = HospitalCode;
        this.HospitalName = HospitalName;
        this.PatientID = PatientID;
    }

    public Long getRecNo() {
        return RecNo;
    }

    public void setRecNo(Long RecNo) {
        this.RecNo = RecNo;
    }

    public String getEhrId() {
        return EhrId;
    }

    public void setEhrId(String EhrId) {
        this.EhrId = EhrId;
    }

    public String getCardNo() {
        return CardNo;
    }

    /**
     * ExT_Phr_CardBindRec.setCardNoWithNoFormat stores its text through this setter and then sets
     * its own flag; a later plain call here leaves that flag set.
     */
    public void setCardNo(String CardNo) {
        this.CardNo = CardNo;
    }

    public Integer getCardType() {
        return CardType;
    }

    public void setCardType(Integer CardType) {
        this.CardType = CardType;
    }

    public Integer getCardStatus() {
        return CardStatus;
    }

    public void setCardStatus(Integer CardStatus) {
        this.CardStatus = CardStatus;
    }

    public String getBindMan() {
        return BindMan;
    }

    public void setBindMan(String BindMan) {
        this.BindMan = BindMan;
    }

    public java.util.Date getBindDate() {
        return BindDate;
    }

    public void setBindDate(java.util.Date BindDate) {
        this.BindDate = BindDate;
    }

    public String getHospitalCode() {
        return HospitalCode;
    }

    public void setHospitalCode(String HospitalCode) {
        this.HospitalCode = HospitalCode;
    }

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String HospitalName) {
        this.HospitalName = HospitalName;
    }

    /**
     * The test steps in Flow.registerToday look up the server's Registrations rows by this value.
     */
    public String getPatientID() {
        return PatientID;
    }

    public void setPatientID(String PatientID) {
        this.PatientID = PatientID;
    }

}
