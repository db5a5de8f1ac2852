/*
 * Extends KBTreatment with one extra field, the treatment content text, exposed through a plain
 * getter and setter.
 */
package com.peldalin.selfplatform.module.net.beans;

public class KBTreatmentDetails extends KBTreatment {
    private String TreatmentContent;

    public String getTreatmentContent() {
        return TreatmentContent;
    }

    public void setTreatmentContent(String treatmentContent) {
        TreatmentContent = treatmentContent;
    }


}
