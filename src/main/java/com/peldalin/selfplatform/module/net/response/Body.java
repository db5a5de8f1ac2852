/*
 * Response body that holds a single Note string with plain accessors.
 */
package com.peldalin.selfplatform.module.net.response;

public class Body {

    private String Note;

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }


}
