/*
 * Holds one check report header from reply 2510. Its RepNo and RepType together identify the
 * report for the 2511 detail query, and it is Serializable so it can be passed between screens.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * Check report (2510). RepType and RepNo identify it for 2511.
 */
public class G2510 implements Serializable {
    /**
     * A fixed version keeps serialized instances readable across compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    //报告序号
    private String RepNo;

    //报告类型
    private String RepType;

    //报告名称
    private String RepName;

    //报告类型名称
    private String RepTypeName;

    //申请科室
    private String DeptName;

    //报告科室
    private String RepDeptName;

    //报告时间
    private String RepTime;

    /**
     * Report number; send it together with getRepType when asking for the details.
     */
    public String getRepNo() {
        return RepNo;
    }

    public String getRepType() {
        return RepType;
    }

    public String getRepName() {
        return RepName;
    }

    public String getRepTypeName() {
        return RepTypeName;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getRepDeptName() {
        return RepDeptName;
    }

    public String getRepTime() {
        return RepTime;
    }
}
