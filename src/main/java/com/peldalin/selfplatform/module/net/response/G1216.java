/*
 * Describes one place in a check or consultation queue: department, source name, the patient's own
 * number, the number being served, counts waiting and ahead, and where to go. All the numbers are
 * kept as text. Any arithmetic on them, such as comparing WaitNo with CurrentNo, needs parsing
 * first and must cope with null.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Check and consultation queue entry (1216); Date is in GBodyDatable.
 */
public class G1216 extends GBodyDatable {
    //科室名称
    private String DeptName;

    //号源名称
    private String RegSourceName;

    //就诊序号
    private String WaitNo;

    //当前序号
    private String CurrentNo;

    //等候人数
    private String WaitNum;

    //前面人数
    private String FrontCount;

    //执行地点
    private String ExecLocation;

    public String getDeptName() {
        return DeptName;
    }

    public String getRegSourceName() {
        return RegSourceName;
    }

    public String getWaitNo() {
        return WaitNo;
    }

    public String getCurrentNo() {
        return CurrentNo;
    }

    public String getWaitNum() {
        return WaitNum;
    }

    public String getFrontCount() {
        return FrontCount;
    }

    public String getExecLocation() {
        return ExecLocation;
    }
}
