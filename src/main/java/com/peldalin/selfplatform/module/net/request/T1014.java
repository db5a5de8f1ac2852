/*
 * Request body that extends TBody with one ParameterCode string, set and read through plain
 * accessors.
 */
package com.peldalin.selfplatform.module.net.request;

public class T1014 extends TBody {
    //查询参数值
    private String ParameterCode;

    public String getParameterCode() {
        return ParameterCode;
    }

    public void setParameterCode(String parameterCode) {
        ParameterCode = parameterCode;
    }
}
