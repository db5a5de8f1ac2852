/*
 * The disease library screen. It loads entries through ApiCodeTemplate.loadDiseaseLibraryAsync and
 * lists each KBDisease by its disease name, with its disease content as the expandable detail.
 */
package com.peldalin.selfplatform.ui.baike;

import android.view.View;

import com.peldalin.selfplatform.module.net.beans.KBDisease;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;

import java.util.List;

/**
 * 疾病库（健康百科）：常见疾病的症状、就诊科室和防治要点。
 */
public class DiseaseLibraryActivity extends BaseLibraryActivity<KBDisease> {

    /**
     * The simple class name is passed to the loader as the request tag.
     */
    private static final String TAG = DiseaseLibraryActivity.class.getSimpleName();

    @Override
    protected void loadEntriesAsync(View loadingView, RequestCallback<List<KBDisease>> callback) {
        ApiCodeTemplate.loadDiseaseLibraryAsync(TAG, loadingView, callback);
    }

    @Override
    protected String getName(KBDisease entry) {
        return entry.getDiseaseName();
    }

    @Override
    protected String getContent(KBDisease entry) {
        return entry.getDiseaseContent();
    }
}
