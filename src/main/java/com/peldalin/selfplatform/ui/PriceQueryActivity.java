/*
 * Hosts a two-tab price query screen. A TabHost and a ViewPager are linked through TabsAdapter,
 * and each tab gets its own PriceQueryFragment built from a Bundle holding "key_price_type".
 * onCreate sets the layout and builds the tabs in initTabHost; initViews and initEvents have
 * nothing to do.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.ui.adapter.TabsAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.PriceQueryFragment;

/**
 * 价格查询页面
 *
 */
public class PriceQueryActivity extends BaseActivity {

    private static final String TAG = PriceQueryActivity.class.getSimpleName();

    TabHost mTabHost; //切换Tab

    TabsAdapter mTabsAdapter; //切换adapter

    ViewPager mViewPager; //展示的ViewPager

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initTabHost(savedInstanceState);
        initViews();
        initEvents();
    }

    /**
     * 初始化TabHost
     *
     * @param savedInstanceState
     */
    private void initTabHost(Bundle savedInstanceState) {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id must have setup() called before any tab is added.
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // TabsAdapter receives both the TabHost and the ViewPager, so the tabs must be added
        // through it rather than directly on the TabHost.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        Bundle drugPriceArgs = new Bundle();
        // Both tabs use the same fragment class and differ only in this argument: 1 for the drug
        // price tab and 2 for the medical tab.
        drugPriceArgs.putInt("key_price_type", 1);
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab_durg_price").setIndicator("药价查询"),
                PriceQueryFragment.class, drugPriceArgs);

        Bundle medicalPriceArgs = new Bundle();
        medicalPriceArgs.putInt("key_price_type", 2);
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab_medical_price").setIndicator("医疗查询"),
                PriceQueryFragment.class, medicalPriceArgs);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
