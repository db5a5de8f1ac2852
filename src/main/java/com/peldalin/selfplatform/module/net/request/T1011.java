/*
 * Holds the fields of a card lookup request as plain text properties on top of the hospital code
 * and terminal number inherited from TBody. Callers fill it through the setters and read it back
 * through the getters. No field is checked or defaulted, so any field left unset stays null.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * Patient information by card (1011).
 */
public class T1011 extends TBody {
    //卡号
    private String CardNo;

    //卡类型
    private String CardType;

    //安全码
    private String SecurityNo;

    //密码
    private String Password;

    //备注
    private String Note;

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

    public String getSecurityNo() {
        return SecurityNo;
    }

    public void setSecurityNo(String securityNo) {
        SecurityNo = securityNo;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }
}
