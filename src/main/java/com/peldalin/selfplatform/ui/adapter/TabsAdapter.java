/*
 * Keeps a TabHost and a ViewPager in step. The constructor makes this object the pager's adapter
 * and the listener on both widgets. addTab records a fragment class and its arguments and gives
 * the tab an empty content view. Each widget's change callback moves the other widget to the same
 * index. Pages are created lazily from the stored class and arguments, and each instance the pager
 * uses is recorded by position so callers can reach the live fragment. Tabs and pages share one
 * index space, so tab order follows the order of the addTab calls.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * 把TabHost和ViewPager连在一起：每个tab对应ViewPager中的一个Fragment，点tab翻页，翻页也切换tab。
 * TabHost需先调用setup()。
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    /**
     * Index i is both the tab index in the TabHost and the page index in the ViewPager.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    /** 已创建的Fragment实例，按位置 */
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    /**
     * Recipe for one page: the Fragment class to create and the arguments Bundle it receives.
     */
    private static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /** tab的内容由ViewPager显示，TabHost只需要一个空View */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // Both minimum sizes are zero, so the placeholder takes no space above the pager.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        // Pages are managed by the activity's support fragment manager.
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        // The pager has zero pages until the first addTab, because getCount reads mTabs.
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs content for each spec. The dummy factory supplies an empty View because
        // the real content lives in the pager.
        tabSpec.setContent(new DummyTabFactory(mContext));
        mTabs.add(new TabInfo(clss, args));
        // 先更新页数，再加入TabHost（TabHost切换tab时会翻到对应页）
        notifyDataSetChanged();
        mTabHost.addTab(tabSpec);
    }

    /** 该位置上已创建的Fragment（ViewPager尚未创建它时为null）。 */
    public Fragment getCurrentItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // Runs only when the fragment manager has no fragment for this page. Fragment.instantiate
        // builds a new instance by class name and sets args on it.
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment that the FragmentManager restored, without calling getItem.
        // Recording the instance here covers both new and restored fragments.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Moves the pager to the tapped tab. The loop back through onPageSelected stops because
        // each widget ignores a request for the index it already shows.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 切换tab时不让TabWidget抢走焦点
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Descendant focus is blocked only while setCurrentTab runs, and the previous setting is
        // restored right after.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
