package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * Payment record (1910). BusiType 1..5; Date yy/MM/dd HH:mm. CustomType is client-side: 0 a record, 1 a date header row (Date and the day total in ItemFee).
 */
public class G1910 implements Serializable {
    private static final long serialVersionUID = 1L;

    //项目ID
    private String ItemID;

    //项目名称
    private String ItemName;

    //流水号
    private String SerNo;

    //业务类型
    private int BusiType;

    //执行科室
    private String ExecDeptName;

    //金额
    private double ItemFee;

    //日期
    private String Date;

    //0 记录 1 日期标题
    private int CustomType;

    public String getItemID() {
        return ItemID;
    }

    public String getItemName() {
        return ItemName;
    }

    public String getSerNo() {
        return SerNo;
    }

    public int getBusiType() {
        return BusiType;
    }

    public String getExecDeptName() {
        return ExecDeptName;
    }

    public double getItemFee() {
        return ItemFee;
    }

    public void setItemFee(double itemFee) {
        ItemFee = itemFee;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public int getCustomType() {
        return CustomType;
    }

    public void setCustomType(int customType) {
        CustomType = customType;
    }
}
