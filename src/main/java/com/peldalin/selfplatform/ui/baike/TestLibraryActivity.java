/*
 * The test-report library screen. It loads entries through ApiCodeTemplate.loadTestLibraryAsync
 * and lists each KBTest by its test name, with its test content as the expandable detail.
 */
package com.peldalin.selfplatform.ui.baike;

import android.view.View;

import com.peldalin.selfplatform.module.net.beans.KBTest;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;

import java.util.List;

/**
 * 报告解读（健康百科）：常见化验项目的意义和参考范围。
 */
public class TestLibraryActivity extends BaseLibraryActivity<KBTest> {

    /**
     * The simple class name is passed to the loader as the request tag.
     */
    private static final String TAG = TestLibraryActivity.class.getSimpleName();

    @Override
    protected void loadEntriesAsync(View loadingView, RequestCallback<List<KBTest>> callback) {
        ApiCodeTemplate.loadTestLibraryAsync(TAG, loadingView, callback);
    }

    @Override
    protected String getName(KBTest entry) {
        return entry.getTestName();
    }

    @Override
    protected String getContent(KBTest entry) {
        return entry.getTestContent();
    }
}
