/*
 * Login screen that checks the phone and password fields and calls the login API. On a response
 * carrying both user and base info, it stores both in the database, with the user's password
 * replaced by its MD5 hash. Only if both saves succeed does it mark GlobalSettings as logged in,
 * return RESULT_OK and finish, first opening HomeActivity when SplashActivity started it for a
 * result. Login also runs when a "TOKEN_SIGNED" broadcast arrives, and automatically when
 * RegisterActivity posts an AutoLoginEvent on EventBus. Requests are tagged with TAG so onDestroy
 * can cancel them; the receiver and the EventBus registration are both released there.
 */
package com.peldalin.selfplatform.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity {

	public static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * The form lives in a ViewStub that initViews inflates once; every field below is looked up in
	 * the inflated view.
	 */
	private ViewStub mRoot = null;

	private EditText mEtUser = null;
	private EditText mEtPassword = null;
	private Button mBtnLogin = null;
	private Button mBtnRegister = null;
	private Button mBtnForgetPassword = null;
	/**
	 * On the token-signed action, login is run again with whatever the two fields hold at that
	 * moment.
	 */
	private BroadcastReceiver mTokenReciver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if("com.peldalin.phr.TOKEN_SIGNED".equals(intent.getAction())) {
				authenticateNew(mEtUser.getText().toString(), mEtPassword.getText().toString());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");
		setContentView(R.layout.actiivty_login);
		initViews();
		initEvents();
		// EventBus registration comes after initViews, so onEvent can always reach the fields it
		// fills.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onDestroy() {
		// Cancels in-flight network requests tagged with this screen's TAG before the receiver and
		// EventBus registrations are released.
		GWINet.connect().cancelRequest(TAG);
		unregisterReceiver(mTokenReciver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void authenticateNew(final String username, final String password) {
		
		// The user field is checked first, so at most one field shows an error at a time and focus
		// moves to that field.
		if(TextUtils.isEmpty(username)) {
			mEtUser.setError("手机号不能为空！");
			mEtUser.requestFocus();
			return;
		} else if(TextUtils.isEmpty(password)) {
			mEtPassword.setError("密码不能为空！");
			mEtPassword.requestFocus();
			return;
		}
		
		ApiCodeTemplate.loginAsync(this, TAG, username, password, new RequestCallback<G5110>() {

			@Override
			public void onRequestSuccess(G5110 response) {
				
				if(response != null) {
                    T_UserInfo user = response.getUserInfo();
                    T_Phr_BaseInfo baseinfo = response.getBaseInfo();
                    if(user != null && baseinfo != null) {
                        // The record keeps the MD5 of the password as typed, and that value is
                        // what gets saved.
                        user.setUserPwd(MD5Util.string2MD5(password));
                        boolean userSaved = DBController.INSTANCE.saveUser(user);
                        boolean familySaved = DBController.INSTANCE.saveFamilyAccount(baseinfo);
                        // The non-short-circuit & has no effect here because both saves already
                        // ran above. Login counts as successful only when both returned true.
                        if(userSaved & familySaved) {
                            Logger.d(TAG, "登录成功");
                            setResult(RESULT_OK);
                            // The global session is set only after both saves succeed. Any failure
                            // returns RESULT_CANCELED with a toast and stays on this screen.
                            GlobalSettings.INSTANCE.setIsLogined(true);
                            GlobalSettings.INSTANCE.setCurrentUser(user);
                            GlobalSettings.INSTANCE.setCurrentFamilyAccount(baseinfo);
                        } else {
                            setResult(RESULT_CANCELED);
                            showToast("登录失败了,请稍后再试~");
                            return;
                        }
                    } else {
                        setResult(RESULT_CANCELED);
                        showToast("登录失败了,请稍后再试~");
                        return;
                    }

                    // getCallingActivity is non-null only when this screen was started for a
                    // result. HomeActivity is opened only when that caller is SplashActivity;
                    // otherwise finishing returns to the caller.
                    if (getCallingActivity() != null && getCallingActivity().getClassName().equals(SplashActivity.class.getName())) {
                        openActivity(HomeActivity.class);
                    }
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				} else {
                    // A null response shows the login-failed string and returns RESULT_CANCELED
                    // without touching the global session.
                    showToast(R.string.login_login_failed);
					setResult(RESULT_CANCELED);
				}
			}
			
			@Override
			public void onRequestError(RequestError error) {
				CommonUtils.showError(LoginActivity.this, (Exception) error.getException());
			}
		});
		
	}

	/**
	 * Fills both fields from the registration event and presses login in code. callOnClick exists
	 * only from API 15, so older devices use performClick. Either path reaches mOnClickListener
	 * and then authenticateNew.
	 */
	public void onEvent(RegisterActivity.AutoLoginEvent event) {
		mEtUser.setText(event.phone);
		mEtPassword.setText(event.password);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			mBtnLogin.callOnClick();
		else
			mBtnLogin.performClick();
	}
	
	@Override
	protected void initViews() {

		// Inflating replaces the stub in the hierarchy, so this runs only once per activity
		// instance.
		mRoot = (ViewStub) findViewById(R.id.login_vs_hospital);
		View v = mRoot.inflate();
		mEtUser = (EditText) v.findViewById(R.id.login_et_user);
		mEtPassword = (EditText) v.findViewById(R.id.login_et_password);
		mBtnLogin = (Button) v.findViewById(R.id.login_btn_login);
		mBtnRegister = (Button) v.findViewById(R.id.login_btn_register);
		mBtnForgetPassword = (Button) v.findViewById(R.id.login_btn_forgetpassword);

		// The receiver is registered through the Context, not LocalBroadcastManager, and is
		// matched on the action string alone.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.peldalin.phr.TOKEN_SIGNED");
		registerReceiver(mTokenReciver, filter);
    }
	
	/**
	 * One listener serves all three buttons and dispatches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.login_btn_login) {
				authenticateNew(mEtUser.getText().toString(), mEtPassword.getText().toString());

			} else if (id == R.id.login_btn_register) {
				openActivity(RegisterActivity.class);

			} else if (id == R.id.login_btn_forgetpassword) {
				openActivity(PwdFindPhoneActivity.class);

			}
		}
	};

	@Override
	protected void initEvents() {

		mBtnLogin.setOnClickListener(mOnClickListener);
		mBtnRegister.setOnClickListener(mOnClickListener);
		mBtnForgetPassword.setOnClickListener(mOnClickListener);

		mEtUser.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
				// Whenever the user field becomes empty, the password is cleared too; deleting the
				// last character of the phone number wipes the password field.
				if(TextUtils.isEmpty(mEtUser.getText()))
					mEtPassword.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
}
