package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;
import com.peldalin.selfplatform.ui.base.BaseActivity;

/**
 * 修改密码：原密码、新密码、确认新密码。服务器修改成功后，保存的用户密码（MD5）也随之更新。
 */
public class PasswordModifiyActivity extends BaseActivity {

    public static final String TAG = PasswordModifiyActivity.class.getSimpleName();

    private EditText mEtOldPassword = null;
    private EditText mEtNewPassword = null;
    private EditText mEtConfirmPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_modify);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (GlobalSettings.INSTANCE.getCurrentUser() == null) {// 未登录
            finish();
            return;
        }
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
        mEtOldPassword = (EditText) findViewById(R.id.password_modify_old);
        mEtNewPassword = (EditText) findViewById(R.id.password_modify_new);
        mEtConfirmPassword = (EditText) findViewById(R.id.password_modify_confirm);
    }

    @Override
    protected void initEvents() {
    }

    public void onClick(View v) {
        if (v.getId() == R.id.password_modify_save) {
            if (validate())
                modifyPasswordAsync();
        }
    }

    public boolean validate() {
        boolean ret = false;
        if (TextUtils.isEmpty(mEtOldPassword.getText())) {
            mEtOldPassword.setError("原密码不能为空！");
            mEtOldPassword.requestFocus();
        } else if (TextUtils.isEmpty(mEtNewPassword.getText())) {
            mEtNewPassword.setError("新密码不能为空！");
            mEtNewPassword.requestFocus();
        } else if (!mEtNewPassword.getText().toString().equals(mEtConfirmPassword.getText().toString())) {
            mEtConfirmPassword.setError("两次输入的密码不一致！");
            mEtConfirmPassword.requestFocus();
        } else {
            ret = true;
        }
        return ret;
    }

    private void modifyPasswordAsync() {
        final String newPassword = mEtNewPassword.getText().toString();
        ApiCodeTemplate.modifyPasswordAsync(this, TAG, mEtOldPassword.getText().toString(), newPassword,
                new RequestCallback<G5110>() {

                    @Override
                    public void onRequestSuccess(G5110 result) {
                        T_UserInfo user = GlobalSettings.INSTANCE.getCurrentUser();
                        user.setUserPwd(MD5Util.string2MD5(newPassword));
                        DBController.INSTANCE.saveUser(user);
                        showToast("密码修改成功");
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        CommonUtils.showError(PasswordModifiyActivity.this, (Exception) error.getException());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
