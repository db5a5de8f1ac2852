/*
 * Holds a phone number with an auth code, the code's build time as text, a send counter and a Long
 * record number. It has plain fields with getters and setters and no logic.
 */
package com.peldalin.selfplatform.db.gen;

public class T_Phone_AuthCode {

    private Long RecNo;
    private String PhoneNumber;
    private String AuthCode;
    /**
     * Kept as a String rather than a Date, so any format or parsing is left to the code that sets
     * it.
     */
    private String BuildTime;
    /**
     * Boxed, so it is null after the no-argument constructor rather than 0.
     */
    private Integer SendTimes;

    public T_Phone_AuthCode() {
    }

    public T_Phone_AuthCode(Long RecNo, String PhoneNumber, String AuthCode, String BuildTime, Integer SendTimes) {
        this.RecNo = RecNo;
        this.PhoneNumber = PhoneNumber;
        this.AuthCode = AuthCode;
        this.BuildTime = BuildTime;
        this.SendTimes = SendTimes;
    }

    public Long getRecNo() {
        return RecNo;
    }

    public void setRecNo(Long RecNo) {
        this.RecNo = RecNo;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String PhoneNumber) {
        this.PhoneNumber = PhoneNumber;
    }

    public String getAuthCode() {
        return AuthCode;
    }

    public void setAuthCode(String AuthCode) {
        this.AuthCode = AuthCode;
    }

    public String getBuildTime() {
        return BuildTime;
    }

    public void setBuildTime(String BuildTime) {
        this.BuildTime = BuildTime;
    }

    public Integer getSendTimes() {
        return SendTimes;
    }

    public void setSendTimes(Integer SendTimes) {
        this.SendTimes = SendTimes;
    }

}
