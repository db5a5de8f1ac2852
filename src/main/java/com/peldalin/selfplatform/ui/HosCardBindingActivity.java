/*
 * Binds a hospital card number, passed in by the previous screen, to a family member after SMS
 * code verification. initViews builds the card record from the card number, card type 1, the
 * member's EHR id and the hospital code, using the current family account when no member is
 * passed. The user first requests a code sent to the logged-in user's phone and held by
 * ValidateCodeService. Binding runs only when the typed code matches and has not expired, and
 * success returns RESULT_OK and closes the screen.
 */
package com.peldalin.selfplatform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.selfplatform.ui.view.ValidateButton;

/**
 * 卡绑定UI
 * */
@Deprecated
public class HosCardBindingActivity extends BaseActivity {
	private static final String TAG = HosCardBindingActivity.class.getSimpleName();
	private TextView mTvUserName = null;
	private TextView mTvPhone = null, mTvIdCard = null, mTvCard = null;
	private EditText mEtValidateCode = null;
	private ExT_Phr_CardBindRec mCardRec = null;
	private ValidateCodeService mCodeService = null;
	/**
	 * The member the card is bound to; taken from the extras, or from the current family account
	 * when none is passed.
	 */
	T_Phr_BaseInfo mMember = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hos_card_binding);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mTvUserName = (TextView) findViewById(R.id.hos_card_bind_user);
		mTvPhone = (TextView) findViewById(R.id.hos_card_bind_phone);
		mTvIdCard = (TextView) findViewById(R.id.hos_card_bind_id_card);
		mTvCard = (TextView) findViewById(R.id.hos_card_bind_card);
		mEtValidateCode = (EditText) findViewById(R.id.hos_card_binding_validate_code);
		mCodeService = new ValidateCodeService();
		// The record is filled in initViews and sent unchanged by bindingCardAsync.
		mCardRec = new ExT_Phr_CardBindRec();

		Bundle b = getIntent().getExtras();
		if (b != null) {// 页面间跳转的配置参数生效
			if (b.containsKey("key_binding_card")) {
				String cardNo = b.getString("key_binding_card");
				mCardRec.setCardNo(cardNo);
				mCardRec.setCardType(1);
				mTvCard.setText(cardNo);
				mMember = (T_Phr_BaseInfo) b.getSerializable("key_card_binder");
			} else {
				Logger.e(TAG, "card is null");
				finish();
			}
		}

		// 未传入成员时使用当前家庭账户
		if (mMember == null) {
			mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
		}

		mCardRec.setEhrId(mMember.getEhrID());
		mCardRec.setHospitalCode(WebUtil.HOSP_CODE);

		mTvUserName.setText(mMember.getName());
		// The phone shown is the logged-in user's number, not the member's; getValidationCode
		// sends the code to this same number.
		mTvPhone.setText(GlobalSettings.INSTANCE.getCurrentUser().getMobilePhone());
		mTvIdCard.setText(mMember.getIDCard());
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * The code button fetches a code; the bind button binds only after validate() passes.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.hos_card_bind_validate) {
			getValidationCode(v);
		} else if (id == R.id.hos_card_bind_binding_now) {
			if (validate())
				bindingCardAsync();
		}

	}

	/**
	 * The checks run in order (empty, mismatch with the issued code, expired), and only the first
	 * failure sets an error and focuses the field.
	 */
	public boolean validate() {
		boolean ret = false;
		if (TextUtils.isEmpty(mEtValidateCode.getText())) {
			mEtValidateCode.setError(getText(R.string.msg_empty_validation_code));
			mEtValidateCode.requestFocus();
		} else if (!mCodeService.isValid(mEtValidateCode.getText().toString())) {
			mEtValidateCode.setError(getText(R.string.msg_error_validation_code));
			mEtValidateCode.requestFocus();
		} else if (mCodeService.isExpired()) {
			mEtValidateCode.setError(getText(R.string.msg_error_validation_expired));
			mEtValidateCode.requestFocus();
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * 获取验证码
	 */
	private void getValidationCode(final View v) {
		this.doForcableAsyncTask(this, getString(R.string.msg_mobile_validation), new AsyncCallback<T_Phone_AuthCode>() {

			@Override
			public T_Phone_AuthCode callAsync() throws Exception {
				return WebServiceController.getValidationCode(GlobalSettings.INSTANCE.getCurrentUser().getMobilePhone());
			}

			@Override
			public void onPostCall(T_Phone_AuthCode result) {
				// A non-null result hands the code to mCodeService, which validate later checks
				// against, and blocks the button; v must therefore be a ValidateButton.
				if (result != null) {
					mCodeService.start(result.getAuthCode());
					((ValidateButton) v).sendBlockMessage();
				} else {
					showToast(R.string.msg_error_cannot_get_code_1);
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "" + exception.getLocalizedMessage());
				showToast(R.string.msg_error_cannot_get_code_2);
			}

		});

	}

	/**
	 * 就诊卡绑定
	 */
	private void bindingCardAsync() {

		this.doForcableAsyncTask(this, "绑定中，请稍后...", new AsyncCallback<Boolean>() {
			@Override
			public Boolean callAsync() throws Exception {
				return WebServiceController.bindCard(mCardRec);
			}

			@Override
			public void onPostCall(Boolean result) {
				// true means the server accepted the binding; RESULT_OK tells the calling screen
				// to refresh.
				if (result) {
					showToast("绑定成功");
					setResult(Activity.RESULT_OK);
					finish(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					showToast("绑定失败，请稍后再试！");
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "" + exception.getLocalizedMessage());
				// The exception's own message is preferred; without one, a generic disconnected
				// message is shown.
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back uses the same slide-right animation as the home button and the success path.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// The home button closes with the slide-right animation; the event is still passed on
			// to the superclass.
			finish(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
