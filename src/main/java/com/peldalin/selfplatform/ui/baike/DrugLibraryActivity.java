/*
 * The drug library screen. It loads entries through ApiCodeTemplate.loadDrugLibraryAsync and lists
 * each KBDrug by its drug name, with its drug content as the expandable detail.
 */
package com.peldalin.selfplatform.ui.baike;

import android.view.View;

import com.peldalin.selfplatform.module.net.beans.KBDrug;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;

import java.util.List;

/**
 * 药品库（健康百科）：常用药品的用途、用法和注意事项。
 */
public class DrugLibraryActivity extends BaseLibraryActivity<KBDrug> {

    /**
     * The simple class name is passed to the loader as the request tag.
     */
    private static final String TAG = DrugLibraryActivity.class.getSimpleName();

    @Override
    protected void loadEntriesAsync(View loadingView, RequestCallback<List<KBDrug>> callback) {
        ApiCodeTemplate.loadDrugLibraryAsync(TAG, loadingView, callback);
    }

    @Override
    protected String getName(KBDrug entry) {
        return entry.getDrugName();
    }

    @Override
    protected String getContent(KBDrug entry) {
        return entry.getDrugContent();
    }
}
