/*
 * Shows the item lines of one lab report passed in through the intent. onCreate reads the report
 * and fills the header with patient name, report number, department and time. It then binds an
 * empty list to ReportDetailAdapter and fetches the items with function 2111. The result is copied
 * into mDetails in place, the same list the adapter holds, so notifyDataSetChanged is enough to
 * redraw. Without a report extra the activity finishes before any view lookup or request.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.T2111;
import com.peldalin.selfplatform.module.net.response.G2110;
import com.peldalin.selfplatform.module.net.response.G2111;
import com.peldalin.selfplatform.ui.adapter.ReportDetailAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @des 检验报告详情：按报告单号（2111）取检验项目，显示的列由医院参数RegularReportDetailField决定
 */
public class ReportDetailActivity extends BaseActivity {
    public static final String TAG = ReportDetailActivity.class.getSimpleName();
    private View mLoadingView;
    private ListView mDetailList;
    private TextView mEmptyText;
    private TextView mTvName;
    private TextView mTvRepNo;
    private TextView mTvDept;
    private TextView mTvTime;
    /**
     * Backing list shared with mAdapter. It is cleared and refilled, never replaced, so the
     * adapter keeps seeing the current data.
     */
    private List<G2111> mDetails;
    private ReportDetailAdapter mAdapter;
    /**
     * Report passed in by the caller. Both initViews and the background request read it, so it
     * must be non-null before they run.
     */
    private G2110 mRep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        // ReportAdapter 以 "Rep" 传入整张报告
        mRep = (G2110) getIntent().getSerializableExtra("Rep");
        // With no "Rep" extra the screen closes at once. The return keeps initViews and the
        // request from reading a null report.
        if (mRep == null) {
            finish();
            return;
        }
        setTitle(mRep.getRepName());
        initViews();
        initEvents();
        loadReportDetailAsync();
    }

    @Override
    protected void initViews() {
        mLoadingView = findViewById(R.id.loadingview);
        mDetailList = (ListView) findViewById(R.id.report_detail_list);
        mEmptyText = (TextView) findViewById(R.id.report_detail_empty);
        mTvName = (TextView) findViewById(R.id.report_detail_user_name);
        mTvRepNo = (TextView) findViewById(R.id.report_detail_rep_no);
        mTvDept = (TextView) findViewById(R.id.report_detail_dept);
        mTvTime = (TextView) findViewById(R.id.report_detail_time);

        // With no current family member the patient label keeps whatever the layout set.
        T_Phr_BaseInfo member = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        if (member != null) {
            mTvName.setText(getString(R.string.rep_label_patient) + member.getName());
        }
        mTvRepNo.setText(getString(R.string.rep_label_rep_no) + mRep.getRepNo());
        // A null department or time becomes an empty string. Otherwise concatenation would print
        // the word null after the label.
        mTvDept.setText(getString(R.string.rep_label_rep_dept) + (mRep.getRepDeptName() == null ? "" : mRep.getRepDeptName()));
        mTvTime.setText(getString(R.string.rep_label_rep_time) + (mRep.getRepTime() == null ? "" : mRep.getRepTime()));

        mDetails = new ArrayList<G2111>();
        mAdapter = new ReportDetailAdapter(mDetails, this);
        mDetailList.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {

    }

    /**
     * 获取检验项目（2111：报告单号）
     */
    private void loadReportDetailAsync() {
        // callAsync builds and sends the request. Its list goes to onPostCall and any thrown
        // exception goes to onCallFailed, with mLoadingView passed in as the loading view.
        AsyncTasks.doSilAsyncTask(mLoadingView, new AsyncCallback<List<G2111>>() {

            @Override
            public List<G2111> callAsync() throws Exception {
                TRequest<T2111> request = new TRequest<T2111>();
                // Header for function 2111. The body then carries the hospital code, the terminal
                // number and the report number that selects the items.
                TRequest.commonHeader(request, 2111, false);
                request.setBody(new T2111());
                request.getBody().setHospCode(GlobalSettings.INSTANCE.getHospCode());
                request.getBody().setTerminalNo(GlobalSettings.INSTANCE.getTerminalNO());
                request.getBody().setRepNo(mRep.getRepNo());
                JSONObject bodyData = WebUtil.httpExecute(request, true);

                // Gson's TypeToken keeps the generic element type at runtime, so the Item entries
                // can be turned into G2111 objects.
                Type listType = new TypeToken<List<G2111>>() {}.getType();
                return JsonUtil.toListObject(bodyData, "Item", G2111.class, listType);
            }

            @Override
            public void onPostCall(List<G2111> result) {
                mDetails.clear();
                if (result != null) {
                    // The result goes through CommonUtils.removeNull before it is copied into
                    // mDetails. A null result just leaves the list empty.
                    CommonUtils.removeNull(result);
                    mDetails.addAll(result);
                }
                mAdapter.notifyDataSetChanged();
                // 加载完才设空视图，加载中不显示“没有明细”
                mDetailList.setEmptyView(mEmptyText);
            }

            @Override
            public void onCallFailed(Exception exception) {
                // The empty-string prefix keeps the log text defined when the exception has no
                // message. In that case the toast falls back to the service-disconnected string.
                // No empty view is attached on failure, so the list stays blank without the
                // no-items text.
                Logger.e(TAG, "" + exception.getLocalizedMessage());
                if (exception.getLocalizedMessage() != null) {
                    showToast(exception.getLocalizedMessage());
                } else {
                    showToast(R.string.msg_service_disconnected);
                }
            }
        });
    }
}
