package com.peldalin.selfplatform.module.net.beans;

/**
 * Health encyclopaedia drug entry (药品库).
 */
public class KBDrug {
    //药品名称
    private String DrugName;

    //内容
    private String DrugContent;

    public String getDrugName() {
        return DrugName;
    }

    public String getDrugContent() {
        return DrugContent;
    }
}
