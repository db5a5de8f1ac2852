/*
 * Request header that callers fill through five setters. There are no getters here. Unset strings
 * stay null, and FunCode stays 0.
 */
package com.peldalin.selfplatform.module.net.connector.implement.tRequest;

public class THeader {
    private String AppCode; //应用编码
    private String TerminalNo; //设备编码
    private String ReqTime; //请求时间
    private String AppTypeCode;
    /**
     * The operation code is a plain int, so if it is never set it is indistinguishable from an
     * explicit 0.
     */
    private int FunCode;//接口操作类型

    public void setReqTime(String reqTime) {
        ReqTime = reqTime;
    }

    public void setAppTypeCode(String appTypeCode) {
        AppTypeCode = appTypeCode;
    }

    public void setFunCode(int funCode) {
        FunCode = funCode;
    }

    public void setTerminalNo(String terminalNo) {
        TerminalNo = terminalNo;
    }

    public void setAppCode(String appCode) {
        AppCode = appCode;
    }
}
