package com.peldalin.selfplatform.module.net.response;

/**
 * Pharmacy queue entry (1613); Date is in GBodyDatable.
 */
public class G1613 extends GBodyDatable {
    //科室名称
    private String DeptName;

    //取药序号
    private String WaitNo;

    //当前序号
    private String CurrentNo;

    //取药地点
    private String ExecLocation;

    public String getDeptName() {
        return DeptName;
    }

    public String getWaitNo() {
        return WaitNo;
    }

    public String getCurrentNo() {
        return CurrentNo;
    }

    public String getExecLocation() {
        return ExecLocation;
    }
}
