/*
 * Request body that extends TBody with RepNo and Note strings. Both start null and change only
 * through their setters.
 */
package com.peldalin.selfplatform.module.net.request;

public class T2111 extends TBody {

    //报告序号
    private String RepNo;

    //备注
    private String Note;

    public String getRepNo() {
        return RepNo;
    }

    public void setRepNo(String repNo) {
        RepNo = repNo;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }
}
