/*
 * Changes the signed-in user's password. validate checks that the old password is not empty and
 * hands the new and confirm fields to FormActivity's validatePassword; the request then sends the
 * old and new passwords as typed. Only the success callback touches the stored user: it replaces
 * the saved password with the MD5 of the new one, saves the user locally and closes the screen.
 */
package com.peldalin.selfplatform.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;

/**
 * 修改密码：原密码、新密码、确认新密码。服务器修改成功后，保存的用户密码（MD5）也随之更新。
 */
public class PasswordModifiyActivity extends FormActivity {

    private EditText mEtOldPassword = null;
    private EditText mEtNewPassword = null;
    private EditText mEtConfirmPassword = null;

    public PasswordModifiyActivity() {
        super(R.layout.activity_password_modify);
    }

    @Override
    protected boolean isReady() {
        // The screen needs a signed-in user, and the success callback reads that same user without
        // a null check.
        return GlobalSettings.INSTANCE.getCurrentUser() != null;
    }

    @Override
    protected void initViews() {
        mEtOldPassword = (EditText) findViewById(R.id.password_modify_old);
        mEtNewPassword = (EditText) findViewById(R.id.password_modify_new);
        mEtConfirmPassword = (EditText) findViewById(R.id.password_modify_confirm);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.password_modify_save) {
            if (validate())
                modifyPasswordAsync();
        }
    }

    public boolean validate() {
        if (TextUtils.isEmpty(mEtOldPassword.getText())) {
            mEtOldPassword.setError("原密码不能为空！");
            mEtOldPassword.requestFocus();
            return false;
        }
        // The old password is checked first; the new and confirm rules come from validatePassword
        // with this empty-field message.
        return validatePassword(mEtNewPassword, mEtConfirmPassword, "新密码不能为空！");
    }

    private void modifyPasswordAsync() {
        // Captured before the request, so the stored hash matches the password that was sent even
        // if the field is edited meanwhile.
        final String newPassword = mEtNewPassword.getText().toString();
        ApiCodeTemplate.modifyPasswordAsync(this, TAG, mEtOldPassword.getText().toString(), newPassword,
                new FormCallback<G5110>() {

                    @Override
                    public void onRequestSuccess(G5110 result) {
                        T_UserInfo user = GlobalSettings.INSTANCE.getCurrentUser();
                        // Stored as the MD5 string of the new password, not the plain text.
                        user.setUserPwd(MD5Util.string2MD5(newPassword));
                        DBController.INSTANCE.saveUser(user);
                        showToast("密码修改成功");
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
    }
}
