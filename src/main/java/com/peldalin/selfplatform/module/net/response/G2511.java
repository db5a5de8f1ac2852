package com.peldalin.selfplatform.module.net.response;

/**
 * Check report detail (2511). Discription (sic) is the finding.
 */
public class G2511 {
    //报告类型名称
    private String RepTypeName;

    //报告科室
    private String RepDeptName;

    //检查所见
    private String Discription;

    //检查结论
    private String Result;

    //报告时间
    private String RepTime;

    public String getRepTypeName() {
        return RepTypeName;
    }

    public String getRepDeptName() {
        return RepDeptName;
    }

    public String getDiscription() {
        return Discription;
    }

    public String getResult() {
        return Result;
    }

    public String getRepTime() {
        return RepTime;
    }
}
