/*
 * Shows four tabs (hospital info, departments, doctors and department positions) in a TabHost
 * whose pages are swiped through a ViewPager managed by TabsAdapter. onCreate makes sure the image
 * loader is ready before the tabs are built, then registers with EventBus. onDestroy unregisters,
 * so exceptions posted while the screen exists are shown as error messages on the main thread.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.ui.adapter.TabsAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.DepartPositionFramgment;
import com.peldalin.selfplatform.ui.fragment.DoctorAsDepartListFragment;
import com.peldalin.selfplatform.ui.fragment.ExpandableDepartFragment;
import com.peldalin.selfplatform.ui.fragment.HospitalIntroductionFragment;

import de.greenrobot.event.EventBus;

/**
 * 医院介绍（首页，无需登录）：医院信息、科室介绍、医生介绍、科室位置四个页签。
 */
public class HospitalIntroductionActivity extends BaseActivity {

    TabHost mTabHost;

    TabsAdapter mTabsAdapter;

    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 医院图标和医生照片用 ImageLoader 显示，只初始化一次
        if (!ImageLoader.getInstance().isInited()) {
            // Initialised at most once per process, with the application context rather than this
            // activity.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must be called before adding tabs to a TabHost found by id.
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        // Tabs appear in the order they are added; the hospital tab takes no arguments.
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab_hospital").setIndicator(getString(R.string.hosp_tab_hospital)),
                HospitalIntroductionFragment.class, null);

        // 科室取自平台（1031），点二级科室打开科室简介
        Bundle departArgs = new Bundle();
        // Arguments for the department fragment: a flag for the platform department source, and
        // the activity class opened for a second-level department.
        departArgs.putBoolean("key_is_from_phr", true);
        departArgs.putSerializable("key_next_activity", RichTextActivity.class);
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab_depart").setIndicator(getString(R.string.hosp_tab_depart)),
                ExpandableDepartFragment.class, departArgs);

        mTabsAdapter.addTab(mTabHost.newTabSpec("tab_doctor").setIndicator(getString(R.string.hosp_tab_doctor)),
                DoctorAsDepartListFragment.class, null);

        mTabsAdapter.addTab(mTabHost.newTabSpec("tab_depart_position")
                        .setIndicator(getString(R.string.hosp_tab_depart_position)),
                DepartPositionFramgment.class, null);
    }

    @Override
    protected void initEvents() {
        // Paired with the unregister in onDestroy, which runs before super so that no events reach
        // a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 科室加载失败（ExpandableDepartFragment 的加载器在后台线程发出）。
     */
    public void onEventMainThread(Exception e) {
        // EventBus delivers every posted Exception here while the activity is registered, not only
        // department errors.
        CommonUtils.showError(this, e);
    }
}
