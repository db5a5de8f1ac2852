/*
 * Lets the user edit the current family member's name, ID card number, sex and birth date, save
 * them to the server, then save them to the local database. isReady takes the member from
 * GlobalSettings, and initViews fills the form from it. initEvents makes an ID card number that
 * the validator accepts set the sex buttons and the birth date. The birth date lives as a Date in
 * the birth TextView's tag, and its text is only for display. On save, validate gates
 * modifyPersonalInfoAsync, which sends a separate T_Phr_BaseInfo and writes the values into the
 * shared member only after the request succeeds.
 */
package com.peldalin.selfplatform.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.validator.CardValidator;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 个人信息：修改当前账户的姓名、身份证号、性别、出生日期。
 * 保存成功后直接改写GlobalSettings中的当前家庭成员对象并返回RESULT_OK（HosCardOperationActivity读取同一对象）。
 */
public class HosPersonalInfoActivity extends FormActivity {

    /**
     * validate returns 0 for accepted input, and every call in this class passes 5 as the second
     * argument.
     */
    private CardValidator validator = new CardValidator();
    /**
     * The object returned by GlobalSettings, changed in place by the save callback; it is set in
     * isReady and read without null checks later.
     */
    private T_Phr_BaseInfo mMember = null;

    private EditText mEtName = null, mEtIDCard = null;
    private RadioButton mRbMale = null, mRbFemale = null;
    private TextView mTvBirth = null;

    public HosPersonalInfoActivity() {
        super(R.layout.activity_hos_personal_info);
    }

    @Override
    protected boolean isReady() {
        // Loaded here so initViews and the save path can use it directly; false means there is no
        // current family member.
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        return mMember != null;
    }

    @Override
    protected void initViews() {
        mEtName = (EditText) findViewById(R.id.hos_personal_info_real_name);
        mEtIDCard = (EditText) findViewById(R.id.hos_personal_info_id_card);
        mRbMale = (RadioButton) findViewById(R.id.hos_personal_info_male);
        mRbFemale = (RadioButton) findViewById(R.id.hos_personal_info_female);
        mTvBirth = (TextView) findViewById(R.id.hos_personal_info_birth);

        mEtName.setText(mMember.getName());
        mEtIDCard.setText(mMember.getIDCard());
        // Only sex value 2 selects female; null or any other value falls back to male, so one
        // button is always checked.
        if (mMember.getSex() != null && mMember.getSex() == 2) {
            mRbFemale.setChecked(true);
        } else {
            mRbMale.setChecked(true);
        }
        // With no birthday the tag stays null, and validate reports that only when the ID card
        // field is also empty.
        if (mMember.getBirthDay() != null) {
            mTvBirth.setText(CommonUtils.phareDateFormat("yyyy年MM月dd日", mMember.getBirthDay()));
            mTvBirth.setTag(mMember.getBirthDay());
        }
    }

    @Override
    protected void initEvents() {
        // 身份证号有效时，性别和出生日期取自身份证
        mEtIDCard.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String idCard = s.toString();
                // While the user is still typing, a partial number is not accepted, so the sex and
                // birth date stay as they were.
                if (validator.validate(idCard, 5) == 0) {
                    if (CommonUtils.getSexFromIdCard(idCard) == 2) {
                        mRbFemale.setChecked(true);
                    } else {
                        mRbMale.setChecked(true);
                    }
                    try {
                        String birthStr = CommonUtils.getBirthFromIDCard(idCard);
                        // The display string is parsed back into a Date for the tag, and
                        // setError(null) clears an earlier empty-birth error from validate.
                        mTvBirth.setTag(CommonUtils.stringPhaseDate(birthStr, "yyyy年MM月dd日"));
                        mTvBirth.setText(birthStr);
                        mTvBirth.setError(null);
                    } catch (ParseException e) {
                        Logger.e(TAG, "afterTextChanged", e);
                    }
                }
            }
        });

        mTvBirth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The date picker opens only while the ID card is not accepted, because an
                // accepted number already fixes the birth date.
                if (validator.validate(mEtIDCard.getText().toString(), 5) != 0) {
                    showBirthDialog(HosPersonalInfoActivity.this, mTvBirth);
                }
            }
        });
    }

    /**
     * Save button handler; no request is sent unless validate passes.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.hos_personal_info_save) {
            if (validate())
                modifyPersonalInfoAsync();
        }
    }

    /**
     * Stops at the first failure: a non-blank name, then an ID card that is empty or accepted,
     * then a birth date when the ID card is empty. For example, an empty ID card with a picked
     * date passes, but an empty ID card without a date marks the birth view.
     */
    public boolean validate() {
        boolean ret = false;
        String idCard = mEtIDCard.getText().toString();
        if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
            mEtName.setError(getText(R.string.msg_empty_name));
            mEtName.requestFocus();
        } else if (!TextUtils.isEmpty(idCard) && validator.validate(idCard, 5) != 0) {
            mEtIDCard.setError(getText(R.string.msg_error_id_card));
            mEtIDCard.requestFocus();
        } else if (TextUtils.isEmpty(idCard) && mTvBirth.getTag() == null) {
            mTvBirth.setError(getText(R.string.msg_empty_birth));
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 保存到服务器，成功后改写当前家庭成员（同一对象）并保存
     */
    private void modifyPersonalInfoAsync() {
        final String name = mEtName.getText().toString().trim();
        // Upper-cased so that any letters go to the server and to the member as capitals.
        final String idCard = mEtIDCard.getText().toString().toUpperCase();
        int sexValue = mRbFemale.isChecked() ? 2 : 1;
        Date birthValue = (Date) mTvBirth.getTag();
        // This overrides a sex button the user may have changed after typing the number.
        if (!TextUtils.isEmpty(idCard)) {// 已校验有效：性别和出生日期以身份证为准
            sexValue = CommonUtils.getSexFromIdCard(idCard);
            try {
                birthValue = CommonUtils.stringPhaseDate(CommonUtils.getBirthFromIDCard(idCard), "yyyy年MM月dd日");
            } catch (ParseException e) {
                Logger.e(TAG, "modifyPersonalInfoAsync", e);
                showToast(R.string.msg_error_id_card);
                // The save is abandoned before any request is made.
                return;
            }
        }
        // Copied into final locals so the anonymous callback can capture them.
        final int sex = sexValue;
        final Date birth = birthValue;

        // A fresh object carries the EhrID, the user id and the edited fields, so the shared
        // member stays unchanged if the request fails.
        T_Phr_BaseInfo baseinfo = new T_Phr_BaseInfo(mMember.getEhrID());
        baseinfo.setUserId(mMember.getUserId());
        baseinfo.setName(name);
        baseinfo.setIDCard(idCard);
        baseinfo.setSex(sex);
        baseinfo.setBirthDay(birth);
        ApiCodeTemplate.modifyFamilyInfoAsync(this, TAG, baseinfo, new FormCallback<List<T_Phr_BaseInfo>>() {

            @Override
            public void onRequestSuccess(List<T_Phr_BaseInfo> result) {
                // Written to the shared member only after the server accepts the change, then
                // saved to the database; RESULT_OK tells the caller to read the member again.
                mMember.setName(name);
                mMember.setIDCard(idCard);
                mMember.setSex(sex);
                mMember.setBirthDay(birth);
                DBController.INSTANCE.saveFamilyAccount(mMember);
                showToast(R.string.msg_success_modifying);
                setResult(RESULT_OK);
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
