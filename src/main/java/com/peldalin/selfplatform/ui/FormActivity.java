/*
 * Base for single-form screens: the subclass passes its layout id to the constructor, and onCreate
 * inflates it before anything else. onCreate then asks isReady() and closes at once when it is
 * false. Otherwise it goes on to initViews and initEvents. Any request tagged with TAG is
 * cancelled in onDestroy. Subclasses can report failures through FormCallback, and they share the
 * password check and the birth-date picker.
 */
package com.peldalin.selfplatform.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.dialog.DateTimePickerDialog;
import com.peldalin.selfplatform.ui.view.DateTimePicker;

import java.util.Date;

/**
 * 填写并提交一张表单的界面（注册、找回密码、修改密码、个人信息）共用的部分：布局、须登录时的检查、
 * 退出时取消请求、返回动画、请求失败的提示；以及密码和出生日期的输入。
 */
public abstract class FormActivity extends BaseActivity {

    /**
     * Built from the runtime class, so each subclass gets its own tag; requests issued under it
     * are the ones cancelled in onDestroy.
     */
    protected final String TAG = getClass().getSimpleName();

    private final int mLayoutId;

    protected FormActivity(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the isReady check, so even a screen that closes immediately has
        // valid content.
        setContentView(mLayoutId);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!isReady()) {// 未登录
            // Returning early skips initViews and initEvents, so subclasses never wire up views on
            // a screen that is closing.
            finish();
            return;
        }
        initViews();
        initEvents();
    }

    /**
     * 界面能否使用（须登录的界面在此检查），不能时直接关闭
     */
    protected boolean isReady() {
        // Default for screens that need no login; subclasses that need one override this.
        return true;
    }

    @Override
    protected void onDestroy() {
        GWINet.connect().cancelRequest(TAG);
        super.onDestroy();
    }

    @Override
    protected void initEvents() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 提交表单的回调：请求失败时提示错误
     */
    protected abstract class FormCallback<T> implements RequestCallback<T> {

        @Override
        public void onRequestError(RequestError error) {
            CommonUtils.showError(FormActivity.this, (Exception) error.getException());
        }
    }

    /**
     * 密码不能为空，两次输入须一致
     */
    protected static boolean validatePassword(EditText password, EditText confirm, String emptyMessage) {
        // The empty check comes first, so a blank password reports empty rather than mismatch; a
        // blank confirmation with a filled password reports mismatch.
        if (TextUtils.isEmpty(password.getText())) {
            password.setError(emptyMessage);
            password.requestFocus();
            return false;
        } else if (!password.getText().toString().equals(confirm.getText().toString())) {
            confirm.setError("两次输入的密码不一致！");
            confirm.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 选择出生日期（不晚于今天），选中的日期显示在tvBirth上，Date存入其tag
     */
    static void showBirthDialog(Context context, final TextView tvBirth) {
        final DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(context, DateTimePicker.Mode.date);
        dateTimePickerDialog.setTitle("请选择出生日期");
        if (tvBirth.getTag() != null) {
            // Reopening the picker starts from the previously chosen date stored in the tag
            // instead of the default.
            dateTimePickerDialog.setCurrentDate(((Date) tvBirth.getTag()).getTime());
        }
        dateTimePickerDialog.setMaxDate(System.currentTimeMillis());
        dateTimePickerDialog.setLeftButton(context.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dateTimePickerDialog.setRightButton(context.getString(R.string.dialog_cofirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvBirth.setText(dateTimePickerDialog.getCurrentDateTimeString());
                        // Callers read the chosen date back from this tag.
                        tvBirth.setTag(dateTimePickerDialog.getCurrentDate().getTime());
                        tvBirth.setError(null);
                        dialog.dismiss();
                    }
                });
        dateTimePickerDialog.show();
    }
}
