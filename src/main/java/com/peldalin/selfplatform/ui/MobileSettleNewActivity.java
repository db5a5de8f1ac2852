/*
 * Shows the card number, user name and charge amount passed in the launching intent, offers the
 * payment channels that the hospital parameters enable, and on commit creates an order on the
 * server and hands the result to PayMode to start payment. The intent fields are read once and
 * reused for display and for the order. The check listener keeps the chosen channel code in
 * mPayMode, which the order and payment both use. Failures post message 8193 to mHandler, which
 * closes the page one second later.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.beans.OrderParamater;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.module.net.response.OrderResult;
import com.peldalin.selfplatform.module.pay.common.PayMode;
import com.peldalin.selfplatform.module.pay.zhifubao.Product;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobileSettleNewActivity extends BaseActivity {

	private final static String TAG = MobileSettleNewActivity.class
			.getSimpleName();
	View mLayoutPayMode;
	Button mBtnCommit;

	RadioButton mRbAliPay;
	RadioButton mRbWeixin;
	RadioButton mRbUPay;
	RadioButton mRbBOC;
	RadioButton mRbICBC;
	RadioButton mRbBCM;
	RadioButton mRbCCB;
	TextView mTvTransactionValue;
	TextView mTvUserName;
	TextView mTvCardNo;

	RadioButton mRbMedicalCard;

	View mDivMedicalCard;

	/**
	 * Declared as the base record type, but handleIntent fills it by casting the "CardInfo" extra
	 * to ExT_Phr_CardBindRec.
	 */
	T_Phr_CardBindRec mFromIntentCardInfo;
	private G1417 mFromIntentDoctInfo;
	String mFromIntentUserName;
	String mFromIntentTransactionValue;
	String mFromIntentOrdrerFlag;
	private G1211 mFromIntentDeptInfo;
	private String mFromIntentOrderDate;
	
	// 记录用户选中的支付方式
	private String mPayMode;

	/**
	 * 切换不同支付方式
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {

		// A button that loses its check also fires this listener; ignoring false keeps mPayMode on
		// the button just checked.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.pay_mode_alipay:
					mPayMode = "7";
					break;
				case R.id.pay_mode_weixin:
					mPayMode = "6";
					break;
				case R.id.pay_mode_upay:
					mPayMode = "9";
					break;
				case R.id.pay_mode_boc:
					mPayMode = "10";
					break;
				case R.id.pay_mode_icbc:
					mPayMode = "12";
					break;
				case R.id.pay_mode_bcm:
					mPayMode = "13";
					break;
				case R.id.pay_mode_ccb:
					mPayMode = "14";
					break;
				// Of the eight buttons given this listener, only the medical-card button has no
				// case above, so selecting it sets "1".
				default:
					mPayMode = "1";
					break;
				}
			}
		}
	};

	/**
	 * Read from the "patientInfo" extra and passed into the order request unchanged.
	 */
	G1011 mFromIntentPatientInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mobile_settle_new);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addHomeButton();

		// The order of these calls matters. initViews reads the intent fields and creates
		// mHandler. initEvents attaches listeners to views that initViews found.
		// handleHospitalParams checks buttons, and the error path below posts to mHandler.
		handleIntent();
		initViews();
		initEvents();
		try {
			handleHospitalParams();
		} catch (Exception e) {
			CommonUtils.showError(this, e);
			Logger.e(TAG, "onCreate#handleHospitalParams", e);

			// just exit page
			mHandler.sendEmptyMessageDelayed(8193, 1000);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mTvCardNo = (TextView) findViewById(R.id.card_no);
		mTvUserName = (TextView) findViewById(R.id.user_name);
		mTvTransactionValue = (TextView) findViewById(R.id.transaction_value);

		// Needs handleIntent to have run first; a missing "CardInfo" extra leaves this field null
		// and this call throws.
		mTvCardNo.setText(mFromIntentCardInfo.getCardNo());
		mTvUserName.setText(mFromIntentUserName);
		// The charge text is shown exactly as received, with only the sign prefixed: "50.00" shows
		// as "￥50.00".
		mTvTransactionValue.setText("￥" + mFromIntentTransactionValue);

		mLayoutPayMode = findViewById(R.id.layout_pay_mode);

		mRbAliPay = (RadioButton) findViewById(R.id.pay_mode_alipay);
		mRbUPay = (RadioButton) findViewById(R.id.pay_mode_upay);
		mRbWeixin = (RadioButton) findViewById(R.id.pay_mode_weixin);
		mRbBOC = (RadioButton) findViewById(R.id.pay_mode_boc);
		mRbICBC = (RadioButton) findViewById(R.id.pay_mode_icbc);
		mRbBCM = (RadioButton) findViewById(R.id.pay_mode_bcm);
		mRbCCB = (RadioButton) findViewById(R.id.pay_mode_ccb);
		mRbMedicalCard = (RadioButton) findViewById(R.id.pay_mode_medical_card);

		mDivAliPay = findViewById(R.id.div_zhifubao);
		mDivUPay = findViewById(R.id.div_upay);
		mDivWeixin = findViewById(R.id.div_weixin);
		mDivBOC = findViewById(R.id.div_boc);
		mDivICBC = findViewById(R.id.div_icbc);
		mDivBCM = findViewById(R.id.div_bcm);
		mDivCCB = findViewById(R.id.div_ccb);
		mDivMedicalCard = findViewById(R.id.div_cardPay);
		mBtnCommit = (Button) findViewById(R.id.payBtn);

		// Message 8193 is the only code handled: it closes the page with the push-right
		// animations. Returning false lets the Handler's own handleMessage run as well.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 8193:
					finish(R.anim.push_right_in, R.anim.push_right_out);

					break;
				}

				return false;
			}
		});

	}

	private void handleIntent() {
		Intent intent = getIntent();
		// Some extras are read through this Bundle and others through the Intent getters; both
		// read the same extras.
		Bundle bundle = intent.getExtras();
		mFromIntentTransactionValue = bundle.getString("ChargeValue");
		mFromIntentUserName = bundle.getString("Name");
		mFromIntentOrdrerFlag = bundle.getString("flag");
		mFromIntentDoctInfo = (G1417) intent.getSerializableExtra("Dct");
		mFromIntentDeptInfo = (G1211) intent.getSerializableExtra("Dept");
		mFromIntentOrderDate = intent.getStringExtra("OrderDate");

		// Throws ClassCastException if the extra holds another record type.
		mFromIntentCardInfo = (ExT_Phr_CardBindRec) intent
				.getSerializableExtra("CardInfo");

		mFromIntentPatientInfo = (G1011) intent
				.getSerializableExtra("patientInfo");

	}

	/** 支付渠道布局 * */
	View mDivAliPay;
	View mDivUPay;
	View mDivWeixin;
	View mDivBOC;
	View mDivICBC;
	View mDivBCM;
	View mDivCCB;

	@Override
	protected void initEvents() {
		/** 支付方式选择监听 * */
		mRbAliPay.setOnCheckedChangeListener(mOnCheckChangedListener);
		mRbUPay.setOnCheckedChangeListener(mOnCheckChangedListener);
		mRbWeixin.setOnCheckedChangeListener(mOnCheckChangedListener);
		mRbBOC.setOnCheckedChangeListener(mOnCheckChangedListener);
		mRbICBC.setOnCheckedChangeListener(mOnCheckChangedListener);
		mRbBCM.setOnCheckedChangeListener(mOnCheckChangedListener);
		mRbCCB.setOnCheckedChangeListener(mOnCheckChangedListener);
		mRbMedicalCard.setOnCheckedChangeListener(mOnCheckChangedListener);

		mBtnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createOrderAsync();

			}
		});
	}

	/**
	 * 处理医院参数
	 */
	private void handleHospitalParams() throws Exception {
		// Builds the list of enabled channel codes, then shows and pre-checks the matching
		// buttons.
		Map<String, String> params = GlobalSettings.INSTANCE
				.getHospitalParams();
		final List<String> currentSupportedPayTypeList = new LinkedList<String>();

		// 加入预约支持的支付方式
		currentSupportedPayTypeList.addAll(HospitalParams.getFields(HospitalParams.getValue(params, "RegisterPayType")));
		// Both parameters are appended without removing duplicates, so a code listed in both
		// counts twice. For example, "7" in each gives a size of 2, so the code takes the
		// branching path below instead of the single-mode check.
		currentSupportedPayTypeList.addAll(HospitalParams.getFields(HospitalParams.getValue(params, "OrderRegisterPayType")));

		// 加入微信支付方式
		PayMode.getInstance().addWXPayMode(currentSupportedPayTypeList);

		// 如果只有一种支付方式且为"1"、"11"或"0"，则用户无需选择，直接隐藏view
		if (currentSupportedPayTypeList.size() == 1) {
			// With one code of "1", "11" or "0", the whole pay-mode area is hidden. Any other
			// single code leaves the area shown, and this method checks no button.
			if (currentSupportedPayTypeList.contains("1")
					|| currentSupportedPayTypeList.contains("11")
					|| currentSupportedPayTypeList.contains("0")) {
				mLayoutPayMode.setVisibility(View.GONE);
			}

		} else {

			// setChecked(true) fires the listener set up in initEvents, so mPayMode follows the
			// last button checked here. Codes with no matching button, such as "1", are skipped.
			boolean hasPayModeChecked = false;
			for (String payType : currentSupportedPayTypeList) {
				if (payType.equals("7")) {
					mRbAliPay.setVisibility(View.VISIBLE);
					mDivAliPay.setVisibility(View.VISIBLE);
					// Unlike the others, the "7" button is checked without testing
					// hasPayModeChecked. For the list ["9","7"], "9" is checked first and then
					// "7", so mPayMode ends as "7".
					mRbAliPay.setChecked(true);
					hasPayModeChecked = true;
				} else if (payType.equals("9")) {
					mRbUPay.setVisibility(View.VISIBLE);
					mDivUPay.setVisibility(View.VISIBLE);
					if (hasPayModeChecked == false) {
						mRbUPay.setChecked(true);
						hasPayModeChecked = true;
					}
				} else if (payType.equals("6")) {
					mRbWeixin.setVisibility(View.VISIBLE);
					mDivWeixin.setVisibility(View.VISIBLE);
					if (hasPayModeChecked == false) {
						mRbWeixin.setChecked(true);
						hasPayModeChecked = true;
					}
				} else if (payType.equals("10")) {
					mRbBOC.setVisibility(View.VISIBLE);
					mDivBOC.setVisibility(View.VISIBLE);
					if (hasPayModeChecked == false) {
						mRbBOC.setChecked(true);
						hasPayModeChecked = true;
					}
				} else if (payType.equals("12")) {
					mRbICBC.setVisibility(View.VISIBLE);
					mDivICBC.setVisibility(View.VISIBLE);
					if (hasPayModeChecked == false) {
						mRbICBC.setChecked(true);
						hasPayModeChecked = true;
					}
				} else if (payType.equals("13")) {
					mRbBCM.setVisibility(View.VISIBLE);
					mDivBCM.setVisibility(View.VISIBLE);
					if (hasPayModeChecked == false) {
						mRbBCM.setChecked(true);
						hasPayModeChecked = true;
					}
				} else if (payType.equals("14")) {
					mRbCCB.setVisibility(View.VISIBLE);
					mDivCCB.setVisibility(View.VISIBLE);
					if (hasPayModeChecked == false) {
						mRbCCB.setChecked(true);
						hasPayModeChecked = true;
					}
				}
			}
		}
	}

	/**
	 * Called from the commit button each time it is tapped; a flag of "-1" stops it before any
	 * request is sent.
	 */
	private void createOrderAsync() {
		// 判断flag=-1 暂未开放
		if (mFromIntentOrdrerFlag.equals("-1")) {
			showToast("该支付暂未开放，敬请期待!");
			return;
		}

		final T_Phr_BaseInfo baseInfo = GlobalSettings.INSTANCE
				.getCurrentFamilyAccount();

		OrderParamater paramater = new OrderParamater();
		paramater.setUserInfo(GlobalSettings.INSTANCE.getCurrentUser());
		paramater.setBaseInfo(baseInfo);
		paramater.setPayType(mPayMode);
		// The same flag is sent as the business type and later passed to payment as "Type".
		paramater.setBussinessType(mFromIntentOrdrerFlag);
		// The charge text must parse as a double; otherwise Double.valueOf throws
		// NumberFormatException.
		paramater.setTransactionValue(Double
				.valueOf(mFromIntentTransactionValue));
		paramater.setCardInfo(mFromIntentCardInfo);
		paramater.setDct(mFromIntentDoctInfo);
		paramater.setPatientInfo(mFromIntentPatientInfo);

		// The callback runs after the request completes. On a non-null result it starts payment
		// through the chosen channel. A null result or an error shows a message and then closes
		// the page after 1000 ms via 8193.
		ApiCodeTemplate.createOrderAsync(this, TAG, paramater,
				new RequestCallback<OrderResult>() {

					@Override
					public void onRequestSuccess(OrderResult result) {
						if (result != null) {
							Product product = new Product();
							product.setSubject("预交金充值");
							product.setBody(
									GlobalSettings.INSTANCE.getHospitalName());
							// The price is the original charge text, not the parsed double sent
							// with the order.
							product.setPrice(mFromIntentTransactionValue);

							Bundle bundle = new Bundle();
							bundle.putString("OrderNo",
									result.getOrderNo());
							bundle.putString("IDCard",
									baseInfo.getIDCard());
							bundle.putString("Name",
									mFromIntentUserName);
							bundle.putSerializable("Product", product);
							bundle.putString("CardValue",
									mFromIntentCardInfo.getCardNo());
							bundle.putString("Type",
									mFromIntentOrdrerFlag);
							// PrepayId travels with the OrderNo from the same result, so
							// PayMode.pay receives both server values alongside the display data.
							bundle.putString("PrepayId",
									result.getPrepayId());

							// mPayMode picks the payment channel, so it is the code last set by
							// the check listener.
							PayMode.getInstance().pay(
									MobileSettleNewActivity.this, mPayMode,
									bundle);

						} else {

							showToast(R.string.msg_service_disconnected);
							mHandler.sendEmptyMessageDelayed(8193, 1000);

						}

					}

					@Override
					public void onRequestError(RequestError error) {
						CommonUtils.showError(MobileSettleNewActivity.this,
								(Exception) error.getException());
						mHandler.sendEmptyMessageDelayed(8193, 1000);

					}

				});
	}

}
