/*
 * Carries the filters of a department query as plain text properties layered on TBody's hospital
 * code and terminal number. Each setter stores its argument unchanged and each getter returns it,
 * so a field that is never set stays null. Leaving ParDeptID null is how a caller asks for the top
 * level.
 */
package com.peldalin.selfplatform.module.net.request;

/**
 * Departments (1211; also sent with 1031). ParDeptID null means the top level.
 */
public class T1211 extends TBody {
    //日期
    private String Date;

    //分院编码
    private String SubHospCode;

    //上级科室ID
    private String ParDeptID;

    //拼音码
    private String PinYinCode;

    //号别ID
    private String TypeID;

    //备注
    private String Note;

    public String getDate() {
        return Date;
    }

    /**
     * Date is stored as given, and no format is enforced here.
     */
    public void setDate(String date) {
        Date = date;
    }

    public String getSubHospCode() {
        return SubHospCode;
    }

    public void setSubHospCode(String subHospCode) {
        SubHospCode = subHospCode;
    }

    public String getParDeptID() {
        return ParDeptID;
    }

    public void setParDeptID(String parDeptID) {
        ParDeptID = parDeptID;
    }

    public String getPinYinCode() {
        return PinYinCode;
    }

    public void setPinYinCode(String pinYinCode) {
        PinYinCode = pinYinCode;
    }

    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String typeID) {
        TypeID = typeID;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }
}
