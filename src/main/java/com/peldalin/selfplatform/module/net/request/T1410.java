/*
 * Request body that extends TBody with a single Note string and plain accessors.
 */
package com.peldalin.selfplatform.module.net.request;

public class T1410 extends TBody {
    //备注
    private String Note;

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }
}
