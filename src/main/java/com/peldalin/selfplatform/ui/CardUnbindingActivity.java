/*
 * Screen that unbinds a card record once the user enters a verification code requested for a phone
 * number. initViews reads the record and the phone number from the launching extras and shows a
 * hint with the card number and type. The resend button asks the web service for a code and hands
 * the returned auth code to a ValidateCodeService. The unbind button first runs validate() against
 * that service, then calls the web service to unbind. On success it sets RESULT_OK and closes the
 * screen.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.service.ValidateCodeService;
import com.peldalin.selfplatform.ui.view.ShakableEditText;
import com.peldalin.selfplatform.ui.view.ValidateButton;

/**
 * 解绑就诊卡
 */
@Deprecated
public class CardUnbindingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CardUnbindingActivity.class.getSimpleName();
    private TextView mTvHint = null;
    private ShakableEditText mSetCode = null;
    private ValidateButton mVbCodeGet = null;
    private Button mBtnUnbind = null;

    /**
     * Created on the first successful code request and reused after that; while it is null,
     * validate() rejects any input.
     */
    private ValidateCodeService mCodeService = null;
    /**
     * Filled only from the extras key read in initViews; the hint text and the unbind call both
     * dereference it.
     */
    private ExT_Phr_CardBindRec mRec = null;
    /**
     * Phone number that getValidationCode sends the code request to, also taken from the launching
     * extras.
     */
    private String mPhone = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_unbind);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mTvHint = (TextView) findViewById(R.id.card_unbind_hint);
        mSetCode = (ShakableEditText) findViewById(R.id.card_unbind_code);
        mVbCodeGet = (ValidateButton) findViewById(R.id.card_unbind_resend);
        mBtnUnbind = (Button) findViewById(R.id.card_unbind_btn_unbind);
        // Starts disabled; the text watcher enables it once the code field has text, and
        // validate() still rejects an empty field.
        mBtnUnbind.setEnabled(false);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The hint below reads mRec, so the extras must carry this key whenever they are
            // present.
            if (b.containsKey("key_hos_card_unbind")) {
                mRec = (ExT_Phr_CardBindRec) b.get("key_hos_card_unbind");
                mPhone = b.getString("key_hos_card_unbind_phone");
            }

            // Card types are 1-based: a card type of 1 selects types[0], the first entry of the
            // card_type array.
            String[] types = getResources().getStringArray(R.array.card_type);
            mTvHint.setText(getString(R.string.card_unbinding_hint, mRec
                            .getCardNo(),
                    types[mRec.getCardType().intValue() - 1]));
        } else {
            // With no extras at all the screen closes at once, using the slide-right transition.
            finish(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void initEvents() {
        mVbCodeGet.setOnClickListener(this);
        mBtnUnbind.setOnClickListener(this);
        mSetCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only ever enables the button; clearing the text leaves it in its current state.
                if (!TextUtils.isEmpty(s)) {
                    mBtnUnbind.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.card_unbind_resend) {
            getValidationCode(v);
        } else if (vid == R.id.card_unbind_btn_unbind) {
            // 解绑
            unBind();
        }
    }

    /**
     * 先验证验证码
     */
    private void unBind() {
        // Nothing is sent unless validate() passes, and validate() reports its own error on the
        // field.
        if (validate()) {
            doForcableAsyncTask(this, "解除中...", new AsyncCallback<Boolean>() {
                @Override
                public Boolean callAsync() throws Exception {
                    // 解绑
                    return WebServiceController.unBindCard(mRec);
                }

                @Override
                public void onPostCall(Boolean result) {
                    // On a false result the screen stays open with RESULT_CANCELED, so the user
                    // can try again.
                    if (result) {
                        showToast(R.string.msg_success_unbind);
                        setResult(RESULT_OK);
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        showToast(R.string.msg_error_unbind);
                        setResult(RESULT_CANCELED);
                    }
                }

                @Override
                public void onCallFailed(Exception exception) {
                    // Concatenating with an empty string gives "null" when there is no message, so
                    // the log call always gets a String.
                    Logger.e(TAG, "" + exception.getLocalizedMessage());
                    showToast(R.string.msg_error_unbind);
                }
            });

        }
    }

    /**
     * 获取验证码(解绑)
     */
    private void getValidationCode(final View v) {

        doForcableAsyncTask(this, getString(R.string.msg_mobile_send), new AsyncCallback<T_Phone_AuthCode>() {
            @Override
            public T_Phone_AuthCode callAsync() throws Exception {
                // 获取验证码
                return WebServiceController.getValidationCode(mPhone);
            }

            @Override
            public void onPostCall(T_Phone_AuthCode result) {
                // A null result means no code came back; the button is not blocked, so the user
                // can ask again.
                if (result != null) {
                    if (mCodeService == null) {
                        mCodeService = new ValidateCodeService();
                    }
                    // validate() later checks the typed code and its expiry against the code
                    // stored here.
                    mCodeService.start(result.getAuthCode());
                    ((ValidateButton) v).sendBlockMessage();
                } else {
                    showToast(R.string.msg_error_cannot_get_code_1);
                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                Logger.e(TAG, "" +
                        exception.getLocalizedMessage());
                // Shows the exception's own message when it has one; a null or empty message falls
                // back to a generic string.
                if (TextUtils.isEmpty(exception
                        .getLocalizedMessage())) {
                    showToast(R.string
                            .msg_error_cannot_get_code_2);
                } else {
                    showToast(exception.getLocalizedMessage
                            ());
                }
            }
        });
    }

    /**
     * 简单验证
     */
    public boolean validate() {
        // Checks run in a fixed order: empty field, no code requested, code mismatch, code
        // expired. The first failing check sets the error and the result stays false. For example,
        // a typed code with no prior request fails at the second check.
        boolean result = false;

        if (TextUtils.isEmpty(mSetCode.getText().toString())) {
            mSetCode.shakeText();
            showToast(R.string.msg_empty_validation_code);
        } else if (mCodeService == null) {
            mSetCode.setError("请先获取验证码!");
        } else if (!mCodeService.isValid(mSetCode.getText().toString())) {
            mSetCode.setError(getString(R.string.msg_error_validation_code));
        } else if (mCodeService.isExpired()) {
            mSetCode.setError(getString(R.string.msg_error_validation_expired));
        } else {
            result = true;
        }

        return result;
    }
}
