/*
 * Loads every appointment schedule of a department without a date limit and folds schedules that
 * share type, doctor and department IDs into one row per doctor. Tapping a row opens
 * DctAppointTimeSelectOneByOneActivity with that doctor's whole schedule group. groupBy fills
 * mGroupedDoctList in the same order as the headers it returns, so adapter row i and list entry i
 * describe the same doctor on the first load. onCreate runs initViews, then initEvents, then the
 * request, because the listener and the callback use the views found first.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.adapter.DctsBeforeDateSelectAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DoctorsBeforeDateSelectActivity extends BaseActivity {

    private static final String TAG = DoctorsBeforeDateSelectActivity.class.getSimpleName();
    private ListView mLvDoctors;
    private TextView mTvListEmpty;
    private G1211 mDeptInfo;
    private Boolean mIsTypeRegist;
    /**
     * The int type_id extra, default 2, kept as a String so it can be forwarded, and parsed back
     * to an int for the request.
     */
    private String mTypeID;
    private G1017 mSubHos;
    private DctsBeforeDateSelectAdapter mAdapter;
    private View mLoadingView;

    /**
     * Each inner list holds every schedule of one doctor. Its index matches the adapter row built
     * from the header groupBy returned in the same call.
     */
    private List<List<G1417>> mGroupedDoctList;

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        mIsTypeRegist = intent.getBooleanExtra("is_type_regist", true);
        mTypeID = String.valueOf(intent.getIntExtra("type_id", 2));
        mDeptInfo = (G1211) intent.getSerializableExtra("Dept");
        mSubHos = intent.getParcelableExtra("key_sub_hospital");
        if (mSubHos != null) {
            // The title shows hospital and department when a sub-hospital extra is present,
            // otherwise the department alone.
            setTitle(mSubHos.getHospName() + " - " + mDeptInfo.getDeptName());
        } else {
            setTitle(mDeptInfo.getDeptName());
        }

        mLvDoctors = (ListView) findViewById(android.R.id.list);
        mLoadingView = findViewById(R.id.layout_loading);
        mTvListEmpty = (TextView) findViewById(android.R.id.empty);
        mTvListEmpty.setText(R.string.text_empty_no_doctor);
        mLvDoctors.setEmptyView(mTvListEmpty);
    }

    @Override
    protected void initEvents() {
        mLvDoctors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // The row position indexes both the grouped list and the adapter, relying on their
                // shared order. The whole group goes under key_dcts and the header row under Dct.
                b.putSerializable("key_dcts", (Serializable) mGroupedDoctList.get(position));
                b.putSerializable("Dct", mAdapter.getItem(position));
                b.putSerializable("Dept", mDeptInfo);
                b.putBoolean("is_type_regist", mIsTypeRegist);
                b.putParcelable("key_sub_hospital", mSubHos);
                b.putString("type_id", mTypeID);

                openActivity(DctAppointTimeSelectOneByOneActivity.class, b);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doctors_before_date_select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();

        initViews();
        initEvents();
        getDoctorListAsync();
    }


    /**
     * Quadratic pass over the list. Each index not yet flagged starts a group with itself as the
     * header, and every later entry that matches it on all three IDs joins the group and is
     * flagged so it never starts its own. Example: A (doctor 1), B (doctor 2) and C (doctor 1),
     * with the same type and department, give groups [[A, C], [B]] and headers [A, B]. A null
     * input returns an empty header list and leaves mGroupedDoctList unchanged.
     */
    private List<G1417> groupBy(List<G1417> unGroupedDcts) {
        List<G1417> groupHeaders = null;
        if (unGroupedDcts == null) {
            groupHeaders = Collections.emptyList();
        } else {
            if (mGroupedDoctList == null) {
                mGroupedDoctList = new ArrayList<>();
            }
            groupHeaders = new LinkedList<>();
            SparseBooleanArray groupedFlags = new SparseBooleanArray(unGroupedDcts.size());
            int n = unGroupedDcts.size();
            for (int unGrpIdx = 0; unGrpIdx < n; unGrpIdx++) {
                if (!groupedFlags.get(unGrpIdx)) { //没有分组
                    List<G1417> curGroup = new LinkedList<>();
                    G1417 curGrpStandard = unGroupedDcts.get(unGrpIdx);
                    curGroup.add(curGrpStandard);
                    for (int doGroupIdx = unGrpIdx + 1 /*start from next*/; doGroupIdx < n; doGroupIdx++) {
                        G1417 compare = unGroupedDcts.get(doGroupIdx);
                        try {
                            // Each ID matches when both values are null or empty, or when they are
                            // equal strings, because && binds tighter than ||. If the header's ID
                            // is null while the other's is not, equals throws; the catch logs it
                            // and the pair counts as not matching.
                            if((TextUtils.isEmpty(curGrpStandard.getTypeID()) && TextUtils.isEmpty(compare.getTypeID()) || curGrpStandard.getTypeID().equals(compare.getTypeID()))
                                && (TextUtils.isEmpty(curGrpStandard.getDoctID()) && TextUtils.isEmpty(compare.getDoctID()) || curGrpStandard.getDoctID().equals(compare.getDoctID()))
                                    && (TextUtils.isEmpty(curGrpStandard.getDeptID()) && TextUtils.isEmpty(compare.getDeptID()) || curGrpStandard.getDeptID().equals(compare.getDeptID()))  ) {
                                curGroup.add(compare);
                                groupedFlags.put(doGroupIdx, true);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "groupBy", e);
                        }

                    }
                    mGroupedDoctList.add(curGroup);
                    groupHeaders.add(curGrpStandard); //如果一组有多个排班，默认只选取第一个
                }
            }
        }
        return groupHeaders;
    }

    private void getDoctorListAsync() {
        // Null start and end dates ask for every bookable day. The first success creates the
        // adapter and later ones clear it and add the new headers; an error only shows a message.
        ApiCodeTemplate.loadAppointDoctorsAsync(TAG, mLoadingView,Integer.valueOf(mTypeID), mDeptInfo.getDeptID(), null, null, new RequestCallback<List<G1417>>() {
            @Override
            public void onRequestSuccess(List<G1417> result) {
                if (mAdapter == null) {
                    mAdapter = new DctsBeforeDateSelectAdapter(DoctorsBeforeDateSelectActivity.this, groupBy(result));
                    mLvDoctors.setAdapter(mAdapter);
                } else {
                    mAdapter.clear();
                    mAdapter.addAll(groupBy(result));
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(DoctorsBeforeDateSelectActivity.this, (Exception) error.getException());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
