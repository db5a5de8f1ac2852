package com.peldalin.selfplatform.module.net.response;

/**
 * Lock of a registration source (1213).
 */
public class G1213 {
    //交易流水号
    private String TranSerNo;

    public String getTranSerNo() {
        return TranSerNo;
    }
}
