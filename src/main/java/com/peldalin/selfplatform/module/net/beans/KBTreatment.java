package com.peldalin.selfplatform.module.net.beans;

/**
 * Health encyclopaedia treatment entry; KBTreatmentDetails adds the content.
 */
public class KBTreatment {
    //急救项目名称
    private String TreatmentName;

    public String getTreatmentName() {
        return TreatmentName;
    }
}
