/*
 * Lists common symptoms with their body parts, loaded through ApiCodeTemplate.loadSmartTreatAsync.
 * A tap opens a dialog with the recommended department, its location and advice. Two parallel
 * lists are kept: mSymptoms holds the G1019 objects, and mRows holds the two-key maps the
 * SimpleAdapter renders. Both are rebuilt together on each load, so a row's position maps to the
 * symptom at the same index in mSymptoms.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1019;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能导诊（首页，无需登录）：列出各部位的常见症状（1019），点选一个症状后显示推荐的科室、位置和就诊建议。
 */
public class SmartTreatActivity extends BaseActivity {

    private static final String TAG = SmartTreatActivity.class.getSimpleName();

    private ListView mLvSymptoms;
    private View mLoadingView;
    private View mEmptyView;

    /**
     * Same length and order as mRows; the click handler depends on matching indices.
     */
    private List<G1019> mSymptoms = new ArrayList<G1019>();
    /**
     * Each map has the keys symptom and part, matching the from array given to the SimpleAdapter.
     */
    private List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_treat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();
        loadSymptomsAsync();
    }

    @Override
    protected void initViews() {
        mLvSymptoms = (ListView) findViewById(android.R.id.list);
        mLoadingView = findViewById(R.id.loadingview);
        mEmptyView = findViewById(android.R.id.empty);

        // 第一行症状，第二行部位
        mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
                new String[]{"symptom", "part"}, new int[]{android.R.id.text1, android.R.id.text2});
        mLvSymptoms.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mLvSymptoms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mSymptoms directly. This holds because mRows is built from
                // mSymptoms in order and no header views are added.
                showRecommendation(mSymptoms.get(position));
            }
        });
    }

    private void showRecommendation(G1019 symptom) {
        StringBuilder sb = new StringBuilder();
        sb.append("症状：").append(symptom.getSymptom());
        sb.append("\n推荐科室：").append(symptom.getDeptName());
        // Location and advice are optional. With both null, the dialog has only the symptom and
        // department lines.
        if (symptom.getLocation() != null) {
            sb.append("\n科室位置：").append(symptom.getLocation());
        }
        if (symptom.getAdvice() != null) {
            sb.append("\n就诊建议：").append(symptom.getAdvice());
        }

        BaseDialog dialog = new BaseDialog(this);
        dialog.showHeader(true);
        dialog.setTitle(R.string.hosp_smart_treat_title);
        dialog.setContent(sb.toString());
        dialog.showFooter(true);
        // A single confirm button with no listener of its own.
        dialog.setLeftButton(getString(R.string.dialog_cofirm), null);
        dialog.show();
    }

    private void loadSymptomsAsync() {
        ApiCodeTemplate.loadSmartTreatAsync(TAG, mLoadingView, new RequestCallback<List<G1019>>() {
            @Override
            public void onRequestSuccess(List<G1019> response) {
                // Both lists are cleared before refilling, so a repeated load does not duplicate
                // rows.
                mSymptoms.clear();
                mRows.clear();
                if (response != null) {
                    CommonUtils.removeNull(response);
                    mSymptoms.addAll(response);
                }
                // Rows are built from mSymptoms after null removal, so both lists end up the same
                // length, e.g. 5 symptoms give 5 rows.
                for (G1019 s : mSymptoms) {
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("symptom", s.getSymptom());
                    row.put("part", s.getBodyPart());
                    mRows.add(row);
                }
                mAdapter.notifyDataSetChanged();
                // The empty view is attached only after a response, on success or error, so the
                // empty text is not shown while loading.
                mLvSymptoms.setEmptyView(mEmptyView);
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(SmartTreatActivity.this, (Exception) error.getException());
                // The same empty view is attached on error, so a failed load shows the empty text
                // instead of a blank list.
                mLvSymptoms.setEmptyView(mEmptyView);
            }
        });
    }
}
