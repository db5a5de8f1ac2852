/*
 * Shows a confirmation screen for a registration or an appointment. It displays the current family
 * member's details, the chosen doctor source, the time and the fee, then lets the user pick a
 * payment method and confirm. On create it reads hospital parameters to decide which payment
 * options and modes apply, fills the views from intent extras, and loads the member's bound cards.
 * The first card with a number is chosen and its balance fetched, which also stores the patient
 * record that later requests need. Checkbox handlers keep a single payment method selected and set
 * identify, which the confirm button uses to route between card payment with an SMS code, the boc
 * web page, a zhifubao order built in createOrder, or an unpaid appointment. Card payment and
 * unpaid appointments continue in OrderInfoActivity with a PayMode extra of "1" or "0".
 */
package com.peldalin.selfplatform.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.OrderInfo;
import com.peldalin.selfplatform.module.net.request.PayInfo;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1011;
import com.peldalin.selfplatform.module.net.request.T1214;
import com.peldalin.selfplatform.module.net.request.T1414;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.request.UserInfo;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.module.net.response.OrderResult;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.module.pay.boc.BocWebActivity;
import com.peldalin.selfplatform.module.pay.xml.XmlParser;
import com.peldalin.selfplatform.module.pay.zhifubao.ExternalPartner;
import com.peldalin.selfplatform.module.pay.zhifubao.Product;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.selfplatform.ui.view.ShakableEditText;
import com.peldalin.selfplatform.ui.view.ValidateButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class RegisterConfirmActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Bound card chosen in loadBindedCardAsync. It stays null until a record with a card number is
	 * found, yet the confirm handler and createOrder read it.
	 */
	private ExT_Phr_CardBindRec cardInfo;
	private T_Phr_BaseInfo personInfo;
	private T_UserInfo userInfo;
	/**
	 * Doctor or register-source record from the "Dct" extra. Its fee, time region and IDs feed the
	 * views and every request built here.
	 */
	private G1417 dct;
	private G1211 dept;
	/**
	 * Order date text from the extra. initViews may append 上午 or 下午 to it, and the suffixed text
	 * is what later screens and requests receive.
	 */
	private String orderDate;
	/**
	 * True for a registration (flag "1") and false for an appointment (flag "2"). Read from
	 * "Is_type_regist", defaulting to true.
	 */
	private boolean mIsRegist;
	/**
	 * When true, appointments show the source's start and end time instead of the half-day marker.
	 */
	private boolean hasDetailTime;
	private G1017 mSubHos;

	/**
	 * Guards the non-card confirm path against repeat submissions. It is set false when leaving
	 * for payment and set true again only in createOrder's callbacks.
	 */
	private boolean pay_flag = true;

	private TextView personDctTV;
	private TextView sexTV;
	private TextView mobileTV;
	private TextView IDNumberTV;
	private TextView departmentTV;
	private TextView hospitalTV;
	private TextView doctorTV;
	private TextView rgtTimeTV;
	private TextView amountTV;
	private TextView doctorRank;

	private Button confirmBtn;
	private ValidateButton bind_validate;

	private TextView cardMoney;

	/**
	 * Holds the SMS code returned in getValidateCode; validate() checks the typed input against
	 * it.
	 */
	private ValidateCodeService mCodeService = null;
	private ShakableEditText validate_code;

	private View validate_layout;
	private TextView payHint;
	private TextView tv_card;
	private View rg_layout;
	private RadioGroup mRadioGroup;
	private RadioButton payRadioButton;
	private RadioButton noPayRadioButton;

	/**
	 * Container of the payment method rows. It is hidden when there is a single method or when the
	 * user chose not to pay now.
	 */
	private View settle_layout;
	// layout
	private View cardPay_layout; // 卡支付方式布局
	private View zhifubao_layout; // 支付宝支付方式布局
	private View palpay_layout; // 银联支付方式布局
	private View weixin_layout;  // 微信支付方式布局
	
	
	private View boc_layout;
	private View icbc_layout;
	private View bcm_layout;
	private View ccb_layout;
	
	// iv
	private CheckBox cardPay_iv; // 卡支付支付标识图标
	private CheckBox zhifubao_iv; // 支付宝支付标识图标
	private CheckBox palpay_iv; // 银联支付标识图标
	private CheckBox weixin_iv; // 微信支付标识图标
	
	private CheckBox boc_iv;
	private CheckBox icbc_iv;
	private CheckBox bcm_iv;
	private CheckBox ccb_iv;
	
	/**
	 * True while card payment is the selected method; the confirm handler sends every other method
	 * down the non-card branch.
	 */
	private boolean identify = true;

	
	/**
	 * Set in initViews from mIsRegist. It also selects the business type and which inner request
	 * createOrder builds.
	 */
	private String flag = "0";// 1-挂号 2-预约挂号 ...
	private List<String> list;
	/**
	 * Row with the SMS code input, shown while card payment is chosen or when an appointment's
	 * only payment code is "0".
	 */
	private View shakeValue_layout;
	/**
	 * Result of the balance request, holding the balance and the patient ID; null until
	 * loadBindCardMoney gets a result.
	 */
	private G1011 patientInfo;
	/**
	 * Takes the value 0, 1 or 2, derived from the IsAppointPaid parameter in onCreate. With 0,
	 * appointments hide the pay/no-pay choice and can continue unpaid only after the SMS code
	 * passes validate().
	 */
	private int mAppointPayType = 0;
	/**
	 * Payment method codes from the PayType parameter. It is null when that parameter is absent,
	 * and then initSettle never runs.
	 */
	private List<String> settleParams;
	private View cardPay_div;
	private View zhifubao_div;
	private View palPay_div;
	
	private View weixin_div;
	
	private View boc_div;
	private View bcm_div;
	private View ccb_div;
	
	/**
	 * True only when the MobileFunctionList parameter maps to home item position 2.
	 * loadBindCardMoney uses it to decide whether the confirm button is enabled.
	 */
	private boolean canSettle = true;
	private View doctor_layout;
	/**
	 * Whether the user pays now. It is false for appointments when mAppointPayType is 0 and is
	 * otherwise driven by the pay/no-pay radio group.
	 */
	private boolean isPay = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_confirm);

		// Hospital parameters decide which payment codes, appointment payment modes and mobile
		// functions apply to this screen.
		Map<String, String> map = GlobalSettings.INSTANCE.getHospitalParams();
		if (map.get("PayType") != null)
			settleParams = HospitalParams.getFields(map.get("PayType"));

		List<String> appointPayParams = HospitalParams.getFields(map.get("IsAppointPaid"));

		// Collects distinct home-item positions for the configured mobile functions.
		// isShowHomeItem returns -1 for items that do not map, and a position already collected is
		// skipped.
		List<String> params = HospitalParams.getFields(map.get("MobileFunctionList"));
		HospitalParams hparams = new HospitalParams();
		hparams.initHomeParamsMapping();
		List<Integer> supportedItems = new ArrayList<Integer>();
		for(int i = 0; i < params.size(); i ++){
			int pos = hparams.isShowHomeItem(params.get(i), 18);
			if(pos != -1){
				if(!supportedItems.contains(pos)){
					supportedItems.add(pos);
				}
			}
		}
		// canSettle depends only on whether position 2 was among the mapped items.
		if(supportedItems.contains(2))
			canSettle = true;
		else
			canSettle = false;

		// Example: IsAppointPaid fields ["0","1"] give 2, ["0"] gives 0, and ["1"] or an empty
		// list give 1.
		if (appointPayParams.contains("0")
				&& appointPayParams.contains("1")) {
			mAppointPayType = 2;
		} else if (appointPayParams.contains("0")) {
			mAppointPayType = 0;
		} else  {
			mAppointPayType = 1;
		}
		
		list = new ArrayList<String>();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addHomeButton();
		// Message 8193 closes the screen with the slide-out animation; createOrder posts it with a
		// one-second delay after a failure.
		mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 8193:
					finish(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
				return false;
			}
		});

		// initViews must run before initEvents, which attaches listeners to the views it finds.
		// The card load starts last so its callbacks can write into those views.
		initViews();
		initEvents();
		
		loadBindedCardAsync();
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in initEvents so it does not outlive the activity.
		if (mSmsReceiver != null)
			unregisterReceiver(mSmsReceiver);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		shakeValue_layout = findViewById(R.id.shakeValue_layout);
		validate_layout = findViewById(R.id.validate_layout);

		confirmBtn = (Button) findViewById(R.id.confirmRgtBtn);

		personDctTV = (TextView) findViewById(R.id.personDct);
		sexTV = (TextView) findViewById(R.id.sex);
		mobileTV = (TextView) findViewById(R.id.mobile);
		IDNumberTV = (TextView) findViewById(R.id.IDNumber);
		departmentTV = (TextView) findViewById(R.id.departmentTV);
		hospitalTV = (TextView) findViewById(R.id.register_confirm_hospital);
		doctorTV = (TextView)findViewById(R.id.doctor);
		doctor_layout = findViewById(R.id.doctor_layout);
		rgtTimeTV = (TextView) findViewById(R.id.rgtTime);
		amountTV = (TextView) findViewById(R.id.amount);

		cardMoney = (TextView) findViewById(R.id.cardMoney);
		doctorRank = (TextView) findViewById(R.id.doctorRank);

		bind_validate = (ValidateButton) findViewById(R.id.bind_validate);

		validate_code = (ShakableEditText) findViewById(R.id.validate_code);
		payHint = (TextView) findViewById(R.id.payHint);
		tv_card = (TextView) findViewById(R.id.sp_card);

		rg_layout = findViewById(R.id.rg_layout);
		mRadioGroup = (RadioGroup) findViewById(R.id.payRadioGroup);
		payRadioButton = (RadioButton) findViewById(R.id.payRadioButton);
		noPayRadioButton = (RadioButton) findViewById(R.id.noPayRadioButton);

		settle_layout = findViewById(R.id.settle_layout);
		// layout
		zhifubao_layout = findViewById(R.id.zhifubao_layout);
		palpay_layout = findViewById(R.id.palpay_layout);
		weixin_layout = findViewById(R.id.weixin_layout);

		boc_layout = findViewById(R.id.boc_layout);
		icbc_layout = findViewById(R.id.icbc_layout);
		bcm_layout = findViewById(R.id.bcm_layout);
		ccb_layout = findViewById(R.id.ccb_layout);
		
		cardPay_layout = findViewById(R.id.cardPay_layout);
		// iv
		cardPay_iv = (CheckBox) findViewById(R.id.cardPay_iv);
		zhifubao_iv = (CheckBox) findViewById(R.id.zhifubao_iv);
		palpay_iv = (CheckBox) findViewById(R.id.upay_iv);
		weixin_iv = (CheckBox) findViewById(R.id.weixin_iv);
		
		boc_iv = (CheckBox) findViewById(R.id.boc_iv);
		icbc_iv = (CheckBox) findViewById(R.id.icbc_iv);
		bcm_iv = (CheckBox) findViewById(R.id.bcm_iv);
		ccb_iv = (CheckBox) findViewById(R.id.ccb_iv);

		cardPay_div = findViewById(R.id.cardPay_div);
		zhifubao_div = findViewById(R.id.zhifubao_div);
		palPay_div = findViewById(R.id.palpay_div);
		weixin_div = findViewById(R.id.weixin_div);

		boc_div = findViewById(R.id.boc_div);
		bcm_div = findViewById(R.id.bcm_div);
		ccb_div = findViewById(R.id.ccb_div);

		mCodeService = new ValidateCodeService();

		// The member and user come from global state, while the doctor, department, date and sub
		// hospital come from the launching intent.
		Intent intent = getIntent();
		personInfo = GlobalSettings.INSTANCE.getCurrentFamilyAccount();

		userInfo = GlobalSettings.INSTANCE.getCurrentUser();

		dct = (G1417) intent.getSerializableExtra("Dct");
		dept = (G1211) intent.getSerializableExtra("Dept");
		orderDate = intent.getStringExtra("OrderDate");
		mIsRegist = intent.getBooleanExtra("Is_type_regist", true);
		hasDetailTime = intent.getBooleanExtra("hasDetailTime", false);
		// A sub hospital, when passed, appears as the action bar subtitle and after the hospital
		// name.
		mSubHos = intent.getParcelableExtra("key_sub_hospital");
		if(mSubHos != null){
			getSupportActionBar().setSubtitle(mSubHos.getHospName());
		}
		// A registration always hides the pay/no-pay radio row. An appointment shows it unless
		// mAppointPayType is 0, which also marks the appointment as unpaid.
		if (mIsRegist) {
			
			setTitle(R.string.RegisterConfirmActivity_Regist);
			flag = "1";
			rg_layout.setVisibility(View.GONE);
		} else {
			flag = "2";
			if(mAppointPayType == 0){
				rg_layout.setVisibility(View.GONE);
				isPay = false;
			}else
				rg_layout.setVisibility(View.VISIBLE);
		}

		// Any failure while filling the views, such as a null Dct or Dept extra, logs the error,
		// shows a toast and closes the screen.
		try {

			personDctTV.setText(personInfo.getName());
			// A sex value of 1 is shown as 男 and any other value as 女.
			if (personInfo.getSex() == 1)
				sexTV.setText("男");
			else
				sexTV.setText("女");

			mobileTV.setText(personInfo.getSelfPhone());
			IDNumberTV.setText(personInfo.getIDCard());
			
			departmentTV.setText(dept.getDeptName());
			
			if(mSubHos != null){
				hospitalTV.setText(GlobalSettings.INSTANCE.getHospitalName() + " - " + mSubHos.getHospName());
			} else {
				hospitalTV.setText(GlobalSettings.INSTANCE.getHospitalName());
			}
			
			// The doctor row is hidden when the source has no name.
			if (dct.getRegSourceName() != null) {
				doctorTV.setText(dct.getRegSourceName());
			} else {
				doctor_layout.setVisibility(View.GONE);
			}

			// A time region ending in "1" appends 上午 and one ending in "2" appends 下午 to orderDate
			// itself; other regions leave the date unchanged. For example, region "x2" turns date
			// D into D下午.
			if (mIsRegist) {
				if (dct.getTimeRegion().endsWith("1")) {
					// 上午
					orderDate = orderDate + "上午";
					rgtTimeTV.setText(orderDate);
				} else if (dct.getTimeRegion().endsWith("2")) {
					// 下午
					orderDate = orderDate + "下午";
					rgtTimeTV.setText(orderDate);
				} else
					rgtTimeTV.setText(orderDate);
			} else {
				// Appointments with a detailed time show the start and end time after a space and
				// leave orderDate unchanged.
				if(hasDetailTime){
					rgtTimeTV.setText(orderDate + " "
							+ CommonUtils.formatTimePoint(dct.getStartTime(), dct.getEndTime()));
				}else{
					if (dct.getTimeRegion().endsWith("1")) {
						// 上午
						orderDate = orderDate + "上午";
						rgtTimeTV.setText(orderDate);
					} else if (dct.getTimeRegion().endsWith("2")) {
						// 下午
						orderDate = orderDate + "下午";
						rgtTimeTV.setText(orderDate);
					} else {
						rgtTimeTV.setText(orderDate);
					}
				}
			}

			// The fee shown is RegFee, or TotalRegFee when RegFee is exactly 0.0. For example,
			// RegFee 0.0 with TotalRegFee 15 shows 15 formatted with 元. The same choice is
			// repeated wherever the fee is used.
			amountTV.setText(CommonUtils.cashText(""
					+ CommonUtils.formatCash((dct.getRegFee() == 0.0 ? dct
							.getTotalRegFee() : dct.getRegFee())) + "元"));

			doctorRank.setText(dct.getRankName());
		} catch (Exception e) {
			Logger.e("RegisterConfirmActivity", "initViews", e);
			showToast(R.string.msg_error_regist_data);
			finish(R.anim.push_right_in, R.anim.push_right_out);
		}

		// Switching between pay and no-pay shows or hides the payment chooser and changes its
		// hint. The code input then follows whether card payment is checked.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.payRadioButton){
					isPay = true;
					settle_layout.setVisibility(View.VISIBLE);
					payHint.setText(R.string.register_confirm_hint_pay);
				} else if(checkedId == R.id.noPayRadioButton){
					isPay = false;
					settle_layout.setVisibility(View.GONE);
					payHint.setText(R.string.register_confirm_hint_noPay);
				} 
				if(cardPay_iv.isChecked()){
					shakeValue_layout.setVisibility(View.VISIBLE);
				} else {
					shakeValue_layout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Configures the payment chooser from settleParams. It runs at the end of initEvents, after
	 * the checkbox listeners are attached, so each setChecked here also runs onCheckedChanged and
	 * unchecks the other boxes. With ["1","7"], card pay is checked first and then zhifubao, which
	 * leaves zhifubao selected and identify false.
	 */
	public void initSettle(){
		// An appointment whose only code is "0" hides the chooser and shows just the SMS code
		// input.
		if(settleParams.contains("0") && settleParams.size() == 1 && !mIsRegist){
			settle_layout.setVisibility(View.GONE);
			shakeValue_layout.setVisibility(View.VISIBLE);
		} else {
			// Code "1" makes card payment the default and hides the chooser when it is the only
			// code. Without code "1", zhifubao becomes the default.
			if(settleParams.contains("1")){
				if(settleParams.size() == 1)
					settle_layout.setVisibility(View.GONE);
				cardPay_div.setVisibility(View.VISIBLE);
				cardPay_iv.setChecked(true);
				identify = true;
			} else {
				settle_layout.setVisibility(View.VISIBLE);
				
				zhifubao_iv.setChecked(true);
				identify = false;
			}
			// The code input follows the card-pay box as it stands after the defaults above.
			if(cardPay_iv.isChecked()){
				shakeValue_layout.setVisibility(View.VISIBLE);
			} else {
				shakeValue_layout.setVisibility(View.GONE);
			}
			
			// Each of the codes "7", "9", "6" and "10" shows its method row; when it is the sole
			// code, that method is selected and the SMS code input hidden. Code "7" also selects
			// zhifubao whenever present. For appointments it checks the pay radio button, which
			// through the radio listener shows the chooser and sets isPay.
			if(settleParams.contains("7")){
				zhifubao_layout.setVisibility(View.VISIBLE);
				zhifubao_iv.setChecked(true);
				if(!mIsRegist){
					payRadioButton.setChecked(true);
				}
				if(settleParams.size() == 1) {
					identify = false;
					shakeValue_layout.setVisibility(View.GONE);
				}
				zhifubao_div.setVisibility(View.VISIBLE);
			} else {
				zhifubao_layout.setVisibility(View.GONE);
			}
			
			if(settleParams.contains("9")){
				palpay_layout.setVisibility(View.VISIBLE);
				if(settleParams.size() == 1) {
					identify = false;
					palpay_iv.setChecked(true);
					shakeValue_layout.setVisibility(View.GONE);
				}
				palPay_div.setVisibility(View.VISIBLE);
			} else {
				palpay_layout.setVisibility(View.GONE);
			}
			
			if(settleParams.contains("6")){
				weixin_layout.setVisibility(View.VISIBLE);
				if(settleParams.size() == 1) {
					identify = false;
					weixin_iv.setChecked(true);
					shakeValue_layout.setVisibility(View.GONE);
				}
				weixin_div.setVisibility(View.VISIBLE);
			} else {
				weixin_layout.setVisibility(View.GONE);
			}
			
			if(settleParams.contains("10")){
				boc_layout.setVisibility(View.VISIBLE);
				if(settleParams.size() == 1) {
					identify = false;
					boc_iv.setChecked(true);
					shakeValue_layout.setVisibility(View.GONE);
				}
				boc_div.setVisibility(View.GONE);
			} else {
				boc_layout.setVisibility(View.GONE);
			}
			icbc_iv.setVisibility(View.GONE);
			bcm_div.setVisibility(View.GONE);
			ccb_div.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches the card balance and patient record through a 1011 request. The result is kept in
	 * patientInfo, which createOrder and the confirm handler read.
	 */
	private void loadBindCardMoney(final String cardNo) {
		doCancellableAsyncTask(this,
				getString(R.string.dialog_content_loading),
				new AsyncCallback<G1011>() {
					@Override
					public G1011 callAsync() throws Exception {
						T1011 t1011 = new T1011();

						t1011.setHospCode(WebUtil.HOSP_CODE);
						t1011.setCardNo(cardNo);
						t1011.setCardType(String.valueOf(1));
						t1011.setTerminalNo(WebUtil.TERMINAL_NO());
						t1011.setNote("123");

						Request<T1011> request = new Request<T1011>();
						request.setHeader(new THeader());			
						request.getHeader().setAppCode("2");				
						request.getHeader().setAppTypeCode("phr");
						request.getHeader().setFunCode(1011);
						request.getHeader().setReqTime(
								CommonUtils.phareDateFormat(
										"yyyy-MM-dd HH:mm:ss",
										new Date()));
						request.setBody(t1011);

						JSONObject result = WebUtil
								.httpExecute(request, false);

						// The response JSON is mapped straight onto G1011 with Gson.
						return new Gson().fromJson(result.toString(), G1011.class);
					}

					@Override
					public void onPostCall(G1011 result) {
						if (result != null) {
							patientInfo = result;
							// A missing or non-numeric money value shows a zero balance instead of
							// failing.
							try{
								cardMoney.setText(CommonUtils.formatCash(Double.valueOf(result.getMoney())) + getString(R.string.moneyUnit));
							} catch (Exception e){
								cardMoney.setText(CommonUtils.formatCash(0.0) + getString(R.string.moneyUnit));
							}
							// The fee is rounded through formatCash and parsed back; for example,
							// RegFee 0.0 with TotalRegFee 8 compares 8 against the balance.
							double money = Double.valueOf(CommonUtils.formatCash(dct.getRegFee() == 0.0 ? dct.getTotalRegFee() : dct.getRegFee()));
							// This runs only when payment applies: a registration, or an
							// appointment with mAppointPayType 1 or 2. If canSettle is false, card
							// is the only configured method, and the balance is null or below the
							// fee, the button is disabled with a toast. If canSettle is true the
							// button is enabled; otherwise it keeps its current state.
							if(mIsRegist || mAppointPayType != 0){
								if(!canSettle && patientInfo != null) {
									if(settleParams != null && settleParams.size() == 1
											&& settleParams.contains("1")
											&& (patientInfo.getMoney() == null 
											|| money > Double.valueOf(patientInfo.getMoney()))){
										confirmBtn.setEnabled(false);
										Toast.makeText(
												RegisterConfirmActivity.this,
												"余额不足，请到人工窗口办理业务!",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									confirmBtn.setEnabled(true);
								}
							}
						} else {
							showErrorBackDialog(getText(R.string.msg_service_disconnected));
						}
					}

					@Override
					public void onCallFailed(Exception exception) {
						showErrorBackDialog(getText(R.string.msg_service_disconnected));
					}
				});

	}

	/**
	 * Loads the family member's bound cards. The first record with a card number becomes cardInfo,
	 * and only then is its balance loaded.
	 */
	private void loadBindedCardAsync() {
		doCancellableAsyncTask(this,
				getString(R.string.dialog_content_loading),
				new AsyncCallback<List<ExT_Phr_CardBindRec>>() {
					@Override
					public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
						return WebServiceController.getCarBindingRecs(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
					}

					@Override
					public void onPostCall(List<ExT_Phr_CardBindRec> result) {
						// A null or empty list counts as no card. If every record lacks a card
						// number, no card is chosen and no dialog appears.
						if (result != null && !result.isEmpty()) {
							list.clear();
							// use the first bound card that has a card number
							for (final ExT_Phr_CardBindRec cardBind : result) {
								if(cardBind.getCardNo() == null)
									continue;
								cardInfo = cardBind;
								tv_card.setText(cardBind.getCardNoFormat());
								loadBindCardMoney(cardBind.getCardNo());
								break;
							}
						}  else {
							// Binding now opens the card screen with request code 7, handled in
							// onActivityResult; declining closes this screen.
							CommonUtils.showNoCardDialog(RegisterConfirmActivity.this, new INoCardCallback() {

								@Override
								public void isBindNow(boolean isBind) {
									if(isBind)
										openActivityForResult(HosCardOperationActivity.class, 7);
									else
										finish(R.anim.push_right_in, R.anim.push_right_out);
								}
							});
						}
					}

					@Override
					public void onCallFailed(Exception exception) {
						Logger.e("RegisterConfirmActivity",
								"onCallFailed", exception);
						// Shows the exception's own message when it has one, else the generic
						// disconnected text. Either dialog closes the screen on confirm.
						if (exception.getLocalizedMessage() != null) {
							showErrorBackDialog(exception
									.getLocalizedMessage());
						} else {
							showErrorBackDialog(getText(R.string.msg_service_disconnected));
						}
					}
				});
	}

	/**
	 * Checkbox listeners are attached before initSettle runs, so its default selections go through
	 * onCheckedChanged.
	 */
	@Override
	protected void initEvents() {

		cardPay_layout.setOnClickListener(this);
		zhifubao_layout.setOnClickListener(this);
		palpay_layout.setOnClickListener(this);
		weixin_layout.setOnClickListener(this);
		boc_layout.setOnClickListener(this);
		icbc_layout.setOnClickListener(this);
		bcm_layout.setOnClickListener(this);
		ccb_layout.setOnClickListener(this);
		
		cardPay_iv.setOnCheckedChangeListener(this);
		zhifubao_iv.setOnCheckedChangeListener(this);
		palpay_iv.setOnCheckedChangeListener(this);
		weixin_iv.setOnCheckedChangeListener(this);
		boc_iv.setOnCheckedChangeListener(this);
		icbc_iv.setOnCheckedChangeListener(this);
		bcm_iv.setOnCheckedChangeListener(this);
		ccb_iv.setOnCheckedChangeListener(this);

		// The receiver fills the code field when a validation-code broadcast arrives; onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.peldalin.phr.ACTION_BOROADCAST_VALIDATION_CODE");
		registerReceiver(mSmsReceiver, filter);

		bind_validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getValidateCode(v);
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unpaid appointment: with mAppointPayType 0 the SMS code must pass validate();
				// otherwise it proceeds directly. The order continues in OrderInfoActivity with
				// PayMode "0".
				if(flag.equals("2") && !isPay){
					if(mAppointPayType != 0 || validate()){
						pay_flag = false;
						Bundle bundle = new Bundle();
						bundle.putSerializable("CardInfo", cardInfo);
						// The department name is copied into dct before dct is passed on.
						dct.setDeptName(dept.getDeptName());
						bundle.putBoolean("hasDetailTime", hasDetailTime);
						bundle.putSerializable("Dct", dct);
						bundle.putString("OrderDate", orderDate);
						bundle.putSerializable("patientInfo", patientInfo);
						bundle.putBoolean("Is_type_regist", mIsRegist);
						bundle.putSerializable("PersonInfo", personInfo);
						bundle.putSerializable("Dept", dept);
						bundle.putString("PayMode", "0"); // 未付款
						bundle.putParcelable("key_sub_hospital", mSubHos);
						openActivity(OrderInfoActivity.class, bundle);
					}
				} else
				if(!identify){
					if (pay_flag) {
						// boc opens BocWebActivity with the member name, card number and fee, then
						// closes this screen. zhifubao creates the order first, and the other
						// methods only show a toast.
						if (boc_iv.isChecked()) {
							pay_flag = false;
							Intent it = new Intent(RegisterConfirmActivity.this, BocWebActivity.class);
							it.putExtra("name", personInfo.getName());
							it.putExtra("cardNum", cardInfo.getCardNo());
							it.putExtra("chargeNum", dct.getRegFee() == 0.0 ? dct.getTotalRegFee() : dct.getRegFee());
							startActivity(it);
							finish(R.anim.push_right_in, R.anim.push_right_out);
						}else if(zhifubao_iv.isChecked()){
							pay_flag = false;
							createOrder();
						} else{
							Toast.makeText(RegisterConfirmActivity.this, "其他支付建设中", Toast.LENGTH_SHORT).show();
						}
					}
				} else 
				{
					// Card payment: when payment applies, a null balance or one below the fee
					// opens the recharge dialog before the code is checked. For example, fee 20.0
					// with balance "15.00" opens the dialog. No check runs while patientInfo is
					// still null.
					if (cardPay_iv.isChecked()) {
						if(mIsRegist
								|| mAppointPayType != 0){
							double money = Double.valueOf(CommonUtils.formatCash(dct.getRegFee() == 0.0 ? dct.getTotalRegFee() : dct.getRegFee()));
							if(patientInfo != null){
								if(patientInfo.getMoney() == null || money > Double.valueOf(patientInfo.getMoney())){
									showRechargeDialog();
									return;
								}
							}
						}
						// The SMS code must be filled in, match the code sent and be unexpired.
						if (!validate()) {
							return;
						}
					}
					
					// A registration checks the balance again from the shown text, taking what
					// comes before the money unit. Text that does not parse as a number shows an
					// error toast and stops.
					if(mIsRegist){
						try{
							float balance = Float.valueOf(cardMoney.getText().toString().split(getString(R.string.moneyUnit))[0]);
							if(dct.getRegFee() > balance){
								showRechargeDialog();
								return;
							}
						}catch (Exception e) {
							showToast("数据出错，请重新挂号!");
							return;
						}
					}
					
					// Continues to OrderInfoActivity with PayMode "1"; pay_flag stays false
					// afterwards.
					pay_flag = false;
					Bundle bundle = new Bundle();
					bundle.putSerializable("CardInfo", cardInfo);
					dct.setDeptName(dept.getDeptName());
					bundle.putBoolean("hasDetailTime", hasDetailTime);
					bundle.putSerializable("Dct", dct);
					bundle.putString("OrderDate", orderDate);
					bundle.putSerializable("patientInfo", patientInfo);
					bundle.putBoolean("Is_type_regist", mIsRegist);
					bundle.putSerializable("PersonInfo", personInfo);
					bundle.putSerializable("Dept", dept);
					bundle.putString("PayMode", "1"); // 预先付款
					bundle.putParcelable("key_sub_hospital", mSubHos);
					openActivity(OrderInfoActivity.class, bundle);
				}
			}
		});
		
		// initSettle needs settleParams, which is null when the PayType parameter is missing.
		if(settleParams != null)
			initSettle();
	}

	/**
	 * Builds the payment record sent inside registration and appointment requests. It holds the
	 * user ID as account, the amount, and the current time split into date and time; the bank,
	 * terminal and serial fields are left null.
	 */
	public PayInfo initPayInfo(double money) {
		String dateStr = CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss",
				new Date());
		PayInfo payInfo = new PayInfo();
		payInfo.setAuthorizeNo(null);
		payInfo.setBankPNo(null);
		payInfo.setPOSID(null);
		payInfo.setPOSSerNo(null);
		payInfo.setReceiptNo(null);
		payInfo.setTranAccount(userInfo.getUserId() + "");
		payInfo.setTranAmt(money);

		if (!TextUtils.isEmpty(dateStr)) {
			// From "yyyy-MM-dd HH:mm:ss", removing "-" and keeping 8 characters gives yyyyMMdd.
			// Removing ":" and keeping from index 11 gives HHmmss.
			payInfo.setTranDate(dateStr.replace("-", "").substring(0, 8));
			payInfo.setTranTime(dateStr.replace(":", "").substring(11));
		} else {
			payInfo.setTranDate(null);
			payInfo.setTranTime(null);
		}
		payInfo.setTranSerNo(null);
		return payInfo;
	}

	/**
	 * Creates a payment order on the server and opens ExternalPartner with it; it is reached from
	 * the zhifubao confirm path. The outer 1015 order request carries, as business data, an inner
	 * registration or appointment request converted to text by XmlParser.
	 */
	public void createOrder() {
		
		// The fee is RegFee, falling back to TotalRegFee when it is 0.0. The same amount goes into
		// the order, the inner request and the pay info.
		final double money = (dct.getRegFee() == 0.0 ? dct.getTotalRegFee() : dct.getRegFee());

		AsyncTasks
				.doSilAsyncTask(
						null,
						new AsyncCallback<OrderResult>() {
							@Override
							public OrderResult callAsync() throws Exception {
								Request<OrderInfo> request = new Request<OrderInfo>();

								request.getHeader().setFunCode(1015);
								request.getHeader().setAppTypeCode("9");
								request.getHeader().setAppCode("2");
								request.getHeader().setReqTime(
										CommonUtils.phareDateFormat(
												"yyyy-MM-dd HH:mm:ss",
												new Date()));

								request.setBody(new OrderInfo());
								request.getBody().setHospCode(WebUtil.HOSP_CODE);
								request.getBody().setCardNo(cardInfo.getCardNo());
								request.getBody().setCardType("1");
								request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
								request.getBody().setPayType("3");
								// The business type follows flag. For any other flag it is left
								// unset and no inner request is built.
								if (flag.equals("1")) {
									request.getBody().setBusinessType("1"); // 挂号
								} else if (flag.equals("2")) {
									request.getBody().setBusinessType("2"); // 预约挂号
								}
								request.getBody().setAccount(userInfo.getUserId() + "");
								request.getBody().setAmount(money);
								request.getBody().setUserName(personInfo.getName());
								request.getBody().setCardNo(cardInfo.getCardNo());
								request.getBody().setCardType("1");
								request.getBody().setIDCardNo(personInfo.getIDCard());
								request.getBody().setPhoneNo(userInfo.getMobilePhone());
								request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

								// A registration wraps a 1214 request with pay mode "7", the fee,
								// department, doctor, source and patient ID; getBusXMLy turns it
								// into the order's business data.
								if (flag.equals("1")) {
									TRequest<T1214> r1214 = new TRequest<T1214>();
									r1214.getHeader().setFunCode(1214);
									r1214.getHeader().setAppTypeCode("9");
									r1214.getHeader().setAppCode("2");
									r1214.getHeader().setReqTime(
											CommonUtils.phareDateFormat(
													"yyyy-MM-dd HH:mm:ss",
													new Date()));
									r1214.setBody(new T1214());
									r1214.getBody().setHospCode(
											WebUtil.HOSP_CODE);
									r1214.getBody()
											.setCardNo(
													cardInfo.getCardNo());
									r1214.getBody().setCardType(
											String.valueOf(cardInfo
													.getCardType()));

									r1214.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

									r1214.getBody().setDeptID(
											dept.getDeptID());
									r1214.getBody().setDoctID(
											dct.getDoctID());
									r1214.getBody().setRegSourceID(
											dct.getRegSourceID());
									r1214.getBody().setPayMode("7");
									r1214.getBody().setRegFee(money);
									r1214.getBody().setTimeRegion(orderDate);

									r1214.getBody().setTotalRegFee(
											Double.valueOf((dct
													.getTotalRegFee())));
									r1214.getBody().setTimeRegion(
											dct.getTimeRegion());
									// The patient ID comes from patientInfo, so the balance load
									// must have stored a result before an order can be built.
									r1214.getBody().setPatientID(
											patientInfo
													.getPatientID());

									r1214.getBody().setPayInfo(
											initPayInfo(money));

									request.getBody().setBusinessRequestData(
											getBusXMLy(r1214));
								} else if (flag.equals("2")) {
									// An appointment wraps a 1414 request with the same fields
									// plus the source's order date and a UserInfo built from the
									// member.
									TRequest<T1414> r1414 = new TRequest<T1414>();
									r1414.getHeader().setFunCode(1414);
									r1414.getHeader().setAppTypeCode("9");
									r1414.getHeader().setAppCode("2");
									r1414.getHeader().setReqTime(
											CommonUtils.phareDateFormat(
													"yyyy-MM-dd HH:mm:ss",
													new Date()));
									r1414.setBody(new T1414());
									r1414.getBody().setHospCode(
											WebUtil.HOSP_CODE);
									r1414.getBody()
											.setCardNo(
													cardInfo.getCardNo());
									r1414.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

									r1414.getBody().setCardType(
											String.valueOf(cardInfo
													.getCardType()));
									r1414.getBody().setDeptID(
											dept.getDeptID());
									r1414.getBody().setDoctID(
											dct.getDoctID());
									r1414.getBody().setRegSourceID(
											dct.getRegSourceID());
									r1414.getBody().setPayMode("7");
									r1414.getBody().setRegFee(money);
									r1414.getBody().setTimeRegion(orderDate);
									r1414.getBody().setTotalRegFee(
											Double.valueOf((dct.getTotalRegFee())));
									r1414.getBody().setOrderDate(dct.getOrderDate());
									r1414.getBody().setTimeRegion(dct.getTimeRegion());

									r1414.getBody().setPatientID(patientInfo.getPatientID());

									r1414.getBody().setPayInfo(initPayInfo(money));

									r1414.getBody().setUserInfo(initUserInfo(personInfo, dct.getHospCode()));
									request.getBody().setBusinessRequestData(getOrderBusXMLy(r1414));
								}

								// The outer request is posted and its JSON body mapped to
								// OrderResult.
								JSONObject bodyData = WebUtil
										.httpExecute(request, false);

								return JsonUtil.toObject(
										bodyData, OrderResult.class);
							}

							@Override
							public void onPostCall(OrderResult result) {
								// On success the product subject follows flag and the price is the
								// fee. pay_flag is set back to true so another attempt is possible
								// after returning.
								if (result != null) {
									Product product = new Product();

									if (flag.equals("1")) {
										product.setSubject("挂号");
									} else if (flag.equals("2")) {
										product.setSubject("预约挂号");
									}

									product.setBody(GlobalSettings.INSTANCE.getHospitalName());
									product.setPrice(CommonUtils
											.getDoubleData(money+""));
									Bundle bundle = new Bundle();
									bundle.putString("OrderNo",
											result.getOrderNo());
									bundle.putSerializable("Product", product);
									bundle.putSerializable("CardInfo", cardInfo);
									bundle.putSerializable("Dct", dct);
									bundle.putString("OrderDate", orderDate);
									bundle.putSerializable("PersonInfo", personInfo);

									if (flag.equals("1")) {
										bundle.putString("Type", "1");
									} else if (flag.equals("2")) {
										bundle.putString("Type", "2");
									}

									openActivity(ExternalPartner.class, bundle);
									pay_flag = true;
								} else {
									// A null result, like a failed call, re-arms pay_flag and
									// closes the screen one second later through message 8193.
									showToast(R.string.msg_service_disconnected);
									pay_flag = true;
									
									mHandler.sendEmptyMessageDelayed(
											8193, 1000);
								}
							}

							@Override
							public void onCallFailed(Exception exception) {
								Logger.e("RegisterConfirmActivity", exception.getLocalizedMessage()+"");
								showToast(R.string.msg_service_disconnected);
								pay_flag = true;
								mHandler.sendEmptyMessageDelayed(
										8193, 1000);
							}
						});
	}
	
	/**
	 * Builds the user block of the appointment request, taking ID card, mobile and name from the
	 * member. The corp code is fixed and no customer order number is set.
	 */
	public UserInfo initUserInfo(T_Phr_BaseInfo member, String hospCode) {
		UserInfo userInfo = new UserInfo();
		userInfo.setCorpCode("1001");
		userInfo.setCusOrderNum(null);
		userInfo.setIDCardNo(member.getIDCard());
		userInfo.setMobile(member.getSelfPhone());
		userInfo.setUserName(member.getName());
		return userInfo;
	}

	/**
	 * The string concatenation turns a null result from XmlParser into the text "null".
	 */
	public String getBusXMLy(TRequest<T1214> request) {
		return "" + XmlParser.getRegisterJSON(request);
	}

	/**
	 * Appointment counterpart of getBusXMLy, with the same null handling.
	 */
	public String getOrderBusXMLy(TRequest<T1414> request) {
		return "" + XmlParser.getOrderRegisterJSON(request);
	}

	/**
	 * Shown when the card balance is below the fee. Cancel just closes it; confirm opens
	 * MobileChargeActivity and leaves this screen open, so the user can return and confirm again.
	 */
	private void showRechargeDialog() {
		BaseDialog baseDialog = new BaseDialog(this);

		baseDialog.setCanceledOnTouchOutside(false);
		baseDialog.showHeader(true);
		baseDialog.showFooter(true);
		baseDialog.setTitle("充值提示");
		baseDialog.setContent("当前余额不足，是否需要充值？");

		baseDialog.setLeftButton(getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		baseDialog.setRightButton(getString(R.string.dialog_cofirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openActivity(MobileChargeActivity.class);
						dialog.dismiss();
					}
				});

		baseDialog.show();
	}

	/**
	 * Requests an SMS code for the member's own phone. The returned code is handed to
	 * mCodeService, which validate() later checks input against, and sendBlockMessage is called on
	 * the tapped ValidateButton.
	 */
	private void getValidateCode(final View v) {
		AsyncTasks.doAsyncTask(this, getText(R.string.msg_mobile_send),
				new AsyncCallback<T_Phone_AuthCode>() {
					@Override
					public T_Phone_AuthCode callAsync() throws Exception {
						return WebServiceController
								.getValidationCode(personInfo.getSelfPhone());
					}

					@Override
					public void onPostCall(T_Phone_AuthCode result) {
						if (result != null) {
							mCodeService.start(result.getAuthCode());
							((ValidateButton) v).sendBlockMessage();
						} else {
							showToast(R.string.msg_error_cannot_get_code_1);
						}
					}

					@Override
					public void onCallFailed(Exception exception) {
						Logger.e("", exception.getLocalizedMessage() + "");
						showToast(R.string.msg_error_cannot_get_code_2);
					}

				}, false);
	}

	/**
	 * Checks in order for empty input, a mismatch with the code from mCodeService, and expiry. The
	 * first failure sets an error on the field and focuses it; the method returns true only when
	 * all checks pass.
	 */
	public boolean validate() {
		boolean valid = false;
		if (TextUtils.isEmpty(validate_code.getText())) {
			validate_code.setError(getText(R.string.msg_empty_validation_code));
			validate_code.requestFocus();
		} else if (!mCodeService.isValid(validate_code.getText().toString())) {
			validate_code.setError(getText(R.string.msg_error_validation_code));
			validate_code.requestFocus();
		} else if (mCodeService.isExpired()) {
			validate_code
					.setError(getText(R.string.msg_error_validation_expired));
			validate_code.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Copies the code from a validation-code broadcast into the input field. The action is
	 * compared ignoring case, and the extra must be present.
	 */
	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("RegisterConfirmActivity", intent.getAction());
			if ("com.peldalin.phr.ACTION_BOROADCAST_VALIDATION_CODE"
					.equalsIgnoreCase(intent.getAction())) {
				Bundle b = intent.getExtras();
				if (b != null
						&& b.containsKey("com.peldalin.phr.EXTRA_VALIDATION_CODE")) {
					validate_code.setText(b
							.getString("com.peldalin.phr.EXTRA_VALIDATION_CODE"));
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 7 comes from the no-card dialog. A successful bind reloads the cards;
		// anything else shows an error dialog that closes the screen.
		switch (requestCode) {
		case 7:
			if(resultCode == RESULT_OK)
				loadBindedCardAsync();
			else
				showErrorBackDialog("请先去用户中心绑定诊疗卡");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Error dialog with a single confirm button that also finishes the activity; touching outside
	 * does not dismiss it.
	 */
	private void showErrorBackDialog(CharSequence msg) {
		BaseDialog baseDlg = new BaseDialog(this);
		baseDlg.setCanceledOnTouchOutside(false);
		baseDlg.showHeader(true);
		baseDlg.showFooter(true);
		baseDlg.setContent(msg);
		baseDlg.setLeftButton(getString(R.string.dialog_cofirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
		baseDlg.show();
	}

	/**
	 * Adds the same slide-out animation that finish uses elsewhere in this class.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The up button closes the screen with the slide-out animation before the base class handles
	 * the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tapping a method row checks its box if it is not already checked. The box's listener then
	 * clears the others, and the code input is shown only for card payment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cardPay_layout:
			if (!cardPay_iv.isChecked()) {
				cardPay_iv.setChecked(true);
				shakeValue_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.zhifubao_layout:
			if (!zhifubao_iv.isChecked()) {
				zhifubao_iv.setChecked(true);
				shakeValue_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.palpay_layout:
			if (!palpay_iv.isChecked()) {
				palpay_iv.setChecked(true);
				shakeValue_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.weixin_layout:
			if (!weixin_iv.isChecked()) {
				weixin_iv.setChecked(true);
				shakeValue_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.boc_layout:
			if (!boc_iv.isChecked()) {
				boc_iv.setChecked(true);
				shakeValue_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.icbc_layout:
			if (!icbc_iv.isChecked()) {
				icbc_iv.setChecked(true);
				shakeValue_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.bcm_layout:
			if (!bcm_iv.isChecked()) {
				bcm_iv.setChecked(true);
				shakeValue_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.ccb_layout:
			if (!ccb_iv.isChecked()) {
				ccb_iv.setChecked(true);
				shakeValue_layout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// If no box remains checked, card payment is checked again as the fallback, so unchecking
		// the selected box switches back to card. During the cascade below the newly checked box
		// is already checked, so this fallback does not fire there.
		if(!cardPay_iv.isChecked() && !zhifubao_iv.isChecked() && !weixin_iv.isChecked()
				&& !palpay_iv.isChecked() && !boc_iv.isChecked() 
				&& !icbc_iv.isChecked() && !bcm_iv.isChecked() && !ccb_iv.isChecked()){
			cardPay_iv.setChecked(true);
			shakeValue_layout.setVisibility(View.VISIBLE);
		}
		
		// A newly checked box sets identify, which is true only for card pay, shows the code input
		// only for card pay, and unchecks all other boxes. Each uncheck re-enters this method with
		// isChecked false and does nothing more.
		if(isChecked){
			if(buttonView.getId() == R.id.cardPay_iv){
				identify = true;
				shakeValue_layout.setVisibility(View.VISIBLE);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			} else if(buttonView.getId() == R.id.zhifubao_iv){
				identify = false;
				shakeValue_layout.setVisibility(View.GONE);
				cardPay_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			} else if(buttonView.getId() == R.id.upay_iv){
				identify = false;
				shakeValue_layout.setVisibility(View.GONE);
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			}else if(buttonView.getId() == R.id.weixin_iv){
				identify = false;
				shakeValue_layout.setVisibility(View.GONE);
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			} 
			else if(buttonView.getId() == R.id.boc_iv){
				identify = false;
				shakeValue_layout.setVisibility(View.GONE);
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			} else if(buttonView.getId() == R.id.icbc_iv){
				identify = false;
				shakeValue_layout.setVisibility(View.GONE);
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			} else if(buttonView.getId() == R.id.bcm_iv){
				identify = false;
				shakeValue_layout.setVisibility(View.GONE);
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				ccb_iv.setChecked(false);
			} else if(buttonView.getId() == R.id.ccb_iv){
				identify = false;
				shakeValue_layout.setVisibility(View.GONE);
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
			}
		}
	}
}
