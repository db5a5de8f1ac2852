/*
 * The first-aid library screen. It loads entries through ApiCodeTemplate.loadTreatmentLibraryAsync
 * and lists each KBTreatmentDetails by its treatment name, with its treatment content as the
 * expandable detail.
 */
package com.peldalin.selfplatform.ui.baike;

import android.view.View;

import com.peldalin.selfplatform.module.net.beans.KBTreatmentDetails;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;

import java.util.List;

/**
 * 急救知识（健康百科）：常见意外的现场处理方法。
 */
public class TreatmentLibraryActivity extends BaseLibraryActivity<KBTreatmentDetails> {

    /**
     * The simple class name is passed to the loader as the request tag.
     */
    private static final String TAG = TreatmentLibraryActivity.class.getSimpleName();

    @Override
    protected void loadEntriesAsync(View loadingView, RequestCallback<List<KBTreatmentDetails>> callback) {
        ApiCodeTemplate.loadTreatmentLibraryAsync(TAG, loadingView, callback);
    }

    @Override
    protected String getName(KBTreatmentDetails entry) {
        return entry.getTreatmentName();
    }

    @Override
    protected String getContent(KBTreatmentDetails entry) {
        return entry.getTreatmentContent();
    }
}
