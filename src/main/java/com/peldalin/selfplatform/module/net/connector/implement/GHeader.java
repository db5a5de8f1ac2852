/*
 * Response header that Gson fills: a Status code and a ResultMsg text, with getters only.
 */
package com.peldalin.selfplatform.module.net.connector.implement;

public class GHeader {
    private int Status;
    private String ResultMsg;

    public int getStatus() {
        return Status;
    }

    public String getResultMsg() {
        return ResultMsg;
    }
}
