package com.peldalin.selfplatform.module.net.beans;

/**
 * Health encyclopaedia disease entry (疾病库).
 */
public class KBDisease {
    //疾病名称
    private String DiseaseName;

    //内容
    private String DiseaseContent;

    public String getDiseaseName() {
        return DiseaseName;
    }

    public String getDiseaseContent() {
        return DiseaseContent;
    }
}
