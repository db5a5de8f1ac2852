/*
 * Lets the user start a same-day registration or an appointment, and leads them through optional
 * sub-hospital, doctor-category and date pickers to a department list. Hospital parameters read at
 * creation decide three things: whether the registration button shows, whether a sub-hospital must
 * be picked first, and which department screen opens. Both pickers report through the single
 * StringPickerDialog callback, and mIsShowDateSelect, set just before each picker is shown, tells
 * that callback whether the value is a date or a category name. The chosen type, date and
 * sub-hospital are kept in fields and packed into the bundle for the next screen. A notice panel
 * above the buttons switches between a fixed 240dp non-scrolling height and a scrollable panel
 * that fills the remaining space.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1210;
import com.peldalin.selfplatform.module.net.response.G1412;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.dialog.SubHosSelectDialog;

import hotchemi.stringpicker.StringPickerDialog;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class RegistrationSelectActivity extends BaseActivity implements StringPickerDialog.OnClickListener {

	/**
	 * Passed as the request tag to every ApiCodeTemplate call made here.
	 */
	public static final String TAG = RegistrationSelectActivity.class.getSimpleName();
	
	/**
	 * Notice container whose height and touch handling are switched by handleCollapse and
	 * containerScrollEnable.
	 */
	private View mRegisterNotice = null;
	/**
	 * Order dates from the latest appointment-date query. The list is reused and cleared on each
	 * query; when it is null or empty, the date picker offers only today.
	 */
	private List<String> mDaysRange = null;
	
	private TextView mTvNotice = null;
	private Button mBtnRegist = null;
	private Button mBtnAppoint = null;

	/**
	 * Set from the hospital parameters. When true, each button click first fetches and asks for a
	 * sub-hospital.
	 */
	private boolean mHasSubHospital = false;
	/**
	 * Department depth. 1 opens the alphabetical list; any other value opens the expandable list.
	 */
	private int mDepthOfDept = 1;
	/**
	 * Set when the sub-hospital dialog is confirmed, and attached to the next screen's bundle.
	 */
	private G1017 mSelectedSubHos = null;
	
	/**
	 * True while the date picker is up and false while the category picker is up; onClick reads it
	 * to tell which one answered.
	 */
	private boolean mIsShowDateSelect = true;	//判断编辑选时间对话框的显示
	/**
	 * Doctor categories from the latest successful load; getTypeIDByName searches this list, so a
	 * category pick must follow a load.
	 */
	private List<G1210> mCategories;
	private String mTypeID;
	private String mOrderDate;
	/**
	 * True for registration, false for appointment. Set in onBtnClick and forwarded by onClick as
	 * is_type_regist.
	 */
	private boolean mIsTypeRegist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_select);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// initViews must run first, because handleHospitalParams changes mBtnRegist's visibility.
		initViews();
		initEvents();
		handleHospitalParams();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pixels per dp for the default display; on a density of 2.0 the 240dp notice is 480 px high.
	 */
	private float getDensity() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm.density;
	}

	@Override
	protected void initViews() {
		mTvNotice = (TextView) findViewById(R.id.regsit_select_notice);
		mBtnRegist = (Button) findViewById(R.id.regist_select_regist);
		mBtnAppoint = (Button) findViewById(R.id.regist_select_appointment);
		mRegisterNotice = findViewById(R.id.register_notice_container);
		CheckedTextView collapseButton = (CheckedTextView) findViewById(R.id.regiser_notice_bottom);
		
		// The notice starts collapsed at 240dp with its touches consumed, so it cannot scroll
		// until expanded.
		mRegisterNotice.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)(240 * getDensity())));
		containerScrollEnable(false);
		
		// When the toggle is invisible the user cannot expand the panel, so it is expanded at once
		// and the toggle is marked checked, which onBtnClick treats as expanded.
		if(collapseButton.getVisibility() == View.INVISIBLE){
			collapseButton.setChecked(true);
			handleCollapse(false);
		}
	}

	@Override
	protected void initEvents() {
	}

	private void handleHospitalParams() {
		try {
			// Any exception while reading the parameters ends the activity, after a toast when the
			// exception carries a message.
			Map<String, String> paramsMap = GlobalSettings.INSTANCE.getHospitalParams();
            List<String> paramsVal = HospitalParams.getFields(paramsMap.get("MobileFunctionList"));
            
            // The registration button shows only when isShow finds "1002" among the
            // MobileFunctionList fields.
            if (HospitalParams.isShow("1002", paramsVal)) {
            	mBtnRegist.setVisibility(View.VISIBLE);
            }
            else {
            	mBtnRegist.setVisibility(View.GONE);
            }
            
            mHasSubHospital = HospitalParams.hasSubHospitals(paramsMap);
            mDepthOfDept = HospitalParams.getDepthOfDept(paramsMap);
		} catch (Exception e) {
			if (e.getLocalizedMessage() != null) {
		        showToast(e.getLocalizedMessage());
			}
	        finish();
		}
	}
	
	/**
	 * The clicked view is carried into the dialog so the confirm handler knows which button
	 * started the flow.
	 */
	private void getSubHospitalInfoAsync(final View clickedView){
        ApiCodeTemplate.getSubHospitalInfoAsync(this, TAG, new RequestCallback<List<G1017>>() {
            @Override
            public void onRequestSuccess(List<G1017> result) {
                if(result != null && !result.isEmpty()){
                    // Null entries are dropped before the dialog is built from the list.
                    CommonUtils.removeNull(result);
                    showSubHospitalDialog(result, clickedView);
                }
                else{
                	showToast("没有查询到分院信息");
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(RegistrationSelectActivity.this, (Exception) error.getException());
            }
        });
	}
	
	private void showSubHospitalDialog(List<G1017>  subHospitals, final View clickedView) {
		final SubHosSelectDialog ssDlg = new SubHosSelectDialog(this, subHospitals);
		ssDlg.show(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		}, getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm handler stores the pick, hands its code to WebUtil and shows its
				// name as the action bar subtitle, then routes like onBtnClick but without the
				// doctor-category step.
				mSelectedSubHos = ssDlg.getSelected();
				WebUtil.setSubHospCode(mSelectedSubHos.getSubHospCode());
				getSupportActionBar().setSubtitle(mSelectedSubHos.getHospName());

                Bundle b = new Bundle();
                Class nextActivityClz;

				int id = clickedView.getId();
                if(id == R.id.regist_select_regist){			//挂号
                    b.putBoolean("is_type_regist", true);
                } else if(id == R.id.regist_select_appointment){ //预约
                	// With dates shown before departments, the date query and picker take over
                	// here. The next screen is opened later by onClick, which attaches
                	// mSelectedSubHos because mHasSubHospital is true.
                	if(HospitalParams.isShowDateBeforeDepartSelect()) {
                		getAppointMentDate();
                		return;
                	}
                    b.putBoolean("is_type_regist", false);
                }
				b.putParcelable("key_sub_hospital", mSelectedSubHos);
                // Depth 1 maps to the alphabetical list; 2 and every other depth map to the
                // expandable list.
                if (mDepthOfDept == 1) {
                    nextActivityClz = DepartAlphabetActivity.class;
                } else if (mDepthOfDept == 2) {
                    nextActivityClz = DepartExpandableActivity.class;
                } else {
                    nextActivityClz = DepartExpandableActivity.class;
                }
                openActivity(nextActivityClz, b);
				dialog.dismiss();
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes with the same slide-right animation as the back key.
			finish(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void onBtnClick(View v) {
		int id = v.getId();
		if (id == R.id.regiser_notice_bottom) {
			CheckedTextView expandable = (CheckedTextView) v;
			handleCollapse(expandable.isChecked());
			expandable.setChecked(!expandable.isChecked());
		}
        else {
        	// With sub-hospitals, all routing waits for the confirm button of the sub-hospital
        	// dialog.
        	if(mHasSubHospital){
				getSubHospitalInfoAsync(v);
			}
        	else{
                Bundle b = new Bundle();
                Class nextActivityClz;
                
        		if (id == R.id.regist_select_regist) {			//挂号
        			// Recorded before the asynchronous category load, because onClick reads it
        			// after the pick.
        			mIsTypeRegist = true;
        			// With doctor categories enabled, the next screen is opened from onClick once
        			// a category is picked.
        			if(HospitalParams.isShowDoctorCategory()){
        	        	loadDoctorCategoryAsync(true);
        	            return;
        	        }
                    b.putBoolean("is_type_regist", true);
                }
        		else if (id == R.id.regist_select_appointment) {
        			mIsTypeRegist = false;
        		    if(HospitalParams.isShowDoctorCategory()){
        		        loadDoctorCategoryAsync(false);
        		        return;
        		    }
        			// Reached only without the category picker; with it, onClick runs the date
        			// query after the category is chosen.
        			if (HospitalParams.isShowDateBeforeDepartSelect()) {
                		getAppointMentDate();
                		return;
                	}
        			b.putBoolean("is_type_regist", false);				//预约
                }
                
                if (mDepthOfDept == 1) {
                    nextActivityClz = DepartAlphabetActivity.class;
                } else if (mDepthOfDept == 2) {
                    nextActivityClz = DepartExpandableActivity.class;
                } else {
                    nextActivityClz = DepartExpandableActivity.class;
                }
                openActivity(nextActivityClz, b);
        	}
        	
		}
	}

	/**
	 * Fills the picker with mDaysRange. For example, with no fetched dates it offers one entry,
	 * today formatted as yyyy-MM-dd.
	 */
	private void showDateSelectDialog() {
		mIsShowDateSelect = true;
		StringPickerDialog dialog = new StringPickerDialog();
		Bundle bundle = new Bundle();
		String[] values = null;
		if (mDaysRange == null || mDaysRange.isEmpty()) {
			values = new String[1];
			values[0] = CommonUtils.phareDateFormat("yyyy-MM-dd", new Date());
		}
		else {
			values = mDaysRange.toArray(new String[0]);
		}
		bundle.putStringArray(getString(R.string.string_picker_dialog_values), values);
		dialog.setArguments(bundle);
		// The empty tag is never read; onClick relies on mIsShowDateSelect instead.
		dialog.show(getSupportFragmentManager(), "");
	}
	
	private void getAppointMentDate() {
		ApiCodeTemplate.getAppointMentDateAsync(this, TAG, 2, null, 
				null, new RequestCallback<List<G1412>>() {

					@Override
					public void onRequestSuccess(List<G1412> result) {
						// An empty reply ends the flow with a toast, and no picker or next screen
						// follows.
						if (result == null || result.isEmpty()) {
							showToast("没有查询到可预约的时间");
							return;
						}
						// The list is cleared in place, so dates from an earlier query never mix
						// with the new ones.
						if (mDaysRange == null)
							mDaysRange = new LinkedList<String>();
						else
							mDaysRange.clear();
						for (G1412 g : result) {
							if (g != null)
								mDaysRange.add(g.getOrderDate());
						}
						
						showDateSelectDialog();
					}
					@Override
					public void onRequestError(RequestError error) {
						CommonUtils.showError(RegistrationSelectActivity.this, (Exception) error.getException());
					}
				});
	}

	/**
	 * Picker values are the type names in list order, so onClick can map a chosen name back to its
	 * ID through mCategories.
	 */
	private void showDocCategorySelectDialog(List<G1210> categories) {
        mIsShowDateSelect = false;
		StringPickerDialog dialog = new StringPickerDialog();
		Bundle bundle = new Bundle();
		String[] values = new String[categories.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = categories.get(i).getTypeName();
		bundle.putString(getString(R.string.string_picker_dialog_title_values), "选择类别");
		bundle.putStringArray(getString(R.string.string_picker_dialog_values), values);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "");
	}
	
	private void loadDoctorCategoryAsync(boolean isTypeRegist){
		ApiCodeTemplate.loadDoctorsCategoryAsync(this, TAG, isTypeRegist, new RequestCallback<List<G1210>>() {

			@Override
			public void onRequestSuccess(List<G1210> result) {
			    CommonUtils.removeNull(result);
				// Any non-null list, even an empty one, replaces mCategories and opens the picker.
				if (result != null) {
					mCategories = result;
					showDocCategorySelectDialog(result);
				}
				else {
					showToast("没有获取到医生类别!");
				}
			}

			@Override
			public void onRequestError(RequestError error) {
				CommonUtils.showError(RegistrationSelectActivity.this, (Exception) error.getException());
			}
			
		});
	}
	

    /**
     * Returning true from onTouch consumes the event, so the panel cannot scroll while
     * shouldScroll is false; each call replaces the earlier listener.
     */
    private void containerScrollEnable(final boolean shouldScroll) {
        mRegisterNotice.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !shouldScroll;
            }
        });
    }

    /**
     * Collapsing resets the scroll to the top before shrinking to 240dp; expanding gives height 0
     * with weight 1.0, so the panel takes the space left in its LinearLayout parent.
     */
    private void handleCollapse(boolean isCollapse) {
        if (isCollapse) {
            // setScrollY exists from API 14; older platforms reach the same top position through
            // scrollTo.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mRegisterNotice.setScrollY(0);
            else
                mRegisterNotice.scrollTo(0, 0);

            mRegisterNotice.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int)(240 * getDensity())));
        }
        else {
            mRegisterNotice.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
        // Scrolling is allowed only while expanded.
        containerScrollEnable(!isCollapse);
        mRegisterNotice.invalidate();
    }
    
    /**
     * Returns the ID of the first category whose name equals the picked one, and "2" when no name
     * matches.
     */
    private String getTypeIDByName(String name) {
    	for (G1210 category : mCategories)
    		if (category.getTypeName().equals(name))
    			return category.getTypeID();
    	return "2";
    }

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onClick(String tag, String value) {
		if (mIsShowDateSelect) {
			mOrderDate = value;
		}
		else {
	    	mTypeID = getTypeIDByName(value);
			if (!mIsTypeRegist && HospitalParams.isShowDateBeforeDepartSelect()) {
        		getAppointMentDate();
        		return;
        	}
		}
    	
    	Bundle b = new Bundle();
    	b.putBoolean("is_type_regist", mIsTypeRegist);
    	// These fields are never reset, so a date or type picked earlier in this activity's life
    	// is still sent along.
    	if (mOrderDate != null)
    		b.putString("OrderDate", mOrderDate);
    	if (mTypeID != null)
    		b.putString("type_id", mTypeID);
    	// The sub-hospital goes into the bundle only when the hospital uses sub-hospitals.
    	if (mHasSubHospital) {
    		b.putParcelable("key_sub_hospital", mSelectedSubHos);
    	}
    	
        Class nextActivityClz;
        if (mDepthOfDept == 1) {
            nextActivityClz = DepartAlphabetActivity.class;
        } else if (mDepthOfDept == 2) {
            nextActivityClz = DepartExpandableActivity.class;
        } else {
            nextActivityClz = DepartExpandableActivity.class;
        }
        openActivity(nextActivityClz, b);
	}
}
