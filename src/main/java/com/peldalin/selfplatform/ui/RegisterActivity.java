/*
 * Registers a new account from a phone number, an SMS code and a password. It reuses the
 * PhoneCodePasswordActivity flow that password recovery uses, with the phone check turned the
 * other way. When the register call succeeds, it posts an AutoLoginEvent on the default EventBus
 * carrying the phone and password, and then finishes. Any subscriber to that event can then sign
 * in with them.
 */
package com.peldalin.selfplatform.ui;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5117;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;

import de.greenrobot.event.EventBus;

/**
 * 手机号注册：手机号须未注册，短信验证码，设置密码。注册成功后发出AutoLoginEvent，由登录界面自动登录。
 */
public class RegisterActivity extends PhoneCodePasswordActivity {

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

    /**
     * One code service per activity, returned by getCodeService for the base class to use.
     */
    private final ValidateCodeService mCodeService = new ValidateCodeService();

    public RegisterActivity() {
        super(R.layout.activity_register, R.id.register_phone, R.id.register_validate_code, R.id.register_password,
                R.id.register_password_confirm, R.id.register_validate_get, R.id.register_submit, "密码不能为空！");
    }

    @Override
    protected ValidateCodeService getCodeService() {
        return mCodeService;
    }

    /**
     * 手机号未注册时才获取验证码
     */
    @Override
    protected String checkPhone(G5117 result) {
        // Exactly 1 means the number already exists, which blocks registration. Any other value
        // returns null and lets the code request go ahead.
        return result.getMobilePhoneExist() == 1 ? "该手机号已注册，请直接登录" : null;
    }

    /**
     * 注册，成功后通知登录界面自动登录
     */
    @Override
    protected void submit(final String phone, final String password, String code) {
        // phone and password are final because the anonymous callback captures them to build the
        // event after the request completes.
        ApiCodeTemplate.registerAsync(this, TAG, phone, password, code, new FormCallback<G5110>() {

            @Override
            public void onRequestSuccess(G5110 result) {
                showToast("注册成功");
                // The event is posted before finish, so subscribers get the phone and the plain
                // password while this screen is still open.
                EventBus.getDefault().post(new AutoLoginEvent(phone, password));
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
