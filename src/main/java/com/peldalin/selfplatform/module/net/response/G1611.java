package com.peldalin.selfplatform.module.net.response;

import java.util.List;

/**
 * Unpaid recipes of a patient (1611).
 */
public class G1611 {
    //总金额
    private String TotalFee;

    //处方列表
    private List<RecipeList> RecipeList;

    public String getTotalFee() {
        return TotalFee;
    }

    public List<RecipeList> getRecipeList() {
        return RecipeList;
    }
}
