/*
 * Process-wide static selection state for recipe payment: a map of chosen RecipeInfo objects and a
 * list of their RecipeIDs. Nothing here links the two collections, so callers keep them in step
 * through the put and remove pairs. Neither collection is synchronized.
 */
package com.peldalin.selfplatform.common.utils;

import com.peldalin.selfplatform.module.net.response.RecipeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处方缴费时选中的处方（RecipeAdapter 写入，RecipeActivity 读取）
 */
public class StaticValueUtils {

    /** 已选中的处方 */
    public static Map<RecipeInfo, Boolean> checkSataus = new HashMap<RecipeInfo, Boolean>();

    /** 已选中处方的 RecipeID */
    public static Collection<String> regIDs = new ArrayList<String>();

    /**
     * Each clear method empties only its own collection, so both must be called to reset the whole
     * selection.
     */
    public static void clearRegs() {
        regIDs.clear();
    }

    public static void clearCheckStatus() {
        checkSataus.clear();
    }

    public static void putReg(String recipeId) {
        // ArrayList accepts duplicates, so adding an ID twice and removing it once leaves one
        // copy.
        regIDs.add(recipeId);
    }

    public static void removeReg(String recipeId) {
        regIDs.remove(recipeId);
    }

    public static void putCheckStatus(RecipeInfo recipe, boolean checked) {
        // As keys of a HashMap, entries are matched through RecipeInfo's equals and hashCode.
        checkSataus.put(recipe, checked);
    }

    public static void removeCheckStatus(RecipeInfo recipe) {
        checkSataus.remove(recipe);
    }

    /**
     * @return 已选中处方 RecipeID 的副本
     */
    public static List<String> getRegs() {
        // Returns a copy, so callers can iterate it while the selection changes.
        return new ArrayList<String>(regIDs);
    }
}
