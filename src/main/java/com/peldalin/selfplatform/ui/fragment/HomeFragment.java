/*
 * Shows the home screen as a grid of entries; tapping one opens the Activity class stored in that
 * cell's view tag. Entries other than the five public screens listed in onItemClick need a login
 * first, and an unauthenticated tap opens LoginActivity for result. On JELLY_BEAN and later, each
 * idle scroll state shows one blinking up, center or down indicator to hint where more entries
 * lie.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.Version;
import com.peldalin.selfplatform.ui.HealthEduActivity;
import com.peldalin.selfplatform.ui.HomeActivity;
import com.peldalin.selfplatform.ui.HospitalIntroductionActivity;
import com.peldalin.selfplatform.ui.LoginActivity;
import com.peldalin.selfplatform.ui.MapNavActivity;
import com.peldalin.selfplatform.ui.SmartTreatActivity;
import com.peldalin.selfplatform.ui.adapter.HomeLayoutAdapter;
import com.peldalin.selfplatform.ui.baike.HealthBaikeActivity;
import com.peldalin.selfplatform.ui.base.BaseFragment;

public class HomeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * 首页gridview.
	 */
	protected GridView mHomeLayout;

	/**
	 * 第一个界面的gridview 的 adapter.
	 */
	protected HomeLayoutAdapter mHomeLayoutAdapter;

	private ImageButton mIbIndicatorUp;
	private ImageButton mIbIndicatorcenter;
	private ImageButton mIbIndicatorDown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vew = View.inflate(getActivity(), R.layout.fragment_home, null);
		mHomeLayout = (GridView) vew.findViewById(R.id.home_layout);
		mIbIndicatorUp = (ImageButton) vew.findViewById(R.id.home_grd_indicator_up);
		mIbIndicatorcenter = (ImageButton) vew.findViewById(R.id.home_grd_indicator_center);
		mIbIndicatorDown = (ImageButton) vew.findViewById(R.id.home_grd_indicator_down);
		// Only the down indicator keeps the layout's initial visibility, since the grid starts at
		// its top.
		mIbIndicatorUp.setVisibility(View.GONE);
		mIbIndicatorcenter.setVisibility(View.GONE);
		return vew;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		mHomeLayoutAdapter = new HomeLayoutAdapter(getActivity());
		mHomeLayout.setAdapter(mHomeLayoutAdapter);
		mHomeLayout.setOnItemClickListener(this);
		// 滚动停止时根据位置显示上/中/下指示按钮
		if(Version.isGeJELLY_BEAN()){
			mHomeLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					Logger.d(TAG, "onScrollStateChanged,"+mHomeLayout.getMeasuredHeight());
					if(scrollState == SCROLL_STATE_IDLE){
						// Reads the first and last visible children, so at least one child must be
						// laid out when scrolling stops.
						float firstViewY = mHomeLayout.getChildAt(0).getY();
						float lastViewY = mHomeLayout.getChildAt(mHomeLayout.getChildCount()-1).getY();
						// The column width is used as the cell height when measuring the bottom
						// edge of the last visible cell.
						int columnHeight = mHomeLayout.getColumnWidth();
						// With six or fewer visible cells, all indicators are hidden.
						if(mHomeLayout.getChildCount()<=6){
							mIbIndicatorUp.setVisibility(View.GONE);
							mIbIndicatorcenter.setVisibility(View.GONE);
							mIbIndicatorDown.setVisibility(View.GONE);
						}else if(firstViewY==0){
							mIbIndicatorUp.setVisibility(View.GONE);
							mIbIndicatorcenter.setVisibility(View.GONE);
							mIbIndicatorDown.setVisibility(View.VISIBLE);
							mIbIndicatorDown.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.glitter));
						}else if((lastViewY+columnHeight-mHomeLayout.getMeasuredHeight())<1){
							mIbIndicatorUp.setVisibility(View.VISIBLE);
							mIbIndicatorcenter.setVisibility(View.GONE);
							mIbIndicatorDown.setVisibility(View.GONE);
							mIbIndicatorUp.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.glitter));
						}else{
							mIbIndicatorUp.setVisibility(View.GONE);
							mIbIndicatorcenter.setVisibility(View.VISIBLE);
							mIbIndicatorDown.setVisibility(View.GONE);
							mIbIndicatorcenter.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.glitter));
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
		}else{
			// Before JELLY_BEAN, no scroll listener is set and all indicators stay hidden.
			mIbIndicatorUp.setVisibility(View.GONE);
			mIbIndicatorcenter.setVisibility(View.GONE);
			mIbIndicatorDown.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * When not logged in, the login screen is started with HomeActivity.REQUEST_LOGIN and false is
	 * returned, so the tapped entry does not open.
	 */
	private boolean CheckAutentication() {
		boolean isAutentication = GlobalSettings.INSTANCE.isIsLogined();
		if (!isAutentication) {
			getBaseActivity().openActivityForResult(LoginActivity.class, HomeActivity.REQUEST_LOGIN);
		}
		return isAutentication;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object clz = view.getTag();
		if (clz != null) {
			// Identity comparison against Class objects; these five screens open without a login
			// check, and a null tag does nothing.
			if (clz == HealthEduActivity.class
					|| clz == HealthBaikeActivity.class
					|| clz == MapNavActivity.class
					|| clz == SmartTreatActivity.class
					|| clz == HospitalIntroductionActivity.class) {
				getBaseActivity().openActivity((Class<?>) view.getTag());
			} else if (CheckAutentication()) {
				getBaseActivity().openActivity((Class<?>) view.getTag());
			}

		}
	}
}
