/*
 * Holds one row of T__PHR__SIGN_REC as a serializable bean whose getters and setters read and
 * write the fields directly; T_Phr_SignRecDao builds it from cursor rows and reads it when binding
 * statements.
 */
package com.peldalin.selfplatform.db.gen;

/**
 * Entity mapped to table T__PHR__SIGN_REC.
 */
public class T_Phr_SignRec implements java.io.Serializable {

    /**
     * Null until the record is inserted; the DAO then writes the row id assigned by SQLite here.
     */
    private Long RecNo;
    private String EhrID;
    private String GroupId;
    /**
     * A primitive int, so it cannot be null and stays 0 when the object is built through the
     * no-argument or one-argument constructor.
     */
    private int SignCode;
    private String SignValue;
    private String SignEstimate;
    /**
     * Kept by reference, not copied, in both the setter and the full constructor.
     */
    private java.util.Date RecordDate;
    private String TerminalNo;
    /**
     * Boxed, so it has three states: true, false, and null for not set.
     */
    private Boolean UpdateFlag;

    public T_Phr_SignRec() {
    }

    public T_Phr_SignRec(Long RecNo) {
        this.RecNo = RecNo;
    }

    public T_Phr_SignRec(Long RecNo, String EhrID, String GroupId, int SignCode, String SignValue, String SignEstimate, java.util.Date RecordDate, String TerminalNo, Boolean UpdateFlag) {
        this.RecNo = RecNo;
        this.EhrID = EhrID;
        this.GroupId = GroupId;
        this.SignCode = SignCode;
        this.SignValue = SignValue;
        this.SignEstimate = SignEstimate;
        this.RecordDate = RecordDate;
        this.TerminalNo = TerminalNo;
        this.UpdateFlag = UpdateFlag;
    }

    public Long getRecNo() {
        return RecNo;
    }

    public void setRecNo(Long RecNo) {
        this.RecNo = RecNo;
    }

    public String getEhrID() {
        return EhrID;
    }

    public void setEhrID(String EhrID) {
        this.EhrID = EhrID;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String GroupId) {
        this.GroupId = GroupId;
    }

    public int getSignCode() {
        return SignCode;
    }

    public void setSignCode(int SignCode) {
        this.SignCode = SignCode;
    }

    public String getSignValue() {
        return SignValue;
    }

    public void setSignValue(String SignValue) {
        this.SignValue = SignValue;
    }

    public String getSignEstimate() {
        return SignEstimate;
    }

    public void setSignEstimate(String SignEstimate) {
        this.SignEstimate = SignEstimate;
    }

    public java.util.Date getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(java.util.Date RecordDate) {
        this.RecordDate = RecordDate;
    }

    public String getTerminalNo() {
        return TerminalNo;
    }

    public void setTerminalNo(String TerminalNo) {
        this.TerminalNo = TerminalNo;
    }

    public Boolean getUpdateFlag() {
        return UpdateFlag;
    }

    public void setUpdateFlag(Boolean UpdateFlag) {
        this.UpdateFlag = UpdateFlag;
    }

}
