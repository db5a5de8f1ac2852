/*
 * Holds one result line of a lab report from reply 2111: item, result value, unit, high/low flag
 * and reference range, each as text.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Lab report line (2111).
 */
public class G2111 {
    //项目名称
    private String ItemName;

    //结果
    private String Result;

    //单位
    private String ItemUnit;

    //高低标志
    private String HighLowFlag;

    //参考值
    private String Reference;

    public String getItemName() {
        return ItemName;
    }

    public String getResult() {
        return Result;
    }

    public String getItemUnit() {
        return ItemUnit;
    }

    /**
     * The flag is returned as given; nothing here maps it to high, low or normal.
     */
    public String getHighLowFlag() {
        return HighLowFlag;
    }

    public String getReference() {
        return Reference;
    }
}
