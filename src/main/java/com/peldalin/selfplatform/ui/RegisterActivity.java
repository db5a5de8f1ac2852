package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5117;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.selfplatform.ui.view.ShakableEditText;
import com.peldalin.selfplatform.ui.view.ValidateButton;

import de.greenrobot.event.EventBus;

/**
 * 手机号注册：手机号须未注册，短信验证码，设置密码。注册成功后发出AutoLoginEvent，由登录界面自动登录。
 */
public class RegisterActivity extends BaseActivity {

    public static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * 注册成功的手机号和密码（LoginActivity.onEvent填入并登录）
     */
    public static class AutoLoginEvent {
        public String phone;
        public String password;

        public AutoLoginEvent(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }
    }

    private EditText mEtPhone = null;
    private ShakableEditText mEtValidateCode = null;
    private EditText mEtPassword = null;
    private EditText mEtPasswordConfirm = null;
    private ValidateCodeService mCodeService = null;
    private String mCodePhone = null; // 验证码发往的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        GWINet.connect().cancelRequest(TAG);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        mEtPhone = (EditText) findViewById(R.id.register_phone);
        mEtValidateCode = (ShakableEditText) findViewById(R.id.register_validate_code);
        mEtPassword = (EditText) findViewById(R.id.register_password);
        mEtPasswordConfirm = (EditText) findViewById(R.id.register_password_confirm);
        mCodeService = new ValidateCodeService();
    }

    @Override
    protected void initEvents() {
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_validate_get) {
            if (validatePhone())
                checkPhoneAndGetCode(v);
        } else if (id == R.id.register_submit) {
            if (validate())
                registerAsync();
        }
    }

    private boolean validatePhone() {
        if (TextUtils.isEmpty(mEtPhone.getText())) {
            mEtPhone.setError("手机号不能为空！");
            mEtPhone.requestFocus();
            return false;
        }
        return true;
    }

    public boolean validate() {
        boolean ret = false;
        String code = mEtValidateCode.getText().toString();
        if (!validatePhone()) {
            return false;
        } else if (TextUtils.isEmpty(code)) {
            mEtValidateCode.setError(getText(R.string.msg_empty_validation_code));
            mEtValidateCode.requestFocus();
        } else if (!mCodeService.isValid(code) || !mEtPhone.getText().toString().equals(mCodePhone)) {
            mEtValidateCode.setError(getText(R.string.msg_error_validation_code));
            mEtValidateCode.requestFocus();
            mEtValidateCode.shakeText();
        } else if (mCodeService.isExpired()) {
            mEtValidateCode.setError(getText(R.string.msg_error_validation_expired));
            mEtValidateCode.requestFocus();
        } else if (TextUtils.isEmpty(mEtPassword.getText())) {
            mEtPassword.setError("密码不能为空！");
            mEtPassword.requestFocus();
        } else if (!mEtPassword.getText().toString().equals(mEtPasswordConfirm.getText().toString())) {
            mEtPasswordConfirm.setError("两次输入的密码不一致！");
            mEtPasswordConfirm.requestFocus();
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 手机号未注册时获取验证码
     */
    private void checkPhoneAndGetCode(final View v) {
        final String phone = mEtPhone.getText().toString();
        ApiCodeTemplate.checkMobilePhoneExistAsync(this, TAG, phone, new RequestCallback<G5117>() {

            @Override
            public void onRequestSuccess(G5117 result) {
                if (result == null) {
                    showToast(R.string.msg_error_common);
                } else if (result.getMobilePhoneExist() == 1) {
                    mEtPhone.setError("该手机号已注册，请直接登录");
                    mEtPhone.requestFocus();
                } else {
                    getValidateCode(v, phone);
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(RegisterActivity.this, (Exception) error.getException());
            }
        });
    }

    private void getValidateCode(final View v, final String phone) {
        ApiCodeTemplate.getValidationCodeAsync(this, TAG, phone, new RequestCallback<T_Phone_AuthCode>() {

            @Override
            public void onRequestSuccess(T_Phone_AuthCode result) {
                if (result != null) {
                    mCodeService.start(result.getAuthCode());
                    mCodePhone = phone;
                    ((ValidateButton) v).sendBlockMessage();
                } else {
                    showToast(R.string.msg_error_cannot_get_code_1);
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(RegisterActivity.this, (Exception) error.getException());
            }
        });
    }

    /**
     * 注册，成功后通知登录界面自动登录
     */
    private void registerAsync() {
        final String phone = mEtPhone.getText().toString();
        final String password = mEtPassword.getText().toString();
        ApiCodeTemplate.registerAsync(this, TAG, phone, password, mEtValidateCode.getText().toString(),
                new RequestCallback<G5110>() {

                    @Override
                    public void onRequestSuccess(G5110 result) {
                        showToast("注册成功");
                        EventBus.getDefault().post(new AutoLoginEvent(phone, password));
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        CommonUtils.showError(RegisterActivity.this, (Exception) error.getException());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
