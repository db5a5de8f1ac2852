/*
 * Pairs a doctor-class code with its display name; both are text and read-only from outside.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Doctor class (1034).
 */
public class G1034 {
    //类别编码
    private String Code;

    //类别名称
    private String Name;

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }
}
