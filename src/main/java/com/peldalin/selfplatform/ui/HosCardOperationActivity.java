/*
 * Runs the screen that shows, binds or unbinds the hospital card of one family member. onCreate
 * takes the member from the intent extra, or else the current family account. If the name is empty
 * it asks the user to complete personal info first; otherwise it loads the current binding, and
 * the result picks either the bind layout or the unbind layout. When the hospital parameter asks
 * for mobile validation, binding follows a fixed order: enter a card number, fetch that card's
 * phone, request a code, then pass validate(). A successful bind, unbind or info update sets
 * mIsStatusChanged, so leaving the screen posts the member as a sticky EventBus event.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.common.utils.Version;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.GWIVolleyError;
import com.peldalin.selfplatform.module.net.connector.NetworkManager;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.GResponse;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TBase;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.T1011;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.selfplatform.ui.view.ValidateButton;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 类说明：诊疗卡 绑定/解绑
 */
public class HosCardOperationActivity extends BaseActivity
{
	/**
	 * Also serves as the request tag, so onDestroy can cancel every request sent from this screen.
	 */
	private static final String TAG = HosCardOperationActivity.class.getSimpleName();
	/** 姓名 */
	private TextView mTvName;
	/** 原来已经绑定的号 */
	private TextView mTvbindedCard;
	/** 输入的诊疗卡号 */
	private EditText mEtCardNo;
	/** 绑定提交按钮 */
	private Button mBtnBind;

	/** 未绑定状态显示信息的框 */
	private View mLayoutBind;
	/** 已绑定状态显示信息的框 */
	private View mLayoutunBind;
	/** 状态发生了变化 */
	private boolean mIsStatusChanged = false;
	/** 未输入就绑定时候给出提示语句 */
	private String mEmptyText;
	/** 当前修改就诊人的信息 */
	private T_Phr_BaseInfo mCurrentFamilyMember;

	/**
	 * Shows the phone number returned for the entered card; getValidateCode sends the SMS code to
	 * whatever text this view holds.
	 */
	private TextView mTvMobile;
	private View mLayoutMobile;
	/**
	 * Button that starts the phone lookup; it is hidden once a phone is found and shown again on
	 * any card-number edit.
	 */
	private Button mBtnMobileGet;

	private EditText mEtValidateInput;
	private Button mBtnValidate;
	private View mLayoutValidate;
	/**
	 * Created lazily on the first code request and replaced whenever a new phone is fetched;
	 * validate() treats null as a wrong code.
	 */
	private ValidateCodeService mCodeService = null;
	private View mNoteMessage;
	/** 是否需要绑定诊疗卡需要的短信验证 */
	private boolean mNeedMobileValidate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initViews must run before initEvents and handleHospitalParams, because both use views
		// found there, and mHandler is also created there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hos_card_operation);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
		initEvents();
		handleHospitalParams();
		Intent intent = getIntent();
		if (intent != null)
		{
			mCurrentFamilyMember = (T_Phr_BaseInfo) getIntent().getSerializableExtra(
				"key_card_binder");
		}

		// 如果没有传过来就诊人就使用当前家庭账户

		if (mCurrentFamilyMember == null)
		{
			mCurrentFamilyMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
		}
		// An empty name stops the load: the user must complete personal info before any binding
		// request is sent.
		mTvName.setText(mCurrentFamilyMember.getName());
		if (TextUtils.isEmpty(mCurrentFamilyMember.getName()))
		{
			showCompletePersonalDialog();
		}
		else
		{
			loadBindedCardNewAsync();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Posts the change event on every exit path, including back press, which does not go
		// through onOptionsItemSelected.
		notifyFamilyChanges();
		// Cancels the requests tagged with TAG.
		GWINet.connect().cancelRequest(TAG);
		super.onDestroy();
	}

	@Override
	protected void initViews()
	{
		mTvName = (TextView) findViewById(R.id.hos_card_bind_name);
		mTvbindedCard = (TextView) findViewById(R.id.hos_card_bind_binded);
		mEtCardNo = (EditText) findViewById(R.id.hos_card_bind_card_input);
		mBtnBind = (Button) findViewById(R.id.hos_card_bind_binding);
		mLayoutBind = findViewById(R.id.hos_card_operation_binding);
		mLayoutunBind = findViewById(R.id.hos_card_operation_unbind);
		mEmptyText = getString(R.string.hos_bind_empty_card);

		mTvMobile = (TextView) findViewById(R.id.hos_card_mobile);
		mLayoutMobile = findViewById(R.id.hos_card_mobile_layout);

		mEtValidateInput = (EditText) findViewById(R.id.validate_input);
		mBtnValidate = (Button) findViewById(R.id.validat_get);
		mLayoutValidate = findViewById(R.id.validate_layout);
		mBtnMobileGet = (Button) findViewById(R.id.hos_card_mobile_get);
		mNoteMessage = findViewById(R.id.validate_note_message);
		mLayoutBind.setVisibility(View.GONE);
		mLayoutunBind.setVisibility(View.GONE);

		// Message 4097 comes from onActivityResult and reloads the binding through the web-service
		// path; message 8193 comes from failed loads and closes the screen. Returning false lets
		// the message continue to default handling.
		mHandler = new Handler(new android.os.Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 4097:
						loadBindedCardAsync();
						break;
					case 8193:
						finish(R.anim.push_right_in, R.anim.push_right_out);
						break;
				}
				return false;
			}
		});

	}

	private void handleHospitalParams()
	{
		// Only the exact value "1" turns validation on; any other value turns it off and leaves
		// the bind button enabled.
		mNeedMobileValidate = HospitalParams.getValue(
			GlobalSettings.INSTANCE.getHospitalParams(),
			"IsCardBindNeedMobileValidateEnabled").equals("1");
		// 如果需要验证的话就初始化禁用按钮
		mBtnBind.setEnabled(!mNeedMobileValidate);
	}

	/**
	 * 设置绑定状态
	 */
	public void setNoCard(boolean isNoCard)
	{
		if (isNoCard)
		{
			mLayoutBind.setVisibility(View.VISIBLE);
			mLayoutunBind.setVisibility(View.GONE);
		}
		else
		{
			mLayoutBind.setVisibility(View.GONE);
			mLayoutunBind.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initEvents()
	{
		mEtCardNo.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Without validation, edits change nothing. With validation, any edit throws away
				// the fetched phone and code step, so a bind can't go through with a phone that
				// belongs to a different card number.
				if (mNeedMobileValidate)
				{
					mTvMobile.setText("");
					// The phone row appears only while the card field has text; clearing the field
					// also hides the note.
					if(s != null && !TextUtil.isEmpty(s.toString()))
						mLayoutMobile.setVisibility(View.VISIBLE);
					else
					{
						mLayoutMobile.setVisibility(View.GONE);
						mNoteMessage.setVisibility(View.GONE);
					}

					mLayoutValidate.setVisibility(View.GONE);

					mBtnMobileGet.setVisibility(View.VISIBLE);
					// The button stays disabled until loadMobilePhoneOfCard finds a phone for the
					// current number.
					mBtnBind.setEnabled(false);
				}
			}
		});

	}

	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.hos_card_bind_binding)
		{
			// Binding is sent only when validate() passes; each failing check marks its own field.
			if (validate())
				bindCardNewAsync();
		}
		else if (id == R.id.hos_card_bind_ubind)
		{
			showUnbindDialog();
		}
		else if (id == R.id.hos_card_mobile_get)
		{
			loadMobilePhoneOfCard(mEtCardNo.getText().toString());
		}
		else if (id == R.id.validat_get)
		{
			// The service must exist before getValidateCode runs, because its success callback
			// calls start on it.
			if (mCodeService == null)
				mCodeService = new ValidateCodeService();
			getValidateCode(v);
		}
	}

	/**
	 * 显示提示界面
	 */
	private void showUnbindDialog()
	{
		// The tag is set only by a successful load that found a record; that record supplies both
		// the card number shown here and the record sent by unBindNewAsync.
		final ExT_Phr_CardBindRec cardBindRec = (ExT_Phr_CardBindRec) mTvbindedCard.getTag();

		BaseDialog bd = new BaseDialog(this);
		bd.setTitle("提示");
		bd.setContent("是否真的要取消绑定卡号【" + cardBindRec.getCardNo() + "】?");
		bd.showHeader(true);
		bd.showFooter(true);
		bd.setRightButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				unBindNewAsync();
			}
		});

		bd.setLeftButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		bd.show();
	}

	/**
	 * v is cast to ValidateButton on success, so callers pass the code button itself, either from
	 * a click or from callOnClick in loadMobilePhoneOfCard.
	 */
	private void getValidateCode(final View v)
	{
		ApiCodeTemplate.getValidationCodeAsync(this, TAG, mTvMobile.getText().toString(),
			new RequestCallback<T_Phone_AuthCode>()
			{

				@Override
				public void onRequestSuccess(T_Phone_AuthCode result)
				{
					if (result != null)
					{
						// The service keeps the returned auth code; validate() later checks the
						// user's input and expiry against it.
						mCodeService.start(result.getAuthCode());
						((ValidateButton) v).sendBlockMessage();
					}
					else
					{
						showToast(R.string.msg_error_cannot_get_code_1);
					}
				}

				@Override
				public void onRequestError(RequestError error)
				{
					CommonUtils.showError(HosCardOperationActivity.this, (Exception) error.getException());
				}
			});
	}

	/**
	 * Cancel closes the screen, because binding cannot go on without a name. Confirm opens the
	 * personal-info screen with request code 1, and its result comes back in onActivityResult.
	 */
	private void showCompletePersonalDialog()
	{
		BaseDialog baseDialog = new BaseDialog(this);
		baseDialog.setCanceledOnTouchOutside(false);
		baseDialog.setTitle(getString(R.string.dialog_title_prompt));
		baseDialog.setContent("绑定诊疗卡需要完善个人信息，立即完善？");
		baseDialog.showHeader(true);
		baseDialog.showFooter(true);
		baseDialog.setLeftButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		baseDialog.setRightButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				openActivityForResult(HosPersonalInfoActivity.class, 1);
			}
		});

		baseDialog.show();
	}

	/**
	 * 加载绑定状态
	 */
	private void loadBindedCardNewAsync()
	{
		// Request 5310 carries only the member's user id and EHR id, the hospital code, and a card
		// record with type 1 as a filter.
		TRequest<TBase> request = new TRequest<TBase>();
		TRequest.commonHeader(request, 5310, true);
		request.setBody(new TBase());
		TRequest.commonUserValidation(request, GlobalSettings.INSTANCE.getCurrentUser());
		T_Phr_BaseInfo baseInfo = new T_Phr_BaseInfo();
		baseInfo.setUserId(mCurrentFamilyMember.getUserId());
		baseInfo.setEhrID(mCurrentFamilyMember.getEhrID());
		request.getBody().setPhr_BaseInfo(baseInfo);
		request.getBody().setHospitalCode(GlobalSettings.INSTANCE.getHospCode());

		ExT_Phr_CardBindRec cardBindRec = new ExT_Phr_CardBindRec();
		cardBindRec.setCardType(1);
		request.getBody().setPhr_CardBindRec(cardBindRec);

		GWINet.connect().createRequest().postGWI(null, request).fromGWI()
			.setLoadingMessage(getString(R.string.dialog_content_loading)).showLoadingDlg(this, true)
			.mappingInto(new TypeToken<List<ExT_Phr_CardBindRec>>()
			{
			}).execute(TAG, new RequestCallback<List<ExT_Phr_CardBindRec>>()
			{
				@Override
				public void onRequestSuccess(List<ExT_Phr_CardBindRec> result)
				{
					// Only the first record is used. For example, a list of two records shows the
					// first card's formatted number and tags that record; an empty or null list
					// shows the bind layout instead.
					if (result != null && !result.isEmpty())
					{
						ExT_Phr_CardBindRec cardinfo = result.get(0);
						mTvbindedCard.setText(cardinfo.getCardNoFormat());
						mTvbindedCard.setTag(cardinfo);
						setNoCard(false);
					}
					else
						setNoCard(true);
				}

				@Override
				public void onRequestError(RequestError error)
				{
					CommonUtils.showError(HosCardOperationActivity.this, (Exception) error.getException());
					// The error is shown first, and the screen closes one second later, because it
					// has no valid state to show.
					mHandler.sendEmptyMessageDelayed(8193, 1000);
				}
			});
	}

	/**
	 * 加载绑定状态
	 */
	private void loadBindedCardAsync()
	{
		// Does the same job as loadBindedCardNewAsync, but through WebServiceController in a
		// cancellable background task; only handler message 4097 calls it.
		doCancellableAsyncTask(this, getString(R.string.dialog_content_loading),
			new AsyncCallback<List<ExT_Phr_CardBindRec>>()
			{
				@Override
				public List<ExT_Phr_CardBindRec> callAsync() throws Exception
				{
					return WebServiceController.getCarBindingRecs(mCurrentFamilyMember);
				}

				@Override
				public void onPostCall(List<ExT_Phr_CardBindRec> result)
				{
					if (result != null && !result.isEmpty())
					{
						ExT_Phr_CardBindRec cardinfo = result.get(0);
						mTvbindedCard.setText(cardinfo.getCardNoFormat());
						mTvbindedCard.setTag(cardinfo);
						setNoCard(false);
					}
					else
						setNoCard(true);
				}

				@Override
				public void onCallFailed(Exception exception)
				{
					Logger.e(TAG, "onCallFailed", exception);
					// Prefers the exception's own message and falls back to a generic disconnected
					// text when that message is null.
					if (exception.getLocalizedMessage() != null)
						showToast(exception.getLocalizedMessage());
					else
						showToast(R.string.msg_service_disconnected);
					mHandler.sendEmptyMessageDelayed(8193, 1000);
				}
			});

	}

	/**
	 * Checks run in a fixed order and only the first failure is reported. For example, a card
	 * number with an empty code field fails on the code-empty check, and the wrong-code and expiry
	 * checks never run.
	 */
	public boolean validate()
	{
		boolean valid = false;
		if (TextUtils.isEmpty(mEtCardNo.getText()))
		{
			mEtCardNo.setError(getText(R.string.msg_empty_card));
			mEtCardNo.requestFocus();
		}
		else
		{
			if (mNeedMobileValidate)
			{
				if (TextUtils.isEmpty(mEtValidateInput.getText()))
				{
					mEtValidateInput.setError(getText(R.string.msg_empty_validation_code));
					mEtValidateInput.requestFocus();
				}
				// 未获取过验证码时视为验证码错误
				else if (mCodeService == null || !mCodeService.isValid(mEtValidateInput.getText().toString()))
				{
					mEtValidateInput.setError(getText(R.string.msg_error_validation_code));
					mEtValidateInput.requestFocus();
				}
				else if (mCodeService.isExpired())
				{
					mEtValidateInput.setError(getText(R.string.msg_error_validation_expired));
					mEtValidateInput.requestFocus();
				}
				else
				{
					valid = true;
				}
			}
			else
			{
				valid = true;
			}

		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code is not checked; any RESULT_OK reloads the binding after 600 ms and
		// marks the status as changed, so the member is re-posted on exit.
		if (resultCode == RESULT_OK)
		{
			Logger.d(TAG, "onActivityResult");
			// Re-reads the name from the same member object.
			mTvName.setText(mCurrentFamilyMember.getName());
			mHandler.sendEmptyMessageDelayed(4097, 600);
			mIsStatusChanged = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Posts before finishing; onDestroy posts again, and EventBus keeps only the
				// latest sticky event of a class.
				notifyFamilyChanges();
				finish(R.anim.push_right_in, R.anim.push_right_out);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 通知绑定诊疗卡和解除诊疗卡
	 */
	private void notifyFamilyChanges()
	{
		// Posts nothing unless a bind, unbind or info update succeeded on this screen.
		if (mIsStatusChanged)
			EventBus.getDefault().postSticky(mCurrentFamilyMember);
	}

	/**
	 * 绑定就诊卡
	 */
	private void bindCardNewAsync()
	{
		ExT_Phr_CardBindRec cardRec = new ExT_Phr_CardBindRec();
		// The card number is taken as typed, with no trimming; card type 1 matches the filter used
		// by the load request.
		cardRec.setCardNo(mEtCardNo.getText().toString());
		cardRec.setCardType(1);
		cardRec.setEhrId(mCurrentFamilyMember.getEhrID());
		cardRec.setBindMan(mCurrentFamilyMember.getName());
		cardRec.setHospitalCode(GlobalSettings.INSTANCE.getHospCode());

		ApiCodeTemplate.bindCardAsync(this, TAG, null, mCurrentFamilyMember, cardRec,
			new RequestCallback<List<ExT_Phr_CardBindRec>>()
			{
				@Override
				public void onRequestSuccess(List<ExT_Phr_CardBindRec> result)
				{
					// Marks the change before finish, so the onDestroy post includes this bind.
					mIsStatusChanged = true;

					showToast("绑定成功");
					setResult(RESULT_OK);
					finish(R.anim.push_right_in, R.anim.push_right_out);
				}

				@Override
				public void onRequestError(RequestError error)
				{
					// A null error is dropped with no message to the user.
					if (error != null)
					{
						CommonUtils.showError(HosCardOperationActivity.this, (Exception) error.getException());
					}
				}
			});
	}

	/***
	 * 解绑
	 */
	private void unBindNewAsync()
	{

		T_Phr_BaseInfo baseInfo = new T_Phr_BaseInfo();
		baseInfo.setUserId(mCurrentFamilyMember.getUserId());
		baseInfo.setEhrID(mCurrentFamilyMember.getEhrID());

		// Sends the record stored in the tag by the earlier load, so unbinding depends on that
		// load having succeeded.
		ApiCodeTemplate.unBindAsync(this, TAG, null, mCurrentFamilyMember, (ExT_Phr_CardBindRec) mTvbindedCard.getTag(),
			new RequestCallback<List<ExT_Phr_CardBindRec>>()
			{
				@Override
				public void onRequestSuccess(List<ExT_Phr_CardBindRec> result)
				{
					mIsStatusChanged = true;
					showToast(R.string.msg_success_unbind);
					setResult(RESULT_OK);
					finish(R.anim.push_right_in, R.anim.push_right_out);
				}

				@Override
				public void onRequestError(RequestError error)
				{
					// On failure the screen stays open with RESULT_CANCELED, so the user can
					// retry.
					showToast(R.string.msg_error_unbind);
					setResult(RESULT_CANCELED);
				}
			});
	}

	private void loadMobilePhoneOfCard(String cardNo)
	{
		TRequest<T1011> cardInfo = new TRequest<T1011>();
		// Request 1011 is built with false as the header flag, unlike the 5310 load; security
		// number and password are sent as empty strings.
		TRequest.commonHeader(cardInfo, 1011, false);
		T1011 t1011 = new T1011();
		t1011.setHospCode(GlobalSettings.INSTANCE.getHospCode());

		t1011.setCardNo(cardNo);
		t1011.setCardType("1");
		t1011.setTerminalNo(GlobalSettings.INSTANCE.getTerminalNO());
		t1011.setSecurityNo("");
		t1011.setPassword("");
		cardInfo.setBody(t1011);
		NetworkManager.INetworkManagerBuilder builder = GWINet.connect().createRequest()
			.postGWI(null, cardInfo).fromGWI();
		builder.setLoadingMessage(getString(R.string.dialog_content_loading)).showLoadingDlg(this, true);
		builder.mappingInto(new TypeToken<GResponse<G1011>>()
		{
		}).execute(TAG, new RequestCallback<G1011>()
		{

			@Override
			public void onRequestSuccess(G1011 result)
			{
				// A card with no phone on record cannot pass SMS validation, so the bind button
				// stays disabled and the user is sent to a service window.
				if (TextUtil.isEmpty(result.getPhoneNo()))
					Toast.makeText(HosCardOperationActivity.this, "该诊疗卡没有手机号码，无法进行验证绑定,请到人工窗口补录！",
						Toast.LENGTH_LONG).show();
				else
				{
					mTvMobile.setText(result.getPhoneNo());
					mNoteMessage.setVisibility(View.VISIBLE);
					mLayoutValidate.setVisibility(View.VISIBLE);
					mBtnMobileGet.setVisibility(View.GONE);
					mBtnBind.setEnabled(true);
					// 换了手机号，之前发出的验证码作废，须为这个号码重新获取
					mCodeService = new ValidateCodeService();
					// 这里触发点击事件
					if (mBtnValidate.isEnabled() && Version.isGeICE_CREAM_SANDWICH_MR1())
					{
						mBtnValidate.callOnClick();
					}
				}
			}

			@Override
			public void onRequestError(RequestError error)
			{
				if (error != null && error.getException() != null
					&& error.getException() instanceof GWIVolleyError)
				{
					GWIVolleyError gwiVolleyError = (GWIVolleyError) error.getException();
					// Status 2 from the gateway is reported as an invalid card number; every other
					// error, including non-gateway ones, gets the generic disconnected toast.
					if (gwiVolleyError.getStatus() == 2)
					{
						Toast.makeText(HosCardOperationActivity.this, "无法获取手机号码，请检查是否输入了有效的诊疗卡",
							Toast.LENGTH_LONG).show();
						return;
					}
				}
				Toast.makeText(HosCardOperationActivity.this, R.string.msg_service_disconnected,
					Toast.LENGTH_SHORT)
					.show();
			}
		});
	}

}
