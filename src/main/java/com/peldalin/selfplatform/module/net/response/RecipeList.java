/*
 * Pairs one RecipeInfo header with its RecipeDetail lines; both parts are Serializable, so a whole
 * recipe can be passed as a single extra.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;
import java.util.List;

/**
 * A recipe with its lines.
 */
public class RecipeList implements Serializable {
    private static final long serialVersionUID = 1L;

    //处方信息
    private RecipeInfo RecipeInfo;

    //处方明细
    private List<RecipeDetail> RecipeDetailList;

    public RecipeInfo getRecipeInfo() {
        return RecipeInfo;
    }

    /**
     * Null if the lines were never set; callers should check before iterating.
     */
    public List<RecipeDetail> getRecipeDetailList() {
        return RecipeDetailList;
    }
}
