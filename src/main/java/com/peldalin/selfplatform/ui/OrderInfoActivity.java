/*
 * Submits a same-day registration or an advance appointment as soon as the screen opens, then
 * shows the confirmation details. onCreate calls initViews, which reads the booking data from the
 * Intent extras into fields. It then starts initRegistData or initAppointData depending on the
 * "is_type_regist" flag. Each of those sends an async request through ApiCodeTemplate, shows
 * mLoadingView meanwhile, and on success fills the hidden order layout from the response plus the
 * passed-in G1417. On failure a toast is shown and message 1 is posted to mHandler, which closes
 * the screen about a second later.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.AppManager;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1214;
import com.peldalin.selfplatform.module.net.response.G1414;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.Date;

public class OrderInfoActivity extends BaseActivity {

	private Button okBtn;
	private View mLlWaitNo;
	private TextView personDct,hospital,department,doctor,treatLoaction,rgtTime,doctorRank,serialNumber,subscribePay;
	private View doctor_layout,treatLoaction_layout,doctor_rank_layout;
	private TextView mOrderIdentity;
	private ProgressBar mLoadingView;
	private View orderLayout,mLlOrderIdentity;
    private TextView mOrderPrompt;
	
	private T_UserInfo userInfo;
	
	private ExT_Phr_CardBindRec cardInfo;
	/**
	 * Schedule or doctor record passed in; it supplies names, fees and time region for display,
	 * and its order date may be filled from orderDate before the appointment request.
	 */
	private G1417 dct;
	private String orderDate;//预约时间
	private G1211 dept;
	
	private String mFromIntentTypeID;//从上一个页面传递过来的挂号科室类型id
	private T_Phr_BaseInfo curFamilyMember;
	
	private G1011 patientInfo;
	private G1017 mSubHos;
	
	private String payMode;

	private View mLayoutAppointTime;
	private TextView mTvAppointTime;
	
	/**
	 * Starts as "0" and is replaced at the end of initViews from the hospital parameter
	 * "RegDiscountMode"; only "1" (any case) switches the fee text to the discounted form.
	 */
	private String mDiscountMode = "0";
	private boolean mIsTypeRegist; //是否为当日普通挂号
    private boolean mHasDetailTime; //是否有精确时间段
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		userInfo = GlobalSettings.INSTANCE.getCurrentUser();
		initViews();
		initEvents();
	}
	@Override
	protected void initViews() {
		orderLayout=findViewById(R.id.orderLayout);
		// Kept invisible so no details show until a request succeeds; both success callbacks make
		// it visible.
		orderLayout.setVisibility(View.INVISIBLE);
		okBtn=(Button) findViewById(R.id.okBtn);
		serialNumber=(TextView) findViewById(R.id.serialNumber);
        mLlWaitNo = findViewById(R.id.order_info_wait_no);
		personDct=(TextView) findViewById(R.id.personDct);
		hospital=(TextView) findViewById(R.id.hospital);
		department=(TextView) findViewById(R.id.department);
		doctor=(TextView) findViewById(R.id.doctor);
		doctor_layout=findViewById(R.id.doctor_layout);
		treatLoaction=(TextView) findViewById(R.id.treatLoaction);
		treatLoaction_layout=findViewById(R.id.treatLoaction_layout);
		rgtTime=(TextView) findViewById(R.id.rgtTime);
		subscribePay=(TextView) findViewById(R.id.subscribePay);
		doctorRank=(TextView) findViewById(R.id.doctorRank);
		doctor_rank_layout=findViewById(R.id.doctor_rank_layout);
		
	    mLoadingView = (ProgressBar) findViewById(R.id.progress_bar);
	    
	    mLlOrderIdentity = findViewById(R.id.ll_order_identity);
	    mOrderIdentity = (TextView)findViewById(R.id.order_identity);
	    mOrderPrompt = (TextView) findViewById(R.id.order_prompt);
		mTvAppointTime=(TextView) findViewById(R.id.order_info_appointTime);
		mLayoutAppointTime=findViewById(R.id.order_info_appoint_time_layout);
		// 取传递过来的参数
		Intent intent = getIntent();
		this.cardInfo = (ExT_Phr_CardBindRec)intent.getSerializableExtra("CardInfo");
		this.dct = (G1417)intent.getSerializableExtra("Dct");
		// Defaults to true, so a missing extra is treated as a same-day registration.
		this.mIsTypeRegist = intent.getBooleanExtra("is_type_regist", true);
		curFamilyMember=(T_Phr_BaseInfo) intent.getSerializableExtra("PersonInfo");
		mHasDetailTime = intent.getBooleanExtra("hasDetailTime",false);
		this.orderDate = intent.getStringExtra("OrderDate");
		this.dept = (G1211)intent.getSerializableExtra("Dept");
		this.patientInfo = (G1011)intent.getSerializableExtra("patientInfo");
		this.mSubHos = intent.getParcelableExtra("key_sub_hospital");
		payMode = intent.getStringExtra("PayMode");
		this.mFromIntentTypeID = intent.getStringExtra("type_id");
		
		// For appointments the shown appointment time is the device's current time at screen
		// creation, not the booked slot.
		if(!mIsTypeRegist){
			mLayoutAppointTime.setVisibility(View.VISIBLE);
			mTvAppointTime.setText(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		}else{
			mLayoutAppointTime.setVisibility(View.GONE);
		}
		
		if(mSubHos != null)
			getSupportActionBar().setSubtitle(mSubHos.getHospName());
		
		if(mIsTypeRegist){
			initRegistData(dct.getRegSourceID());
			mOrderPrompt.setText(R.string.prompt);
		}else{
			mOrderPrompt.setText(R.string.prompt_appoint);
			// The order date can carry a full-width "（" suffix; only the text before it is copied
			// into dct, e.g. "X（Y）" becomes "X".
			if(dct.getOrderDate() == null && orderDate != null){
				dct.setOrderDate(orderDate.split("（")[0]);
			}
			// Without an order date the appointment request is never sent and the screen closes
			// right after the toast.
			if(orderDate != null){
				initAppointData(dct.getRegSourceID());
			}else{
				showToast("预约时间为空,请重新预约");
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}
			// The order identity row appears only when the hospital setting returns exactly 1, and
			// only on the appointment path.
			if(HospitalParams.isShowOrderIdentity() == 1){
				mLlOrderIdentity.setVisibility(View.VISIBLE);
			}else{
				mLlOrderIdentity.setVisibility(View.GONE);
			}
		}
		
		// Message 1 finishes the screen with the slide animation; handleBack and the registration
		// error callback post it with a 1000 ms delay so the toast is seen first.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					finish(R.anim.push_right_in, R.anim.push_right_out);
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		mDiscountMode = HospitalParams.getValue(GlobalSettings.INSTANCE.getHospitalParams(),"RegDiscountMode");
	}
	/**
	 * Back first calls AppManager.killAllActivity and then opens HomeActivity.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		AppManager.getInstance().killAllActivity();
		openActivity(HomeActivity.class);
	}
	@Override
	protected void initEvents() {
		okBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The home class comes from global settings, falling back to HomeActivity;
				// CLEAR_TOP with SINGLE_TOP reuses an existing home instance in the task instead
				// of stacking a new one.
				String home = GlobalSettings.INSTANCE.getHomeActivity();
				if(home == null)
					home = "com.peldalin.selfplatform.ui.HomeActivity";
				i.setClassName(getApplicationContext(), home);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				startActivity(i);
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}
		
		});
	}

	/**
	 * 初始化
	 */
	public void initRegistData(String regSourceID)
	{
	    // Same-day registration request; the G1214 result supplies the wait number and treatment
	    // location, while names and fees come from dct and dept.
	    ApiCodeTemplate.doRegistAsync(null,
                "OrderInfoActivity",
                mLoadingView,
                this.cardInfo,
                this.mFromIntentTypeID,
                this.patientInfo,
                regSourceID,
                this.dct,
                this.dept,
                this.mSubHos,
                new RequestCallback<G1214>()
                {

                    @Override
                    public void onRequestSuccess(G1214 result)
                    {
                        if (result != null)
                        {// 挂号成功
                            showToast("挂号成功！");
                            orderLayout.setVisibility(View.VISIBLE);
                            // The literal string "null" from the server is shown as blank.
                            serialNumber.setText("null".equals(result.getWaitTreatNo()) ? "" : result.getWaitTreatNo());
	                        personDct.setText(curFamilyMember.getName());
	            			if(mSubHos != null){
	            				hospital.setText(GlobalSettings.INSTANCE.getHospitalName()+" - "+
	            						mSubHos.getHospName());
	            			}else{
	            				hospital.setText(GlobalSettings.INSTANCE.getHospitalName());
	            			}
	            			// Department name prefers dct and falls back to the dept passed in
	            			// when dct's is empty.
	            			if(!TextUtil.isEmpty(dct.getDeptName())){
	            				department.setText(dct.getDeptName());
	            			}else{
	            				department.setText(dept.getDeptName());
	            			}
	            			// An empty source name hides the whole doctor row rather than showing
	            			// a blank value.
	            			if(TextUtil.isEmpty(dct.getRegSourceName())){
	            				doctor_layout.setVisibility(View.GONE);
	            			}else{
	            				doctor.setText(dct.getRegSourceName());
	            			}
	            			if(!TextUtil.isEmpty(result.getTreatLocation())){
	            				treatLoaction.setText(result.getTreatLocation());
	            			}else{
	            				treatLoaction_layout.setVisibility(View.GONE);
	            			}
	            			if(TextUtil.isEmpty(dct.getRankName())){
	            				doctor_rank_layout.setVisibility(View.GONE);
	            			}else{
	            				doctorRank.setText("null".equals(dct.getRankName()) ? "" : dct.getRankName());
	            			}
	            			// A timeRegion of "0" means no half-day label; any other value n picks
	            			// entry n-1, e.g. "2" appends timeregions[1].
	            			String[] timeregions = getResources().getStringArray(R.array.timeRegion);
	            			// Same-day registrations use today's date; otherwise the stored order
	            			// date of dct is shown.
	            			if(mIsTypeRegist){
	            				if (dct.getTimeRegion().equals("0")) {
									rgtTime.setText(CommonUtils
											.phareDateFormat("yyyy-MM-dd",
													new Date()));
								} else {
									rgtTime.setText(CommonUtils.phareDateFormat(
											"yyyy-MM-dd", new Date())
											+ timeregions[Integer.valueOf(dct
													.getTimeRegion()) - 1]);
								}
	            			}else{
	            				if(dct.getTimeRegion().equals("0")){
	            					rgtTime.setText(dct.getOrderDate());
	            				}else{
	            					rgtTime.setText(dct.getOrderDate() + timeregions[Integer.valueOf(dct.getTimeRegion()) - 1]);
	            				}
	            			}
	            			
	            			// In discount mode the text shows the total fee and the waived amount,
	            			// highlighted around "免"; otherwise only the total fee plus the
	            			// currency unit.
	            			if ("1".equalsIgnoreCase(mDiscountMode))
							{
								subscribePay
										.setText(CommonUtils
												.cashGreenText(
														String.format(
																"%s元（已减免%s元）",
																CommonUtils.formatCash(dct.getTotalRegFee()),
																CommonUtils.formatCash(dct.getDiscountFee())),
														"免"));
							}
	            			else
	            			{
	            				subscribePay.setText(CommonUtils.formatCash(dct.getTotalRegFee())
										+ getString(R.string.moneyUnit));
	            			}
                        }
                        else
                        {
                            handleBack(R.string.msg_error_commit_failed);
                        }
                    }

                    @Override
                    public void onRequestError(RequestError error)
                    {
                        CommonUtils.showError(OrderInfoActivity.this,
                                (Exception)error.getException());
                        // On a failed registration the error is shown and the screen closes after
                        // one second.
                        mHandler.sendEmptyMessageDelayed(1, 1000l);
                    }
                });
	}
	
	public void initAppointData(String regSourceID){	
        // Appointment request; unlike registration it also sends payMode and does not pass
        // mSubHos.
        ApiCodeTemplate.doOrderRegistAsync(null, 
        		"OrderInfoActivity", 
        		mLoadingView,
        		this.cardInfo, 
        		this.mFromIntentTypeID, 
        		payMode, 
        		this.patientInfo, 
        		regSourceID, 
        		this.dct,
        		this.dept, 
        		new RequestCallback<G1414>(){

					@Override
					public void onRequestSuccess(G1414 result) {
						if (result != null) {
							showToast(R.string.msg_success_appoint);
							orderLayout.setVisibility(View.VISIBLE);
							// An empty wait number hides its row, since appointments may not get
							// one yet.
							if(TextUtil.isEmpty(result.getWaitTreatNo())){
								mLlWaitNo.setVisibility(View.GONE);
								serialNumber.setText("");
							}else{
								mLlWaitNo.setVisibility(View.VISIBLE);
								serialNumber.setText(result.getWaitTreatNo());
							}
							   personDct.setText(curFamilyMember.getName());
			            			if(mSubHos != null){
			            				hospital.setText(GlobalSettings.INSTANCE.getHospitalName()+" - "+
			            						mSubHos.getHospName());
			            			}else{
			            				hospital.setText(GlobalSettings.INSTANCE.getHospitalName());
			            			}
			            		// The order identity is set only when it is neither null nor the
			            		// string "null"; otherwise the view keeps its layout text.
			            		if(!"null".equals(result.getOrderIdentity()) && result.getOrderIdentity() != null)
			            			mOrderIdentity.setText(result.getOrderIdentity());
			            		// A department name of "null" from dct falls back to dept; an
			            		// empty one is shown as is.
			            		department.setText("null".equals(dct.getDeptName()) ? dept.getDeptName() : dct.getDeptName());
			            		doctor.setText("null".equals(dct.getRegSourceName()) ? "" : dct.getRegSourceName());
			            			if(!TextUtil.isEmpty(result.getTreatLocation())){
			            				treatLoaction.setText(result.getTreatLocation());
			            			}else{
			            				treatLoaction_layout.setVisibility(View.GONE);
			            			}
			            			if(TextUtil.isEmpty(dct.getRankName())){
			            				doctor_rank_layout.setVisibility(View.GONE);
			            			}else{
			            				doctorRank.setText("null".equals(dct.getRankName()) ? "" : dct.getRankName());
			            			}
			            			String[] timeregions = getResources().getStringArray(R.array.timeRegion);
			            			// With an exact slot the date is followed by the formatted
			            			// start–end time; otherwise the half-day label rule from the
			            			// registration path applies.
			            			if(mHasDetailTime){
			            				rgtTime.setText(dct.getOrderDate() + " "
								+ CommonUtils.formatTimePoint(dct.getStartTime(),dct.getEndTime()));
			            			}else{
			            				rgtTime.setText(dct.getOrderDate() + ("0".equals(dct.getTimeRegion()) ? "" : timeregions[Integer.valueOf(
			            			dct.getTimeRegion()) - 1]));
			            			}
			            			if ("1".equalsIgnoreCase(mDiscountMode))
									{
										subscribePay
												.setText(CommonUtils
														.cashGreenText(
																String.format(
																		"%s元（已减免%s元）",
																		CommonUtils.formatCash(dct.getTotalRegFee()),
																		CommonUtils.formatCash(dct.getDiscountFee())),
																"免"));
									}
			            			else
			            			{
			            				// A regFee of 0 falls back to the total fee, e.g. regFee 0
			            				// and total 10 shows 10 plus the unit; any non-zero regFee
			            				// is shown instead of the total.
			            				subscribePay.setText(CommonUtils.cashText(CommonUtils.formatCash(dct.getRegFee()==0?dct.getTotalRegFee():dct.getRegFee()) + getString(R.string.moneyUnit)));
			            			}
						} 
						else {
							handleBack(R.string.msg_error_commit_failed);
						}
					}

					@Override
					public void onRequestError(RequestError error) {
						Exception exception = (Exception) error.getException();
						Logger.e("OrderInfoActivity", "initAppointData#onRequestError", exception);
						// The message of the exception's cause is shown when present; otherwise a
						// generic service-disconnected message is used, including when no
						// exception is attached.
						if(exception != null && exception.getCause() != null)
							handleBack(exception.getCause().getLocalizedMessage());
						else
							handleBack(R.string.msg_service_disconnected);
					}
        });
	}

	/**
	 * Shows a long toast and schedules the delayed close through message 1; the String overload
	 * below does the same with literal text.
	 */
	private void handleBack(int resId){
		showLongToast(resId);
		mHandler.sendEmptyMessageDelayed(1, 1000l);
	}
	
	private void handleBack(String msg){
		showLongToast(msg);
		mHandler.sendEmptyMessageDelayed(1, 1000l);	
	}
}
