/*
 * Drives the confirmation screen for a same-day registration or an advance appointment. It reads
 * the department, doctor and schedule from the launching Intent and the patient from the current
 * family account. Hospital parameters decide how fees are shown, whether an SMS code is required,
 * and which payment options appear. After setup it loads the patient's bound card and then that
 * card's balance, both asynchronously. The balance is stored in mPatientInfo and is what later
 * enables or blocks card payment. On confirm, online payments go through createOrder and PayMode;
 * other paths validate the code, may lock the slot, then open OrderInfoActivity.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.DemoGenerator;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.beans.OrderParamater;
import com.peldalin.selfplatform.module.net.connector.GWIVolleyError;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1213;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.module.net.response.OrderResult;
import com.peldalin.selfplatform.module.pay.common.PayMode;
import com.peldalin.selfplatform.module.pay.zhifubao.Product;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.selfplatform.ui.view.ValidateButton;

import java.util.List;
import java.util.Map;

/**
 * Several views below are written from onCreate, the checked-change listener and async callbacks.
 * Because of this, initViews must run before handleIntent and handleHospitalParams.
 */
public class RegisterConfirmNewActivity extends BaseActivity {
   private static final String TAG = RegisterConfirmNewActivity.class.getSimpleName();
   ScrollView mSvRoot;
   TextView mTvPatient;
   TextView mTvSex;
   TextView mTvMobile;

   TextView mTvIDCard;
   TextView mTvHospital;
   TextView mTvDept;
   TextView mTvDct;
   TextView mTvDctRank;
   TextView mTvDateTime;
   TextView mTvAmount;

   TextView mTvPayableFee;
   TextView mTvMaterialFee;

   View mLayoutDctRank;
   View mLayoutPayableFee;
   View mLayoutMaterialFee;

   TextView mTvCardNo;
   TextView mTvBalance;
   TextView mSelectivePayHint;
   View mLayoutSelectivePay;
   RadioButton mRbPayNow;
   RadioButton mRbPayInHospital;

   View mLayoutValidate;
   EditText mEtValidateInput;
   Button mBtnValidateGet;

   Button mBtnConfirm;

   View mLayoutPayMode;
   RadioButton mRbAliPay, mRbWeixin, mRbBOC, mRbICBC, mRbBCM, mRbCCB, mRbUPay,
           mRbMedicalCard;
   View mDivAliPay, mDivUPay, mDivWeixin, mDivBOC, mDivICBC, mDivBCM, mDivCCB,
           mDivMedicalCard;

   /**
    * These mFromIntent fields are filled once in handleIntent from Intent extras. A missing Dept
    * or Dct extra makes later dereferences throw, which onCreate turns into a toast and finish.
    */
   private G1211 mFromIntentDept;
   private G1417 mFromIntentDoctor;
   private boolean mFromIntentIsRegist;
   private boolean mFromIntentHasDetailTime;
   private G1017 mFromIntentSubHos;
   private String mFromIntentTypeID;
   private String mFromIntentOrderDate;

   private T_UserInfo mUserInfo;
   private T_Phr_BaseInfo mPersonInfo;
   private ExT_Phr_CardBindRec mCardInfo;

   /**
    * Null until loadBindCardMoney succeeds. Every balance check below skips its test while this is
    * null, so nothing is blocked before the balance arrives.
    */
   private G1011 mPatientInfo;

   /**
    * Set from whether MobileFunctionList contains "1201". It is only consulted when a card-only
    * registration lacks balance, and decides whether the confirm button is disabled there.
    */
   private boolean mCanCharge = false;
   /**
    * Starts as true but is overwritten in handleHospitalParams from
    * IsCardBindNeedMobileValidateEnabled. The value "1" keeps the SMS code requirement.
    */
   private boolean mNeedMobileValidate = true;
   /**
    * Only "1" (compared ignoring case) selects the discounted fee layout and the
    * total-minus-discount amount in commitConfirm. Any other value shows a single amount.
    */
   private String mDiscountMode = "0";
   /**
    * Pay type code handed to createOrder and PayMode.pay. The listener sets "7" when Alipay is
    * checked and "6" when WeChat is checked; other buttons leave it unchanged.
    */
   private String mPayMode = "7";

   /**
    * Comes from RegisterPayType for registrations or OrderRegisterPayType for appointments. "1" is
    * the medical-card option, "0" lets appointments pay at the hospital, and the codes 6, 7, 9,
    * 10, 12, 13 and 14 map to the online radio buttons.
    */
   private List<String> mCurrentSupportedPayTypeList;// 支持的支付方式

   /**
    * Created lazily on the first tap of the get-code button. validate() treats a null service as a
    * wrong code, so confirming before requesting a code fails validation.
    */
   private ValidateCodeService mCodeService = null;
   private View.OnClickListener mOnClickListener = new View.OnClickListener() {
      public void onClick(View v) {
         // The service is created before the request so that getValidateCode's success callback
         // can call start on it.
         if (v.getId() == R.id.register_confirm_validat_get) {
            if (mCodeService == null) {
               mCodeService = new ValidateCodeService();
            }
            getValidateCode(v);
         } else if (v.getId() == R.id.register_confirm_btn_confirm) {
            commitConfirm();
         }
      };

   };

   private CompoundButton.OnCheckedChangeListener mOnCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
      // Returning on uncheck keeps only the newly selected button's branch running. Checking one
      // button can otherwise fire a second, unchecked event for the button it replaces.
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if (!isChecked)
            return;

         switch (buttonView.getId()) {
            case R.id.register_confirm_pay_now: {
               mLayoutPayMode.setVisibility(View.VISIBLE);

               // When paying now, the code row appears only for medical-card payment with
               // validation enabled. Online payment needs no code here.
               if (mRbMedicalCard.isChecked() && mNeedMobileValidate) {
                  mLayoutValidate.setVisibility(View.VISIBLE);
               } else {
                  mLayoutValidate.setVisibility(View.GONE);
               }

               mSelectivePayHint.setText(R.string.register_confirm_hint_pay);
               try {
                  if (mPatientInfo != null) {
                     // A null balance counts as 0. A non-numeric balance throws
                     // NumberFormatException, which opens a dialog that closes the screen.
                     // Example: total fee 10 and discount 2 give 8 to pay; with balance "5" and
                     // medical card checked, confirm is disabled.
                     double moneyFromServer = mPatientInfo.getMoney() == null ? 0 : Double.valueOf(mPatientInfo.getMoney());
                     double needToPayFee = mFromIntentDoctor.getTotalRegFee()
                                           - mFromIntentDoctor.getDiscountFee();
                     mBtnConfirm.setEnabled(!mRbMedicalCard.isChecked() || moneyFromServer >= needToPayFee);
                  }
               } catch (NumberFormatException e) {
                  Logger.e(TAG, "onCheckedChanged", e);
                  showErrorBackDialog("系统内部错误，请稍后再试~");
               }
            }
               break;
            case R.id.register_confirm_pay_in_hospital: {
               // Paying at the hospital hides all online options and always enables confirm. The
               // code row still follows mNeedMobileValidate because commitConfirm skips validation
               // for this choice.
               mLayoutPayMode.setVisibility(View.GONE);
               mSelectivePayHint.setText(R.string.register_confirm_hint_noPay);
               mBtnConfirm.setEnabled(true);
               if (mNeedMobileValidate) {
                  mLayoutValidate.setVisibility(View.VISIBLE);
               } else {
                  mLayoutValidate.setVisibility(View.GONE);
               }
            }
               break;
            // 网上自助支付
            case R.id.pay_mode_alipay: {// 支付宝
               // Only Alipay and WeChat change mPayMode. The bank and union-pay buttons fall to
               // default and later end in the under-construction notice in commitConfirm.
               mPayMode = "7";
               mBtnConfirm.setEnabled(true);
            }
               break;
            case R.id.pay_mode_weixin: {// 微信
               mPayMode = "6";
               mBtnConfirm.setEnabled(true);
            }
               break;
            case R.id.pay_mode_medical_card: {// 医保卡
               // Checking the medical card only ever shows the code row, never hides it. The
               // confirm button is gated by balance once mPatientInfo is loaded.
               if (mNeedMobileValidate) {
                  mLayoutValidate.setVisibility(View.VISIBLE);
               }
               try {
                  if (mPatientInfo != null) {
                     double moneyFromServer = mPatientInfo.getMoney() == null ? 0 : Double.valueOf(mPatientInfo.getMoney());
                     // Same comparison as the pay-now branch: the balance must cover total fee
                     // minus discount, so an exactly equal balance enables confirm.
                     mBtnConfirm.setEnabled(moneyFromServer >= mFromIntentDoctor.getTotalRegFee()
                                                               - mFromIntentDoctor.getDiscountFee());
                  }
               } catch (NumberFormatException e) {
                  Logger.e(TAG, "onCheckedChanged", e);
                  showErrorBackDialog("系统内部错误，请稍后再试~");
               }
            }
               break;
            default:
               // 其他缴费
               mBtnConfirm.setEnabled(true);
               if (mLayoutValidate.getVisibility() == View.VISIBLE) {
                  mLayoutValidate.setVisibility(View.GONE);
               }

               break;
         }

         // Posting the scroll defers it until the visibility changes above have been laid out, so
         // it reaches the new bottom of the content.
         mSvRoot.post(new Runnable() {
            public void run() {
               mSvRoot.fullScroll(View.FOCUS_DOWN);
            }
         });
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_register_confirm_new);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      addHomeButton();
      // initViews also loads mPersonInfo and mUserInfo, and handleIntent reads them. initEvents
      // runs before the parameter handling, so the setChecked calls there already reach the
      // listener.
      initViews();
      initEvents();
      try {
         handleIntent();
         handleHospitalParams();
         // A zero net fee hides the two online options and checks the medical card. Through the
         // listener, this also shows the code row if validation is needed.
         if ((mFromIntentDoctor.getTotalRegFee() - mFromIntentDoctor.getDiscountFee()) == 0) {
            mRbAliPay.setVisibility(View.GONE);
            mRbWeixin.setVisibility(View.GONE);
            mRbMedicalCard.setChecked(true);
         }

      } catch (Exception e) {
         Logger.e(TAG, e.getLocalizedMessage());
         showToast(R.string.msg_error_regist_data);
         finish(R.anim.push_right_in, R.anim.push_right_out);
         return;
      }
      loadBindedCardAsync();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 7: request code used when opening HosCardOperationActivity to bind a card
      if (requestCode == 7) {
         // After a successful card binding the card list is fetched again. Any other result closes
         // the screen through the error dialog.
         if (resultCode == RESULT_OK) {
            loadBindedCardAsync();
         } else {
            showErrorBackDialog("请先去用户中心绑定诊疗卡");
         }
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home:
            // Finishing with the slide animation, then letting the superclass handle the same
            // item.
            finish(R.anim.push_right_in, R.anim.push_right_out);
            break;
         default:
            break;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onBackPressed() {
      // Back uses the same slide-out animation as the other exits.
      super.onBackPressed();
      overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
   }

   @Override
   protected void initViews() {
      mSvRoot = (ScrollView) findViewById(R.id.root);

      mTvPatient = (TextView) findViewById(R.id.register_confirm_patient);
      mTvSex = (TextView) findViewById(R.id.register_confirm_sex);
      mTvMobile = (TextView) findViewById(R.id.register_confirm_mobile);
      mTvIDCard = (TextView) findViewById(R.id.register_confirm_id_card);

      mTvHospital = (TextView) findViewById(R.id.register_confirm_hospital);
      mTvDept = (TextView) findViewById(R.id.register_confirm_dept);
      mTvDct = (TextView) findViewById(R.id.register_confirm_doctor);
      mTvDctRank = (TextView) findViewById(R.id.register_conform_doctorRank);
      mTvDateTime = (TextView) findViewById(R.id.register_confirm_rgtTime);
      mTvAmount = (TextView) findViewById(R.id.register_confirm_amount);

      mTvMaterialFee = (TextView) findViewById(R.id.register_confirm_material_fee);
      mTvPayableFee = (TextView) findViewById(R.id.register_confirm_payable_fee);

      mLayoutDctRank = findViewById(R.id.resigter_conform_doctor_rank_layout);
      mLayoutMaterialFee = findViewById(R.id.register_conform_layout_material_fee);
      mLayoutPayableFee = findViewById(R.id.register_conform_layout_payable_fee);

      mTvCardNo = (TextView) findViewById(R.id.resiger_confirm_card);
      mTvBalance = (TextView) findViewById(R.id.register_confirm_cardMoney);
      mLayoutSelectivePay = findViewById(R.id.register_confirm_selected_pay_layout);
      mRbPayNow = (RadioButton) findViewById(R.id.register_confirm_pay_now);
      mRbPayInHospital = (RadioButton) findViewById(R.id.register_confirm_pay_in_hospital);
      mSelectivePayHint = (TextView) findViewById(R.id.register_confirm_pay_hint);

      mLayoutValidate = findViewById(R.id.register_confirm_validate_layout);
      mEtValidateInput = (EditText) findViewById(R.id.register_confirm_validate_input);
      mBtnValidateGet = (Button) findViewById(R.id.register_confirm_validat_get);
      mBtnConfirm = (Button) findViewById(R.id.register_confirm_btn_confirm);

      mLayoutPayMode = findViewById(R.id.layout_pay_mode);
      mRbAliPay = ((RadioButton) findViewById(R.id.pay_mode_alipay));
      mRbUPay = ((RadioButton) findViewById(R.id.pay_mode_upay));
      mRbWeixin = ((RadioButton) findViewById(R.id.pay_mode_weixin));
      mRbBOC = ((RadioButton) findViewById(R.id.pay_mode_boc));
      mRbICBC = ((RadioButton) findViewById(R.id.pay_mode_icbc));
      mRbBCM = ((RadioButton) findViewById(R.id.pay_mode_bcm));
      mRbCCB = ((RadioButton) findViewById(R.id.pay_mode_ccb));
      mRbMedicalCard = ((RadioButton) findViewById(R.id.pay_mode_medical_card));

      mDivAliPay = findViewById(R.id.div_zhifubao);
      mDivUPay = findViewById(R.id.div_upay);
      mDivWeixin = findViewById(R.id.div_weixin);
      mDivBOC = findViewById(R.id.div_boc);
      mDivICBC = findViewById(R.id.div_icbc);
      mDivBCM = findViewById(R.id.div_bcm);
      mDivCCB = findViewById(R.id.div_ccb);
      mDivMedicalCard = findViewById(R.id.div_cardPay);

      // Both come from the shared GlobalSettings singleton; the family account is the patient
      // whose details and phone number are used throughout.
      mPersonInfo = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
      mUserInfo = GlobalSettings.INSTANCE.getCurrentUser();
      // Only message 8193 is handled. lockRegistRegResourceAsync and createOrder send it with a
      // 1000 ms delay after failures, which closes the screen once the error has been shown.
      mHandler = new Handler(new Handler.Callback() {

         public boolean handleMessage(Message msg) {
            switch (msg.what) {
               case 8193: // delayed finish
                  finish(R.anim.push_right_in, R.anim.push_right_out);
                  break;
               default:
                  break;
            }
            return false;
         }
      });

   };

   @Override
   protected void initEvents() {
      // Every payment radio button shares one listener, which switches on the view id.
      mBtnValidateGet.setOnClickListener(mOnClickListener);
      mBtnConfirm.setOnClickListener(mOnClickListener);
      mRbPayInHospital.setOnCheckedChangeListener(mOnCheckChangedListener);
      mRbPayNow.setOnCheckedChangeListener(mOnCheckChangedListener);
      mRbAliPay.setOnCheckedChangeListener(mOnCheckChangedListener);
      mRbUPay.setOnCheckedChangeListener(mOnCheckChangedListener);
      mRbWeixin.setOnCheckedChangeListener(mOnCheckChangedListener);
      mRbBOC.setOnCheckedChangeListener(mOnCheckChangedListener);
      mRbICBC.setOnCheckedChangeListener(mOnCheckChangedListener);
      mRbBCM.setOnCheckedChangeListener(mOnCheckChangedListener);
      mRbCCB.setOnCheckedChangeListener(mOnCheckChangedListener);
      mRbMedicalCard.setOnCheckedChangeListener(mOnCheckChangedListener);
   };

   /**
    * 校验验证码的合法性
    */
   public boolean validate() {

      if (mNeedMobileValidate) {
         if (TextUtils.isEmpty(mEtValidateInput.getText())) {
            mEtValidateInput.setError(getText(R.string.msg_empty_validation_code));
            mEtValidateInput.requestFocus();
            return false;
         } else if (mCodeService == null || !mCodeService.isValid(mEtValidateInput.getText().toString())) {
            mEtValidateInput.setError(getText(R.string.msg_error_validation_code));
            mEtValidateInput.requestFocus();
            return false;
         } else if (mCodeService.isExpired()) {
            mEtValidateInput.setError(getText(R.string.msg_error_validation_expired));
            mEtValidateInput.requestFocus();
            return false;
         }
      }

      return true;
   }

   private void handleIntent() throws Exception {
      Intent intent = getIntent();
      // Dept and Dct are cast from serializable extras. is_type_regist defaults to true, so a
      // missing flag is treated as a same-day registration.
      mFromIntentDept = (G1211) intent.getSerializableExtra("Dept");
      mFromIntentDoctor = (G1417) intent.getSerializableExtra("Dct");
      mFromIntentIsRegist = intent.getBooleanExtra("is_type_regist", true);
      mFromIntentHasDetailTime = intent.getBooleanExtra("hasDetailTime", false);
      mFromIntentTypeID = intent.getStringExtra("type_id");
      mFromIntentOrderDate = intent.getStringExtra("OrderDate");
      mFromIntentSubHos = intent.getParcelableExtra("key_sub_hospital");

      // 患者基本信息
      try {
         // Gender comes from the ID card number: 1 shows male and anything else shows female. Any
         // exception, such as a malformed ID, shows unknown instead of aborting.
         if (CommonUtils.getSexFromIdCard(mPersonInfo.getIDCard()) == 1) {
            mTvSex.setText("男");
         } else {
            mTvSex.setText("女");
         }
      } catch (Exception e) {
         mTvSex.setText("未知");
         e.printStackTrace();
      }

      mTvPatient.setText(mPersonInfo.getName());

      mTvMobile.setText(mPersonInfo.getSelfPhone());// 患者本人账户下手机号
      mTvIDCard.setText(mPersonInfo.getIDCard());
      // 科室医生基本信息

      mTvHospital.setText(GlobalSettings.INSTANCE.getHospitalName());
      // Falls back to the registration source name when the doctor name is empty, for example for
      // department-level sources.
      mTvDct.setText(TextUtil.isEmpty(mFromIntentDoctor.getDoctName()) ? mFromIntentDoctor.getRegSourceName()
                                                                      : mFromIntentDoctor.getDoctName());
      mTvDept.setText(mFromIntentDept.getDeptName());
      // The rank row is hidden when there is no rank name, rather than showing an empty value.
      if (TextUtil.isEmpty(mFromIntentDoctor.getRankName())) {
         mLayoutDctRank.setVisibility(View.GONE);
      } else {
         mTvDctRank.setText(mFromIntentDoctor.getRankName());
      }
      if (mFromIntentIsRegist) {
         // A TimeRegion of "0" adds nothing. Otherwise it is a 1-based index into
         // R.array.timeRegion, so "2" picks element 1. A non-numeric value throws and ends in
         // onCreate's catch.
         String timeRegion = "0".equals(mFromIntentDoctor.getTimeRegion()) ? "" : getResources().getStringArray(R.array.timeRegion)[Integer.valueOf(mFromIntentDoctor.getTimeRegion()) - 1];
         mTvDateTime.setText(mFromIntentOrderDate + " " + timeRegion);
         setTitle("挂号确认");
      } else {
         setTitle("预约确认");
         // Appointments with detailed times show a start–end range from formatTimePoint. Otherwise
         // they use the same time-region text as registrations.
         if (mFromIntentHasDetailTime) {
            mTvDateTime.setText(mFromIntentOrderDate
                                + " "
                                + CommonUtils.formatTimePoint(mFromIntentDoctor.getStartTime(), mFromIntentDoctor.getEndTime()));

         } else {
            String timeRegion = "0".equals(mFromIntentDoctor.getTimeRegion()) ? "" : getResources().getStringArray(R.array.timeRegion)[Integer.valueOf(mFromIntentDoctor.getTimeRegion()) - 1];
            mTvDateTime.setText(mFromIntentOrderDate + " " + timeRegion);
         }
      }
   }

   /**
    * 根据医院参数设置费用显示、验证码及可用的支付方式
    */
   private void handleHospitalParams() throws Exception {
      Map<String, String> params = GlobalSettings.INSTANCE.getHospitalParams();
      // Calling equals on getValue's result assumes the parameter is present. A failure propagates
      // to onCreate, which closes the screen.
      mNeedMobileValidate = HospitalParams.getValue(params,
                                                    "IsCardBindNeedMobileValidateEnabled")
                                          .equals("1");

      List<String> listMobileFunc = HospitalParams.getFields(params.get("MobileFunctionList"));
      mCanCharge = listMobileFunc.contains("1201");

      if (mFromIntentIsRegist) {
         mCurrentSupportedPayTypeList = HospitalParams.getFields(HospitalParams.getValue(params,
                                                                                         "RegisterPayType"));
      } else {
         mCurrentSupportedPayTypeList = HospitalParams.getFields(HospitalParams.getValue(params,
                                                                                         "OrderRegisterPayType"));
      }
      // The list is passed to PayMode before the loop below reads it to decide which buttons to
      // show.
      PayMode.getInstance().addWXPayMode(mCurrentSupportedPayTypeList);

      mDiscountMode = HospitalParams.getValue(params, "RegDiscountMode");

      // In discount mode the amount line shows the total with the discount highlighted, plus
      // separate payable and material-fee rows. Example: total 15 and discount 5 give a payable of
      // 10.
      if (mDiscountMode.equalsIgnoreCase("1")) {
         double amount = mFromIntentDoctor.getTotalRegFee();
         mTvAmount.setText(CommonUtils.cashGreenText(String.format("%s元(减免%s元)",
                                                     CommonUtils.formatCash(amount),
                                                     CommonUtils.formatCash(mFromIntentDoctor.getDiscountFee())),
                                         "免"));
         mTvPayableFee.setText(CommonUtils.cashText(String.format("%s元",
                                                      CommonUtils.formatCash(amount - mFromIntentDoctor.getDiscountFee()))));
         mTvMaterialFee.setText(String.format("%s元", CommonUtils.formatCash(mFromIntentDoctor.getMetaFee())));
      } else {
         // Without discount mode, the payable and material rows are hidden. The amount is RegFee,
         // falling back to TotalRegFee when RegFee is 0.
         mLayoutPayableFee.setVisibility(View.GONE);
         mLayoutMaterialFee.setVisibility(View.GONE);

         double amount;
         if (0 == mFromIntentDoctor.getRegFee()) {
            amount = mFromIntentDoctor.getTotalRegFee();
         } else {
            amount = mFromIntentDoctor.getRegFee();
         }
         mTvAmount.setText(CommonUtils.cashText(String.format("%s元", CommonUtils.formatCash(amount))));
      }

      if (mNeedMobileValidate) {
         mLayoutValidate.setVisibility(View.VISIBLE);
      } else {
         mLayoutValidate.setVisibility(View.GONE);
      }

      // With exactly one pay type there is no choice, so the selective-pay row is hidden. The
      // whole pay-mode section is also hidden when that single type is medical card "1", "11" or
      // hospital "0".
      if (mCurrentSupportedPayTypeList.size() == 1) {
         mLayoutSelectivePay.setVisibility(View.GONE);
         if (mCurrentSupportedPayTypeList.contains("1")
             || mCurrentSupportedPayTypeList.contains("11")
             || mCurrentSupportedPayTypeList.contains("0")) {
            mLayoutPayMode.setVisibility(View.GONE);
         }
      } else {
         // The pay-now / pay-at-hospital choice appears only for appointments whose list includes
         // "0".
         mLayoutSelectivePay.setVisibility(!mFromIntentIsRegist && mCurrentSupportedPayTypeList.contains("0") ? View.VISIBLE : View.GONE);
         mRbPayNow.setChecked(false);
         boolean hasPayModeChecked = false;
         // Each listed type reveals its radio button and divider. "7" is checked whenever it is
         // present, while every other type is checked only if nothing was checked earlier. So the
         // first listed type wins unless Alipay appears.
         for (String payType : mCurrentSupportedPayTypeList) {
            if (payType.equals("7")) {// 阿里支付
               mRbAliPay.setVisibility(View.VISIBLE);
               mDivAliPay.setVisibility(View.VISIBLE);
               mRbAliPay.setChecked(true);
               hasPayModeChecked = true;
            } else if (payType.equals("9")) {
               mRbUPay.setVisibility(View.VISIBLE);
               mDivUPay.setVisibility(View.VISIBLE);
               if (!hasPayModeChecked) {
                  mRbUPay.setChecked(true);
                  hasPayModeChecked = true;
               }
            } else if (payType.equals("6")) { // 微信支付
               mRbWeixin.setVisibility(View.VISIBLE);
               mDivWeixin.setVisibility(View.VISIBLE);
               if (!hasPayModeChecked) {
                  mRbWeixin.setChecked(true);
                  hasPayModeChecked = true;
               }
            } else if (payType.equals("10")) { // 中国银行
               mRbBOC.setVisibility(View.VISIBLE);
               mDivBOC.setVisibility(View.VISIBLE);
               if (!hasPayModeChecked) {
                  mRbBOC.setChecked(true);
                  hasPayModeChecked = true;
               }
            } else if (payType.equals("12")) { // 中国工行
               mRbICBC.setVisibility(View.VISIBLE);
               mDivICBC.setVisibility(View.VISIBLE);
               if (!hasPayModeChecked) {
                  mRbICBC.setChecked(true);
                  hasPayModeChecked = true;
               }
            } else if (payType.equals("13")) { // 中国交行
               mRbBCM.setVisibility(View.VISIBLE);
               mDivBCM.setVisibility(View.VISIBLE);
               if (!hasPayModeChecked) {
                  mRbBCM.setChecked(true);
                  hasPayModeChecked = true;
               }
            } else if (payType.equals("14")) { // 中国建行
               mRbCCB.setVisibility(View.VISIBLE);
               mDivCCB.setVisibility(View.VISIBLE);
               if (!hasPayModeChecked) {
                  mRbCCB.setChecked(true);
                  hasPayModeChecked = true;
               }
            } else if (payType.equals("1")) { // 医保卡支付
               mRbMedicalCard.setVisibility(View.VISIBLE);
               mDivMedicalCard.setVisibility(View.VISIBLE);
            if (!hasPayModeChecked) {
               mRbMedicalCard.setChecked(true);
                  hasPayModeChecked = true;
            }
            }
         }
      }
   }

   private void loadBindedCardAsync() {
      // Cards are fetched for the current family account; the callbacks run later, after onCreate
      // has returned.
      ApiCodeTemplate.loadBindedCardAsync(this,
                                          TAG,
                                          GlobalSettings.INSTANCE.getCurrentFamilyAccount(),
                                          new RequestCallback<List<ExT_Phr_CardBindRec>>() {

                                             public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
                                                // With no bound card, the dialog either opens card
                                                // binding under request 7 (handled in
                                                // onActivityResult) or closes this screen.
                                                if (result == null || result.isEmpty()) {
                                                   CommonUtils.showNoCardDialog(RegisterConfirmNewActivity.this,
                                                                                new INoCardCallback() {
                                                                                   @Override
                                                                                   public void isBindNow(boolean isBind) {
                                                                                      if (isBind) {
                                                                                         openActivityForResult(HosCardOperationActivity.class,
                                                                                                               7);
                                                                                      } else {
                                                                                         finish(R.anim.push_right_in,
                                                                                                R.anim.push_right_out);
                                                                                      }
                                                                                   }
                                                                                });
                                                   return;
                                                } else {
                                                   // The first card with a non-null number becomes
                                                   // mCardInfo and has its balance loaded. If every
                                                   // entry lacks a number, no card or balance is shown.
                                                   for (ExT_Phr_CardBindRec cardBind : result) {
                                                      if (cardBind.getCardNo() != null) {
                                                         mCardInfo = cardBind;
                                                         mTvCardNo.setText(cardBind.getCardNoFormat());
                                                         loadBindCardMoney(cardBind);
                                                         break;
                                                      }
                                                   }
                                                }
                                             }

                                             public void onRequestError(RequestError error) {
                                                Object e = error.getException();
                                                // The cause's message is shown when the network
                                                // error carries one; otherwise a generic
                                                // service-disconnected text is used. Either way the
                                                // dialog closes the screen.
                                                if (e instanceof GWIVolleyError && ((GWIVolleyError) e).getCause() != null) {
                                                   showErrorBackDialog(((GWIVolleyError) e).getCause()
                                                                        .getLocalizedMessage());
                                                } else {
                                                   showErrorBackDialog(getText(R.string.msg_service_disconnected));
                                                }
                                             }

                                          });
   }

   /**
    * 加载就诊卡余额<br>
    * 需要在就诊卡绑定成功后才能调用
    * 
    * @param cardInfo
    */
   private void loadBindCardMoney(T_Phr_CardBindRec cardInfo) {
      // Requires a bound card. The result's getMoney string is the balance that every later
      // payment check compares against.
      ApiCodeTemplate.loadPatientInfoAsync(this, TAG, cardInfo, new RequestCallback<G1011>() {

         public void onRequestSuccess(G1011 result) {
            if (result != null) {
               mPatientInfo = result;
               try {
                  // A null or non-numeric balance is displayed as 0, but mPatientInfo keeps the
                  // raw value for later checks.
                  mTvBalance.setText(CommonUtils.formatCash(Double.valueOf(result.getMoney()))
                                     + getString(R.string.moneyUnit));
               } catch (Exception e) {
                  mTvBalance.setText(CommonUtils.formatCash(0.0)
                                     + getString(R.string.moneyUnit));
               }
               // 如果余额不足，且按照登记卡余额进行的挂号
               double money = mFromIntentDoctor.getTotalRegFee()
                              - mFromIntentDoctor.getDiscountFee();
               // This blocks only a same-day registration whose sole pay type is medical card "1",
               // when the balance is missing or below total minus discount. Example: 8 due, "5" on
               // the card, list ["1"], no charge function: confirm disabled.
               if ((mPatientInfo.getMoney() == null
                   || money > Double.valueOf(mPatientInfo.getMoney()))
                   && mFromIntentIsRegist && !mCurrentSupportedPayTypeList.contains("0")
                   && !mCurrentSupportedPayTypeList.contains("11")
                   && mCurrentSupportedPayTypeList.contains("1")
                   && mCurrentSupportedPayTypeList.size() == 1) {
                  if (!mCanCharge) {
                     mBtnConfirm.setEnabled(false);
                     showToast("余额不足，请到人工窗口办理业务!");
                     return;
                  }
               }

            }
         }

         public void onRequestError(RequestError error) {
            // Mirrors the card-list error handling: prefer the cause's message, else the generic
            // disconnected text, and close the screen in both cases.
            if (error != null && error.getException() != null) {
               Exception exception = (Exception) error.getException();
               if (exception.getCause() != null) {
                  showErrorBackDialog(exception.getCause()
                                               .getLocalizedMessage());
                  return;
               }
            }
            showErrorBackDialog(getText(R.string.msg_service_disconnected));
         }

      });
   }

   /**
    * Used for errors the screen cannot recover from. Outside taps don't dismiss it, and its single
    * button dismisses it and finishes the activity.
    */
   private void showErrorBackDialog(CharSequence msg) {
      BaseDialog baseDlg = new BaseDialog(this);
      baseDlg.setCanceledOnTouchOutside(false);
      baseDlg.showHeader(true);
      baseDlg.showFooter(true);
      baseDlg.setContent(msg);
      baseDlg.setLeftButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish(R.anim.push_right_in, R.anim.push_right_out);
         }
      });
      baseDlg.show();
   };

   /**
    * Offered when a card payment exceeds the balance. Cancel only dismisses; confirm opens
    * MobileChargeActivity while this screen stays, so the user can retry after recharging.
    */
   private void showRechargeDialog() {
      BaseDialog baseDialog = new BaseDialog(this);
      baseDialog.setCanceledOnTouchOutside(false);
      baseDialog.showHeader(true);
      baseDialog.showFooter(true);
      baseDialog.setTitle("充值提示");
      baseDialog.setContent("当前余额不足，是否需要充值？");
      baseDialog.setLeftButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }

      });
      baseDialog.setRightButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            openActivity(MobileChargeActivity.class);
            dialog.dismiss();
         }
      });
      baseDialog.show();

   };

   private void getValidateCode(final View v) {
      // The code is sent to the patient's own phone. mCodeService is already non-null here,
      // because the click handler creates it first.
      ApiCodeTemplate.getValidationCodeAsync(this,
                                             TAG,
                                             mPersonInfo.getSelfPhone(),
                                             new RequestCallback<T_Phone_AuthCode>() {

                                                public void onRequestSuccess(T_Phone_AuthCode result) {
                                                   if (result != null) {
                                                      // The returned code is handed to the service for
                                                      // later comparison in validate(), and the button is
                                                      // put into its blocked state.
                                                      mCodeService.start(result.getAuthCode());
                                                      ((ValidateButton) v).sendBlockMessage();
                                                   } else {
                                                      showToast(R.string.msg_error_cannot_get_code_1);
                                                   }
                                                }

                                                // Failures only show the error; the screen stays
                                                // open so the user can ask again.
                                                public void onRequestError(RequestError error) {
                                                   CommonUtils.showError(RegisterConfirmNewActivity.this,
                                                             (Exception) error.getException());
                                                }

                                             });
   }

   private void commitConfirm() {
      // Payment checks apply to registrations and to appointments paying now. Pay-at-hospital
      // appointments skip straight to the final step.
      if (mFromIntentIsRegist || !mRbPayInHospital.isChecked()) {
         if (mRbMedicalCard.isChecked()) {
            // With both fees zero there is nothing to pay, so the balance check is skipped.
            if (mFromIntentDoctor.getTotalRegFee() != 0 || mFromIntentDoctor.getRegFee() != 0) {
               double money;
               if (mDiscountMode.equalsIgnoreCase("1")) {
                  // The amount goes through formatCash and is parsed back, so the comparison uses
                  // the displayed rounding. Discount mode uses total minus discount; otherwise
                  // RegFee, or TotalRegFee when RegFee is 0.
                  money = Double.valueOf(CommonUtils.formatCash(mFromIntentDoctor.getTotalRegFee()
                                                    - mFromIntentDoctor.getDiscountFee()));
               } else {
                  money = Double.valueOf(CommonUtils.formatCash(mFromIntentDoctor.getRegFee() == 0 ? mFromIntentDoctor.getTotalRegFee()
                                                                                      : mFromIntentDoctor.getRegFee()));
               }
               if (mPatientInfo != null) {
                  // A missing or lower balance opens the recharge dialog and stops. If the balance
                  // hasn't loaded yet, the check is skipped and confirmation continues.
                  if (mPatientInfo.getMoney() == null || money > Double.valueOf(mPatientInfo.getMoney())) {
                     showRechargeDialog();
                     return;
                  }
               }

            }
         } else { // 网上自助缴费
            // Alipay and WeChat create an order and hand off to payment, without SMS validation or
            // slot locking. The other online options only show an under-construction notice.
            if (mRbAliPay.isChecked()) { // 支付宝
               createOrder();
               return;
            } else if (mRbUPay.isChecked()) { // 银联支付
               DemoGenerator.showUnderConstruction(this);
               return;
            } else if (mRbWeixin.isChecked()) { // 微信支付
               createOrder();
               return;
            } else if (mRbBOC.isChecked()) { // 中国银行
               DemoGenerator.showUnderConstruction(this);
               return;
            } else if (mRbICBC.isChecked()) { // 工商银行
               DemoGenerator.showUnderConstruction(this);
               return;
            } else if (mRbBCM.isChecked()) { // 交通银行
               DemoGenerator.showUnderConstruction(this);
               return;
            } else if (mRbCCB.isChecked()) { // 建设银行
               DemoGenerator.showUnderConstruction(this);
               return;
            }
         }
      }

      // By Java precedence this reads (appointment paying at hospital) || validate(), so the SMS
      // code is checked only when not paying at the hospital. Online payments never reach this
      // point.
      if (!mFromIntentIsRegist && mRbPayInHospital.isChecked() || validate()) {
         Map<String, String> params = GlobalSettings.INSTANCE.getHospitalParams();
         // Only registrations lock the slot first, and only when NeedLockRegister is "1".
         // Appointments go straight to the order screen.
         if (mFromIntentIsRegist
             && HospitalParams.getValue(params, "NeedLockRegister")
                              .equals("1")) {
            lockRegistRegResourceAsync();
         } else {
            commitRequest();
         }
      }
   }

   private void commitRequest() {
      // Everything OrderInfoActivity needs travels in this bundle. The department name is copied
      // onto the doctor object before it is serialized.
      Bundle bundle = new Bundle();
      bundle.putSerializable("CardInfo", mCardInfo);
      mFromIntentDoctor.setDeptName(mFromIntentDept.getDeptName());
      bundle.putBoolean("hasDetailTime", mFromIntentHasDetailTime);
      bundle.putSerializable("Dct", mFromIntentDoctor);
      bundle.putString("OrderDate", mFromIntentOrderDate);
      bundle.putSerializable("patientInfo", mPatientInfo);
      bundle.putBoolean("is_type_regist", mFromIntentIsRegist);
      bundle.putString("type_id", mFromIntentTypeID);
      bundle.putSerializable("PersonInfo", mPersonInfo);
      bundle.putSerializable("Dept", mFromIntentDept);
      // PayMode is "0" only for an appointment paying at the hospital; every other confirmation
      // sends "1".
      bundle.putString("PayMode", !mFromIntentIsRegist && mRbPayInHospital.isChecked() ? "0" : "1");
      bundle.putParcelable("key_sub_hospital", mFromIntentSubHos);
      openActivity(OrderInfoActivity.class, bundle);
   }

   private void lockRegistRegResourceAsync() {
      ApiCodeTemplate.lockRegistRegResourceAsync(this,
                                                 TAG,
                                                 mFromIntentTypeID,
                                                 mFromIntentDoctor,
                                                 mFromIntentDept,
                                                 mPatientInfo,
                                                 new RequestCallback<G1213>() {

                                                    // The lock's transaction serial number replaces the
                                                    // doctor's registration source ID, so the order
                                                    // screen carries the locked slot.
                                                    public void onRequestSuccess(G1213 result) {

                                                       if (mFromIntentDoctor != null) {
                                                          mFromIntentDoctor.setRegSourceID(result.getTranSerNo());
                                                       }
                                                       commitRequest();
                                                    }

                                                    public void onRequestError(RequestError error) {
                                                       CommonUtils.showError(RegisterConfirmNewActivity.this,
                                                                 (Exception) error.getException());
                                                       // Shows the error, then closes the screen one second
                                                       // later through the handler.
                                                       mHandler.sendEmptyMessageDelayed(8193,
                                                                                        1000);
                                                    }

                                                 });
   }

   private void createOrder() {
      // The order value is always total minus discount, whatever mDiscountMode is. Business type
      // is "1" for registration and "2" for appointment.
      final double money = mFromIntentDoctor.getTotalRegFee() - mFromIntentDoctor.getDiscountFee();
      String businessType = mFromIntentIsRegist ? "1" : "2";
      OrderParamater parameter = new OrderParamater();
      parameter.setUserInfo(mUserInfo);
      parameter.setBaseInfo(mPersonInfo);
      parameter.setBussinessType(businessType);
      parameter.setPayType(mPayMode);
      parameter.setDct(mFromIntentDoctor);
      parameter.setDept(mFromIntentDept);
      parameter.setPatientInfo(mPatientInfo);
      parameter.setTransactionValue(money);
      parameter.setCardInfo(mCardInfo);
      parameter.setTypeID(mFromIntentTypeID);
      parameter.setSubHosp(mFromIntentSubHos);
      if (!mFromIntentIsRegist) {
         // For appointments only, the date sent is the text before the first full-width opening
         // parenthesis, or the whole string if there is none.
         parameter.setOrderDate(mFromIntentOrderDate.split("\\（")[0]);
      }
      ApiCodeTemplate.createOrderAsync(this, TAG, parameter, new RequestCallback<OrderResult>() {
         @Override
         public void onRequestSuccess(OrderResult result) {
            if (result != null) {
               // The product's subject distinguishes registration from appointment. Its price is
               // the same net amount, parsed through getDoubleData from its string form.
               Product product = new Product();
               if (mFromIntentIsRegist) {
                  product.setSubject("挂号");

               } else {
                  product.setSubject("预约挂号");

               }
               product.setBody(GlobalSettings.INSTANCE.getHospitalName());
               product.setPrice(CommonUtils.getDoubleData("" + money));

               Bundle bundle = new Bundle();
               bundle.putString("OrderNo", result.getOrderNo());
               bundle.putSerializable("Product", product);
               bundle.putSerializable("CardInfo", mCardInfo);
               bundle.putSerializable("Dept", mFromIntentDept);
               bundle.putSerializable("Dct", mFromIntentDoctor);
               bundle.putString("OrderDate", mFromIntentOrderDate);
               bundle.putSerializable("PersonInfo", mPersonInfo);
               if (mFromIntentIsRegist) {
                  bundle.putString("Type", "1"); // 挂号
               } else {
                  bundle.putString("Type", "2"); // 预约挂号
               }
               bundle.putString("PrepayId", result.getPrepayId());
               // The order number, prepay id and context are passed with the current mPayMode so
               // PayMode can launch the matching payment flow.
               PayMode.getInstance().pay(RegisterConfirmNewActivity.this, mPayMode, bundle);
            } else {
               // A null order result is treated like a lost connection: toast, then close the
               // screen after one second.
               showToast(R.string.msg_service_disconnected);
               mHandler.sendEmptyMessageDelayed(8193, 1000);
            }
         }

         @Override
         public void onRequestError(RequestError error) {
            // Order creation errors show the exception and close the screen one second later, the
            // same as the null-result path.
            CommonUtils.showError(RegisterConfirmNewActivity.this,
                                  (Exception) error.getException());
            mHandler.sendEmptyMessageDelayed(8193, 1000);
         }
      });
   }
}
