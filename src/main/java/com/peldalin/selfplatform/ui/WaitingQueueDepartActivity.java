/*
 * Shows the call status of each registration source for one department. initViews reads the
 * required department and an optional sub-hospital from the intent. getDepartQueueAsync then
 * fetches the queue by department id and sub-hospital code, sorts it and refills
 * DepartQueueAdapter. The refresh button repeats the same fetch, and the time label shows when the
 * last successful load finished.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1216;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 分科排队：排队叫号界面菜单“分科排队” → 科室选择（DepartExpandableActivity / DepartAlphabetActivity，
 * key_next_activity）→ 本界面，显示所选科室（extra "Dept"）今天各号源的叫号情况。
 */
public class WaitingQueueDepartActivity extends BaseActivity {

    public static final String TAG = WaitingQueueDepartActivity.class.getSimpleName();

    /**
     * Must arrive as the Dept extra. initViews and the request read it without a null check.
     */
    private G1211 mDept;
    /**
     * Optional. When absent, no subtitle is set and a null sub-hospital code is sent.
     */
    private G1017 mSubHospital;

    private TextView mTvRefreshTime;
    private ListView mLvQueueList;
    private TextView mEmptyText;
    private View mLoadingView;
    private Button mBtnRefresh;

    private DepartQueueAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 与排队叫号界面同一布局：刷新时间、刷新按钮、列表
        setContentView(R.layout.activity_wating_queue);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();
        getDepartQueueAsync();
    }

    @Override
    protected void initViews() {
        mDept = (G1211) getIntent().getSerializableExtra("Dept");
        // Read as a Parcelable while Dept is read as a Serializable, so callers must put each
        // extra with the matching type.
        mSubHospital = (G1017) getIntent().getParcelableExtra("key_sub_hospital");
        setTitle(getString(R.string.queue_depart_title) + " - " + mDept.getDeptName());
        if (mSubHospital != null) {
            getSupportActionBar().setSubtitle(mSubHospital.getHospName());
        }

        mTvRefreshTime = (TextView) findViewById(R.id.waiting_queue_refresh_time);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mEmptyText.setText(R.string.queue_depart_empty);
        mLvQueueList = (ListView) findViewById(R.id.waiting_queue_list);
        mLoadingView = findViewById(R.id.loadingview);
        mBtnRefresh = (Button) findViewById(R.id.waiting_queue_refresh);

        mAdapter = new DepartQueueAdapter();
        mLvQueueList.setAdapter(mAdapter);
        // The empty view is attached from the start, so the empty text shows until rows arrive and
        // again whenever a load returns none.
        mLvQueueList.setEmptyView(mEmptyText);
        // Placeholder until the first successful load replaces it.
        mTvRefreshTime.setText("--:--");
    }

    @Override
    protected void initEvents() {
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDepartQueueAsync();
            }
        });
    }

    private void getDepartQueueAsync() {
        doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G1216>>() {

            @Override
            public List<G1216> callAsync() throws Exception {
                // A null code is passed when no sub-hospital was chosen.
                String subHosCode = mSubHospital == null ? null : mSubHospital.getSubHospCode();
                return ApiCodeTemplate.getDepartQueueList(mDept.getDeptID(), subHosCode);
            }

            @Override
            public void onPostCall(List<G1216> result) {
                // Clearing first makes each refresh replace the rows. A null result leaves the
                // list empty but still updates the refresh time.
                mAdapter.clear();
                if (result != null) {
                    CommonUtils.removeNull(result);
                    // Collections.sort uses the natural ordering of G1216, so that class must be
                    // Comparable.
                    Collections.sort(result);
                    mAdapter.addAll(result);
                }
                // Device time when the result arrives, formatted as yyyy-MM-dd HH:mm:ss.
                mTvRefreshTime.setText(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
            }

            @Override
            public void onCallFailed(Exception exception) {
                // On failure, the previous rows and refresh time stay on screen.
                CommonUtils.showError(WaitingQueueDepartActivity.this, exception);
            }
        });
    }

    /**
     * 每个号源一行：号源名称、当前叫号、已取号、候诊人数、就诊地点
     */
    private class DepartQueueAdapter extends ArrayAdapter<G1216> {

        /**
         * Resource id 0 is passed because getView inflates item_queue_depart itself. The backing
         * list starts empty and is filled by addAll.
         */
        DepartQueueAdapter() {
            super(WaitingQueueDepartActivity.this, 0, new ArrayList<G1216>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused. Every field is rewritten below, so no value from a
            // previous row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_queue_depart, parent, false);
            }
            G1216 queue = getItem(position);
            ((TextView) convertView.findViewById(R.id.queue_depart_source)).setText(queue.getRegSourceName());
            ((TextView) convertView.findViewById(R.id.queue_depart_current_no)).setText(queue.getCurrentNo());
            ((TextView) convertView.findViewById(R.id.queue_depart_taken)).setText(queue.getWaitNo());
            ((TextView) convertView.findViewById(R.id.queue_depart_waiting)).setText(queue.getWaitNum());
            ((TextView) convertView.findViewById(R.id.queue_depart_location))
                    .setText(getString(R.string.queue_depart_location) + queue.getExecLocation());
            return convertView;
        }
    }
}
