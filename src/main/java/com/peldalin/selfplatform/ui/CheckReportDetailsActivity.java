/*
 * Shows the details of one check report. onCreate reads the card record and the report item from
 * the extras, titles the screen with the report name and keeps the item's department name as a
 * fallback. It then requests the detail list. The first entry of that list fills the category,
 * department, description, result and time, with the description and result fading in. The member
 * name comes from the current family account when the views are set up.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G2510;
import com.peldalin.selfplatform.module.net.response.G2511;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.List;

/**
 * @des 检查报告详情
 */
public class CheckReportDetailsActivity extends BaseActivity {
    public static final String TAG = CheckReportDetailsActivity.class.getSimpleName();
    TextView mTvName;
    TextView mTvCategory;
    TextView mTvDeptName;
    TextView mTvReportDescription;
    TextView mTvReportTime;
    TextView mTvResult;
    G2510 mRepItem;
    /**
     * Used only when the detail entry's own department name is empty.
     */
    String mDeptName;
    /**
     * Stays null when the extras lack key_card_binder, and is passed unchanged to the detail
     * request.
     */
    T_Phr_CardBindRec mCardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_report_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        // initViews runs before the extras are read, so the member name is filled in even if the
        // screen then finishes.
        initViews();
        initEvents();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("key_card_binder")) {
                mCardInfo = (T_Phr_CardBindRec) b.get("key_card_binder");
            }
            mRepItem = (G2510) b.getSerializable("key_rep");
            // Without a report item nothing is requested, and the detail fields keep their layout
            // defaults.
            if (mRepItem != null) {
                setTitle(mRepItem.getRepName());
                mDeptName = mRepItem.getDeptName();
                getCheckReportDetail(mRepItem);
            }
        } else {
            // Launched with no extras at all, the screen simply closes.
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void initViews() {
        mTvName = (TextView) findViewById(R.id.check_detail_user_name);
        mTvCategory = (TextView) findViewById(R.id.check_detail_category);
        mTvDeptName = (TextView) findViewById(R.id.check_detail_dept_name);
        mTvReportDescription = (TextView) findViewById(R.id.check_detail_description);
        mTvReportTime = (TextView) findViewById(R.id.check_detail_time);
        mTvResult = (TextView) findViewById(R.id.check_detail_result);
        T_Phr_BaseInfo member = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // Requires a current family account; its name is the only field filled without a network
        // call.
        mTvName.setText(member.getName());
    }
    @Override
    protected void initEvents() {

    }
    /**
     * 获取检查报告详情
     * @param repItem 报告条目
     */
    private void getCheckReportDetail(G2510 repItem) {
        ApiCodeTemplate.getCheckReportDetailAsync(this, TAG, mCardInfo, repItem, new RequestCallback<List<G2511>>() {
            @Override
            public void onRequestSuccess(List<G2511> result) {
                CommonUtils.removeNull(result);
                // Only the first entry is shown and later entries are ignored; a null or empty
                // list leaves every field unchanged.
                if (result != null && !result.isEmpty()) {
                    mTvCategory.setText(result.get(0).getRepTypeName());
                    if (!TextUtil.isEmpty(result.get(0).getRepDeptName())) {
                        //如果报告给出了科室名称，就取它
                        mTvDeptName.setText(result.get(0).getRepDeptName());
                    } else {
                        // Falls back to the department name taken from the list item that opened
                        // this screen.
                        mTvDeptName.setText(mDeptName);
                    }
                    mTvReportDescription.setText(result.get(0).getDiscription());
                    // Only the description and result fade in; the category, department and time
                    // appear at once.
                    mTvReportDescription.startAnimation(AnimationUtils.loadAnimation(
                            CheckReportDetailsActivity.this, android.R.anim.fade_in));
                    mTvResult.setText(result.get(0).getResult());
                    mTvResult.startAnimation(AnimationUtils.loadAnimation(CheckReportDetailsActivity.this,
                            android.R.anim.fade_in));
                    mTvReportTime.setText(result.get(0).getRepTime());
                }
            }
            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(CheckReportDetailsActivity.this, (Exception) error.getException());
            }
        });
    }
}
