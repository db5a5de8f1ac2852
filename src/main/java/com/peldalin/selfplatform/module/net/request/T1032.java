/*
 * Request body that extends TBody with a single DeptID string, the same shape as T1210.
 */
package com.peldalin.selfplatform.module.net.request;

public class T1032 extends TBody {
    //科室ID
    private String DeptID;

    public String getDeptID() {
        return DeptID;
    }

    public void setDeptID(String deptID) {
        DeptID = deptID;
    }
}
