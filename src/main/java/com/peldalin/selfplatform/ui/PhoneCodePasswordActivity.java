/*
 * An abstract form shared by registration and password recovery, with fields for phone, SMS code,
 * password and confirmation. Subclasses pass the layout and view ids to the constructor and supply
 * the code service, the phone registration rule and the final submit. Getting a code takes two
 * requests in sequence: a registration check on the phone, judged by checkPhone, then the code
 * request, whose result starts the code service and records which phone the code went to.
 * Submitting needs a non-empty phone, a code the service accepts for that same phone that has not
 * expired, and passwords that pass validatePassword.
 */
package com.peldalin.selfplatform.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5117;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.selfplatform.ui.view.ShakableEditText;
import com.peldalin.selfplatform.ui.view.ValidateButton;

/**
 * 手机号、短信验证码、密码和确认密码的表单（注册、找回密码共用）。
 * 子类给出布局和控件id、获取验证码时对手机号注册情况的要求，以及校验通过后的提交。
 */
public abstract class PhoneCodePasswordActivity extends FormActivity {

    /**
     * Fixed at construction; initViews finds the fields by these ids and onClick dispatches on
     * them.
     */
    private final int mPhoneId, mCodeId, mPasswordId, mConfirmId, mCodeGetId, mSubmitId;
    private final String mPasswordEmptyMessage;

    private EditText mEtPhone = null;
    private ShakableEditText mEtValidateCode = null;
    private EditText mEtPassword = null;
    private EditText mEtPasswordConfirm = null;
    /**
     * Set only after a code is issued, so changing the phone field afterwards makes validate
     * reject the code.
     */
    private String mCodePhone = null; // 验证码发往的手机号

    protected PhoneCodePasswordActivity(int layoutId, int phoneId, int codeId, int passwordId, int confirmId,
                                        int codeGetId, int submitId, String passwordEmptyMessage) {
        super(layoutId);
        mPhoneId = phoneId;
        mCodeId = codeId;
        mPasswordId = passwordId;
        mConfirmId = confirmId;
        mCodeGetId = codeGetId;
        mSubmitId = submitId;
        mPasswordEmptyMessage = passwordEmptyMessage;
    }

    /**
     * 本界面的验证码服务（放在子类中：测试按字段名mCodeService读取它）
     */
    protected abstract ValidateCodeService getCodeService();

    /**
     * 手机号的注册情况是否允许获取验证码：允许时返回null，否则返回提示
     */
    protected abstract String checkPhone(G5117 result);

    /**
     * 提交已校验的表单
     */
    protected abstract void submit(String phone, String password, String code);

    @Override
    protected void initViews() {
        mEtPhone = (EditText) findViewById(mPhoneId);
        mEtValidateCode = (ShakableEditText) findViewById(mCodeId);
        mEtPassword = (EditText) findViewById(mPasswordId);
        mEtPasswordConfirm = (EditText) findViewById(mConfirmId);
    }

    /**
     * One handler serves both the get-code and submit buttons, choosing by the ids the subclass
     * supplied.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == mCodeGetId) {
            if (validatePhone())
                checkPhoneAndGetCode(v);
        } else if (id == mSubmitId) {
            if (validate())
                submit(mEtPhone.getText().toString(), mEtPassword.getText().toString(),
                        mEtValidateCode.getText().toString());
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
        } else if (!getCodeService().isValid(code) || !mEtPhone.getText().toString().equals(mCodePhone)) {
            // Checked before expiry, so a wrong code or a changed phone gives the wrong-code error
            // with a shake. For example, if the code was sent to P and the field now reads Q, the
            // code fails even though it matches.
            mEtValidateCode.setError(getText(R.string.msg_error_validation_code));
            mEtValidateCode.requestFocus();
            mEtValidateCode.shakeText();
        } else if (getCodeService().isExpired()) {
            mEtValidateCode.setError(getText(R.string.msg_error_validation_expired));
            mEtValidateCode.requestFocus();
        } else {
            // Once the phone and code pass, the form's result is the password check alone.
            ret = validatePassword(mEtPassword, mEtPasswordConfirm, mPasswordEmptyMessage);
        }
        return ret;
    }

    /**
     * 手机号的注册情况符合要求时获取验证码
     */
    private void checkPhoneAndGetCode(final View v) {
        // The number is captured at tap time, so mCodePhone records the number that was checked
        // even if the field changes during the requests.
        final String phone = mEtPhone.getText().toString();
        ApiCodeTemplate.checkMobilePhoneExistAsync(this, TAG, phone, new FormCallback<G5117>() {

            @Override
            public void onRequestSuccess(G5117 result) {
                // checkPhone is called only with a non-null result; a null result gets a generic
                // error toast.
                String message = result == null ? null : checkPhone(result);
                if (result == null) {
                    showToast(R.string.msg_error_common);
                } else if (message != null) {
                    mEtPhone.setError(message);
                    mEtPhone.requestFocus();
                } else {
                    // A code is requested only after the registration check passes.
                    getValidateCode(v, phone);
                }
            }
        });
    }

    private void getValidateCode(final View v, final String phone) {
        ApiCodeTemplate.getValidationCodeAsync(this, TAG, phone, new FormCallback<T_Phone_AuthCode>() {

            @Override
            public void onRequestSuccess(T_Phone_AuthCode result) {
                if (result != null) {
                    // The service is started with the issued code, which validate later checks
                    // through isValid and isExpired; v is the tapped code button, treated as a
                    // ValidateButton.
                    getCodeService().start(result.getAuthCode());
                    mCodePhone = phone;
                    ((ValidateButton) v).sendBlockMessage();
                } else {
                    showToast(R.string.msg_error_cannot_get_code_1);
                }
            }
        });
    }
}
