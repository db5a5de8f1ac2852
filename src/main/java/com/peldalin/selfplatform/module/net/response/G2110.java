/*
 * Holds the header of one lab report from reply 2110: number, name, type code and type name,
 * sending and reporting departments, doctors and times, all as text with getters only. It is
 * Serializable, so a chosen report can be put in a Bundle or Intent and passed to another screen.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * Lab report (2110). RepType "1"/"2".
 */
public class G2110 implements Serializable {
    /**
     * A fixed version number lets a serialized report still be read back after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;

    //报告序号
    private String RepNo;

    //报告名称
    private String RepName;

    //报告类型
    private String RepType;

    //报告类型名称
    private String RepTypeName;

    //送检科室
    private String SendDeptName;

    //送检时间
    private String SendTime;

    //报告科室
    private String RepDeptName;

    //报告医生
    private String RepDoctName;

    //报告时间
    private String RepTime;

    //审核医生
    private String CheckDoctName;

    public String getRepNo() {
        return RepNo;
    }

    public String getRepName() {
        return RepName;
    }

    /**
     * Type code text as received; nothing here checks that it is "1" or "2".
     */
    public String getRepType() {
        return RepType;
    }

    public String getRepTypeName() {
        return RepTypeName;
    }

    public String getSendDeptName() {
        return SendDeptName;
    }

    public String getSendTime() {
        return SendTime;
    }

    public String getRepDeptName() {
        return RepDeptName;
    }

    public String getRepDoctName() {
        return RepDoctName;
    }

    public String getRepTime() {
        return RepTime;
    }

    public String getCheckDoctName() {
        return CheckDoctName;
    }
}
