/*
 * Request body that extends TBody with RepType and RepNo strings. Unlike T2111 it carries no Note,
 * and both fields stay null until set.
 */
package com.peldalin.selfplatform.module.net.request;

public class T2511 extends TBody {
    //报告类型
    private String RepType;

    //报告序号
    private String RepNo;

    public String getRepType() {
        return RepType;
    }

    public void setRepType(String repType) {
        RepType = repType;
    }

    public String getRepNo() {
        return RepNo;
    }

    public void setRepNo(String repNo) {
        RepNo = repNo;
    }
}
