/*
 * Resets the password of a phone number that is already registered, using an SMS code. The
 * constructor gives PhoneCodePasswordActivity the layout, the view ids and the message for an
 * empty password. The two hooks supply the rules for this screen. checkPhone returns an error
 * text, or null, from the phone-existence result, and submit sends the reset request.
 */
package com.peldalin.selfplatform.ui;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5117;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;

/**
 * 找回密码：已注册的手机号，短信验证码，设置新密码，然后回到登录界面。
 */
public class PwdFindPhoneActivity extends PhoneCodePasswordActivity {

    /**
     * Each activity instance owns its own code service and hands it to the base class through
     * getCodeService.
     */
    private final ValidateCodeService mCodeService = new ValidateCodeService();

    public PwdFindPhoneActivity() {
        super(R.layout.activity_pwd_find_phone, R.id.pwd_find_phone, R.id.pwd_find_validate_code,
                R.id.pwd_find_password, R.id.pwd_find_password_confirm, R.id.pwd_find_validate_get,
                R.id.pwd_find_submit, "新密码不能为空！");
    }

    @Override
    protected ValidateCodeService getCodeService() {
        return mCodeService;
    }

    /**
     * 手机号已注册时才获取验证码
     */
    @Override
    protected String checkPhone(G5117 result) {
        // Any value other than 1 counts as not registered, so the message comes back. Null lets
        // the flow go on.
        return result.getMobilePhoneExist() != 1 ? "该手机号尚未注册" : null;
    }

    /**
     * 设置新密码，成功后回到登录界面
     */
    @Override
    protected void submit(String phone, String password, String code) {
        // Only the success callback is overridden here. It shows a toast, then closes with the
        // slide-right animation pair.
        ApiCodeTemplate.resetPasswordAsync(this, TAG, phone, password, code, new FormCallback<G5110>() {

            @Override
            public void onRequestSuccess(G5110 result) {
                showToast("密码已重设，请用新密码登录");
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
