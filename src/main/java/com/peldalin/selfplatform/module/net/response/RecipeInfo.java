/*
 * Holds a recipe header: ID, name, type, time, department, doctor and total fee, all as text. It
 * is the header half of RecipeList and is Serializable along with it.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * Recipe header. TotalFee is a numeric text.
 */
public class RecipeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    //处方ID
    private String RecipeID;

    //处方名称
    private String RecipeName;

    //处方类型
    private String RecipeType;

    //处方时间
    private String RecipeTime;

    //科室名称
    private String DeptName;

    //医生姓名
    private String DoctName;

    //金额
    private String TotalFee;

    public String getRecipeID() {
        return RecipeID;
    }

    public String getRecipeName() {
        return RecipeName;
    }

    public String getRecipeType() {
        return RecipeType;
    }

    public String getRecipeTime() {
        return RecipeTime;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getDoctName() {
        return DoctName;
    }

    /**
     * The total is text, so convert it before doing any arithmetic; it is null if it was never
     * set.
     */
    public String getTotalFee() {
        return TotalFee;
    }
}
