/*
 * A generic screen for one knowledge library. onCreate builds an expandable list over two parallel
 * in-memory lists and then asks the subclass to load the entries asynchronously. On success each
 * entry becomes one group holding its name and exactly one child holding its content, so group i
 * and child list i describe the same entry. The empty view is attached only after a load ends, on
 * success or error, so the placeholder does not show while the first request is pending.
 */
package com.peldalin.selfplatform.ui.baike;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康百科的一个库：列出服务器上的条目，点名称展开内容。子类给出加载方法和条目的名称、内容。
 */
public abstract class BaseLibraryActivity<T> extends BaseActivity {

    private ExpandableListView mLvEntries;
    private View mLoadingView;
    private View mEmptyView;

    /**
     * Group maps use the key "name" and child maps use "content". These keys must match the
     * from-arrays given to the adapter.
     */
    private List<Map<String, String>> mGroups = new ArrayList<Map<String, String>>();
    /**
     * One inner list per group, and each inner list holds a single content map.
     */
    private List<List<Map<String, String>>> mChildren = new ArrayList<List<Map<String, String>>>();
    private SimpleExpandableListAdapter mAdapter;

    /** 加载本库的全部条目 */
    protected abstract void loadEntriesAsync(View loadingView, RequestCallback<List<T>> callback);

    /**
     * Text shown as the group header for an entry.
     */
    protected abstract String getName(T entry);

    /**
     * Text shown as the only child when the entry's group is expanded.
     */
    protected abstract String getContent(T entry);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();
        // Loading starts after initViews because the callback writes to mAdapter and mLvEntries.
        loadAsync();
    }

    @Override
    protected void initViews() {
        mLvEntries = (ExpandableListView) findViewById(android.R.id.list);
        mLoadingView = findViewById(R.id.loadingview);
        mEmptyView = findViewById(android.R.id.empty);

        // The adapter reads mGroups and mChildren directly. Changing those lists in place and then
        // calling notifyDataSetChanged refreshes the list, and assigning new lists to the fields
        // would not.
        mAdapter = new SimpleExpandableListAdapter(this,
                mGroups, android.R.layout.simple_expandable_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1},
                mChildren, R.layout.item_health_content,
                new String[]{"content"}, new int[]{android.R.id.text1});
        mLvEntries.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
    }

    private void loadAsync() {
        loadEntriesAsync(mLoadingView, new RequestCallback<List<T>>() {
            @Override
            public void onRequestSuccess(List<T> response) {
                // Both lists are cleared together to keep them in step. A null response leaves the
                // list empty.
                mGroups.clear();
                mChildren.clear();
                if (response != null) {
                    // CommonUtils.removeNull runs on the response before getName and getContent
                    // read each entry.
                    CommonUtils.removeNull(response);
                    for (T entry : response) {
                        Map<String, String> group = new HashMap<String, String>();
                        group.put("name", getName(entry));
                        mGroups.add(group);

                        Map<String, String> child = new HashMap<String, String>();
                        child.put("content", getContent(entry));
                        List<Map<String, String>> children = new ArrayList<Map<String, String>>();
                        children.add(child);
                        mChildren.add(children);
                    }
                }
                mAdapter.notifyDataSetChanged();
                mLvEntries.setEmptyView(mEmptyView);
            }

            @Override
            public void onRequestError(RequestError error) {
                // On error the lists are not touched, so rows from an earlier load stay. The empty
                // view shows only if there are none.
                CommonUtils.showError(BaseLibraryActivity.this, (Exception) error.getException());
                mLvEntries.setEmptyView(mEmptyView);
            }
        });
    }
}
