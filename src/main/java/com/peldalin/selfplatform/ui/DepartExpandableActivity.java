/*
 * Hosts the two-level department picker for hospitals whose departments are not single-level.
 * onCreate reads the intent in initViews, then hands those values to a new
 * ExpandableDepartFragment placed over the whole content area. Once the fragment exists,
 * department-loading failures reach this activity as EventBus Exception events. The subscription
 * lasts from onCreate to onDestroy.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;

import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.ExpandableDepartFragment;

import de.greenrobot.event.EventBus;

/**
 * 两级科室选择（科室层级不为 1 时）：承载 ExpandableDepartFragment，把收到的参数交给它。
 * 点击二级科室后由该 Fragment 打开医生列表（或 key_next_activity 指定的界面）。
 */
public class DepartExpandableActivity extends BaseActivity {

    private static final String TAG = DepartExpandableActivity.class.getSimpleName();

    private boolean mIsTypeRegist;
    private String mOrderDate;
    private String mTypeID;
    private G1017 mSubHospital;
    private Class<?> mNextClz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();

        if (savedInstanceState == null) {
            // A fragment is only built on first creation; after a recreate the FragmentManager
            // restores the existing one, so building another here would stack a duplicate.
            ExpandableDepartFragment fragment = ExpandableDepartFragment.newInstance(mIsTypeRegist, mOrderDate, mTypeID);
            Bundle args = new Bundle();
            if (mSubHospital != null) {
                args.putParcelable("key_sub_hospital", mSubHospital);
            }
            // 该 Fragment 只在有 key_is_from_phr 时才读取 key_next_activity
            if (mNextClz != null) {
                args.putBoolean("key_is_from_phr", false);
                args.putSerializable("key_next_activity", mNextClz);
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, TAG).commit();
        }
        // Registering after the fragment is in place lets onEventMainThread receive the loader's
        // Exception events for the whole life of the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // A missing extra counts as registration rather than appointment, which also picks the
        // registration title below.
        mIsTypeRegist = getIntent().getBooleanExtra("is_type_regist", true);
        mOrderDate = getIntent().getStringExtra("OrderDate");
        mTypeID = getIntent().getStringExtra("type_id");
        if (mTypeID == null) {
            // Callers that pass no type id get this fixed default.
            mTypeID = "2";
        }
        mSubHospital = getIntent().getParcelableExtra("key_sub_hospital");
        mNextClz = (Class<?>) getIntent().getSerializableExtra("key_next_activity");

        setTitle(mIsTypeRegist ? "挂号科室" : "预约科室");
        if (mSubHospital != null) {
            getSupportActionBar().setSubtitle(mSubHospital.getHospName());
        }
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 科室加载失败（ExpandableDepartFragment 的加载器在后台线程发出）。
     */
    public void onEventMainThread(Exception e) {
        CommonUtils.showError(this, e);
    }
}
