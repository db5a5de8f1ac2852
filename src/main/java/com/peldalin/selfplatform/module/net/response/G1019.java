package com.peldalin.selfplatform.module.net.response;

/**
 * Smart triage (1019): a symptom of a body part and the department recommended for it.
 */
public class G1019 {
    //部位
    private String BodyPart;

    //症状
    private String Symptom;

    //推荐科室
    private String DeptName;

    //科室位置
    private String Location;

    //就诊建议
    private String Advice;

    public String getBodyPart() {
        return BodyPart;
    }

    public String getSymptom() {
        return Symptom;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getLocation() {
        return Location;
    }

    public String getAdvice() {
        return Advice;
    }
}
