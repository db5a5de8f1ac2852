/*
 * Describes one entry in a patient's e-check or recipe guide: registration and recipe numbers,
 * recipe name, amount, status, payment time, and the executing department and location. It is
 * Serializable so entries can be passed around as serialized objects. All fields are read-only,
 * and the amount is text rather than a number.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * E-check / recipe navigation entry (1615). Status starts at 1.
 */
public class G1615 implements Serializable {
    /**
     * Kept fixed so that adding fields stays compatible with copies serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    //挂号序号
    private String RegNo;

    //处方号
    private String RecipeNo;

    //处方名称
    private String RecipeName;

    //金额
    private String TotalFee;

    //状态
    private int Status;

    //缴费时间
    private String PaymentTime;

    //执行科室ID
    private String ExecDeptID;

    //执行科室名称
    private String ExecDeptName;

    //执行地点
    private String ExecLocation;

    public String getRegNo() {
        return RegNo;
    }

    public String getRecipeNo() {
        return RecipeNo;
    }

    public String getRecipeName() {
        return RecipeName;
    }

    public String getTotalFee() {
        return TotalFee;
    }

    /**
     * An unset status reads as 0, below the first real value of 1.
     */
    public int getStatus() {
        return Status;
    }

    public String getPaymentTime() {
        return PaymentTime;
    }

    public String getExecDeptID() {
        return ExecDeptID;
    }

    public String getExecDeptName() {
        return ExecDeptName;
    }

    public String getExecLocation() {
        return ExecLocation;
    }
}
