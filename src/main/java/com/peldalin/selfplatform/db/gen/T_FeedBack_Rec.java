/*
 * Holds one feedback row as ten plain fields with direct getters and setters and no checks. RecNo
 * is a primitive; every other field is an object that may be null. The Date setters and the full
 * constructor keep the caller's Date reference, so changing that Date later changes the entity
 * too.
 */
package com.peldalin.selfplatform.db.gen;

/**
 * Entity mapped to table T__FEED_BACK__REC: one piece of user feedback (advice text, its source
 * and type, and how it was dealt with).
 */
public class T_FeedBack_Rec {

    /**
     * Primary key. Primitive long, so it is never null; the DAO always binds it.
     */
    private long RecNo;
    private String UserCode;
    private String PhoneNumber;
    private String Advice;
    /**
     * Source, Type and Status are plain Integer codes; the class gives them no meaning or range.
     */
    private Integer Source;
    private Integer Type;
    private Integer Status;
    /**
     * RecDate and DealDate are nullable, so an unset date stays distinct from any real one.
     */
    private java.util.Date RecDate;
    private java.util.Date DealDate;
    private String DealMan;

    /**
     * Leaves RecNo at 0 and every other field null.
     */
    public T_FeedBack_Rec() {
    }

    /**
     * Parameters follow the table's column order. The DAO's readEntity calls this constructor
     * positionally.
     */
    public T_FeedBack_Rec(long RecNo, String UserCode, String PhoneNumber, String Advice, Integer Source, Integer Type, Integer Status, java.util.Date RecDate, java.util.Date DealDate, String DealMan) {
        // Stores each argument as given, with no copying or validation.
        this.RecNo = RecNo;
        this.UserCode = UserCode;
        this.PhoneNumber = PhoneNumber;
        this.Advice = Advice;
        this.Source = Source;
        this.Type = Type;
        this.Status = Status;
        this.RecDate = RecDate;
        this.DealDate = DealDate;
        this.DealMan = DealMan;
    }

    public long getRecNo() {
        return RecNo;
    }

    public void setRecNo(long RecNo) {
        this.RecNo = RecNo;
    }

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String UserCode) {
        this.UserCode = UserCode;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String PhoneNumber) {
        this.PhoneNumber = PhoneNumber;
    }

    public String getAdvice() {
        return Advice;
    }

    public void setAdvice(String Advice) {
        this.Advice = Advice;
    }

    public Integer getSource() {
        return Source;
    }

    public void setSource(Integer Source) {
        this.Source = Source;
    }

    public Integer getType() {
        return Type;
    }

    public void setType(Integer Type) {
        this.Type = Type;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public java.util.Date getRecDate() {
        return RecDate;
    }

    public void setRecDate(java.util.Date RecDate) {
        this.RecDate = RecDate;
    }

    public java.util.Date getDealDate() {
        return DealDate;
    }

    public void setDealDate(java.util.Date DealDate) {
        this.DealDate = DealDate;
    }

    public String getDealMan() {
        return DealMan;
    }

    public void setDealMan(String DealMan) {
        this.DealMan = DealMan;
    }

}
