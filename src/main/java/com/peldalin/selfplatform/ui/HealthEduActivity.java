/*
 * Lists the hospital's health-education items as an expandable list. Each item is a group showing
 * its title and summary, with exactly one child showing the body and source. One request fills two
 * parallel lists that share an index: mGroups holds the groups and mChildren the children. The
 * SimpleExpandableListAdapter keeps references to both lists, so a load clears and refills them in
 * place and then notifies the adapter.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.T_HealthEdu_Datum;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康宣教（首页，无需登录）：医院发布的宣教资料（1018，T_HealthEdu_Datum），点标题展开正文。
 */
public class HealthEduActivity extends BaseActivity {

    private static final String TAG = HealthEduActivity.class.getSimpleName();

    private ExpandableListView mLvDatums;
    private View mLoadingView;
    private View mEmptyView;

    /**
     * Must stay the same length as mChildren; group i shows child list i.
     */
    private List<Map<String, String>> mGroups = new ArrayList<Map<String, String>>();
    private List<List<Map<String, String>>> mChildren = new ArrayList<List<Map<String, String>>>();
    private SimpleExpandableListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();
        loadDatumsAsync();
    }

    @Override
    protected void initViews() {
        mLvDatums = (ExpandableListView) findViewById(android.R.id.list);
        mLoadingView = findViewById(R.id.loadingview);
        mEmptyView = findViewById(android.R.id.empty);

        // 标题和摘要；展开后为正文和出处
        mAdapter = new SimpleExpandableListAdapter(this,
                mGroups, android.R.layout.simple_expandable_list_item_2,
                new String[]{"name", "intro"}, new int[]{android.R.id.text1, android.R.id.text2},
                mChildren, R.layout.item_health_content,
                new String[]{"content", "source"}, new int[]{android.R.id.text1, android.R.id.text2});
        mLvDatums.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
    }

    private void loadDatumsAsync() {
        ApiCodeTemplate.loadHealthEduAsync(TAG, mLoadingView, new RequestCallback<List<T_HealthEdu_Datum>>() {
            @Override
            public void onRequestSuccess(List<T_HealthEdu_Datum> response) {
                // Clearing in place, not reassigning, keeps the adapter bound to these same list
                // objects.
                mGroups.clear();
                mChildren.clear();
                if (response != null) {
                    // Nulls are removed first because each item is dereferenced when building the
                    // maps.
                    CommonUtils.removeNull(response);
                    for (T_HealthEdu_Datum datum : response) {
                        Map<String, String> group = new HashMap<String, String>();
                        group.put("name", datum.getDatumName());
                        group.put("intro", datum.getDatumIntro());
                        mGroups.add(group);

                        Map<String, String> child = new HashMap<String, String>();
                        child.put("content", datum.getDatumContent());
                        child.put("source", getSource(datum));
                        List<Map<String, String>> children = new ArrayList<Map<String, String>>();
                        children.add(child);
                        mChildren.add(children);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The empty view is attached only once a response or error has arrived, so it
                // stays hidden during loading; it is attached on error as well.
                mLvDatums.setEmptyView(mEmptyView);
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(HealthEduActivity.this, (Exception) error.getException());
                mLvDatums.setEmptyView(mEmptyView);
            }
        });
    }

    /**
     * 出处：来源、作者、发布日期（有哪项显示哪项）
     */
    private String getSource(T_HealthEdu_Datum datum) {
        StringBuilder sb = new StringBuilder();
        // Each part is added only when present. Example: with no source, an author Y and no record
        // date, the builder holds "作者：Y  ", and trim returns "作者：Y".
        if (datum.getDatumSource() != null && datum.getDatumSource().length() > 0) {
            sb.append("来源：").append(datum.getDatumSource()).append("  ");
        }
        if (datum.getDatumAuthor() != null && datum.getDatumAuthor().length() > 0) {
            sb.append("作者：").append(datum.getDatumAuthor()).append("  ");
        }
        if (datum.getRecordDate() != null) {
            sb.append(CommonUtils.phareDateFormat("yyyy-MM-dd", datum.getRecordDate()));
        }
        return sb.toString().trim();
    }
}
