/*
 * Collects a new family member's name, phone, sex, ID card and birth date, and submits them to the
 * add-family request. The ID card dialog drives the rest of the form. A card that passes
 * validation fills sex and birth date from the card and hides the sex radio buttons. Without a
 * valid card, sex comes from the radio buttons and the birth date from the date picker. On submit,
 * validate() gates addFamilyInfoAsync. That method builds the member and posts it. It then
 * publishes the server's copy of the new member on EventBus and closes the screen.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.validator.CardValidator;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TBase;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 添加家庭成员（与修改界面共用布局 activity_family_modify，不显示诊疗卡一行）
 */
public class FamilyAddNewActivity extends BaseActivity {
    private static final String TAG = FamilyAddNewActivity.class.getSimpleName();
    /**
     * Shared by the birth-date click, the ID card dialog and validate(), so all three judge the
     * card by the same rule.
     */
    CardValidator validator = new CardValidator();

    EditText mEtName, mEtAddPhone;
    TextView mTvSex, mTvIDCard, mTvBirth, mTvTitle;
    /**
     * Holds 1 for male and 2 for female; the ID card path also sets it, and it indexes the
     * sex_type array as mSex - 1.
     */
    int mSex = 1;
    private RadioGroup mRgSex = null;
    private RadioButton mRbMale = null, mRbFemale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_modify);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mTvTitle = (TextView) findViewById(R.id.title);
        mEtName = (EditText) findViewById(R.id.hos_personal_info_real_name);
        mTvIDCard = (TextView) findViewById(R.id.hos_personal_info_id_card);
        mTvSex = (TextView) findViewById(R.id.family_add_sex);
        mEtAddPhone = (EditText) findViewById(R.id.family_add_phone);
        mTvBirth = (TextView) findViewById(R.id.hos_personal_info_birth);
        mRgSex = (RadioGroup) findViewById(R.id.hos_personal_info_sex);
        mRbMale = (RadioButton) findViewById(R.id.hos_personal_info_male);
        mRbFemale = (RadioButton) findViewById(R.id.hos_personal_info_female);
        mTvTitle.setText("添加家庭成员，完善信息可得到更多专业的服务");
        // 新成员还没有诊疗卡，绑卡在成员添加后进行
        findViewById(R.id.family_modify_card_info_layout).setVisibility(View.GONE);
        mRbMale.setChecked(true);
        mRgSex.setVisibility(View.VISIBLE);
        mTvSex.setVisibility(View.GONE);
    }

    @Override
    protected void initEvents() {
        mTvIDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIDCardInputDialog();
            }
        });
        // 身份证有效时出生日期取自身份证，不能另选
        mTvBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The birth picker opens only while the stored card fails validation; with a valid
                // card the date stays the one derived from the card.
                if (validator.validate((String) mTvIDCard.getTag(), 5) != 0) {
                    FormActivity.showBirthDialog(FamilyAddNewActivity.this, mTvBirth);
                }
            }
        });
        CompoundButton.OnCheckedChangeListener sexListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only the button becoming checked updates mSex, so the unchecking callback of
                    // the other button cannot overwrite it.
                    mSex = buttonView.getId() == R.id.hos_personal_info_male ? 1 : 2;
                }
            }
        };
        mRbMale.setOnCheckedChangeListener(sexListener);
        mRbFemale.setOnCheckedChangeListener(sexListener);
    }

    private void showIDCardInputDialog() {
        BaseDialog dlg = new BaseDialog(this);
        dlg.setTitle("请输入身份证号码");
        View v = dlg.setDialogContentView(R.layout.dialog_item_input);
        final EditText idCardText = (EditText) v.findViewById(android.R.id.text1);
        // The tag, not the visible text, holds the last confirmed card number, and it pre-fills
        // the dialog for editing.
        idCardText.setText((String) mTvIDCard.getTag());
        dlg.showHeader(true);
        dlg.showFooter(true);
        dlg.setLeftButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.setRightButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String idCard = idCardText.getText().toString().trim();
                mTvIDCard.setText(idCard);
                // The tag is the value validate() and addFamilyInfoAsync read back later.
                mTvIDCard.setTag(idCard);
                // 类型5为身份证校验，返回0表示校验通过：性别和出生日期取自身份证
                if (!TextUtils.isEmpty(idCard) && validator.validate(idCard, 5) == 0) {
                    try {
                        mSex = CommonUtils.getSexFromIdCard(idCard);
                        // Example: if getSexFromIdCard yields 2, the second entry of sex_type is
                        // shown.
                        mTvSex.setText(getResources().getTextArray(R.array.sex_type)[mSex - 1]);
                        String birthStr = CommonUtils.getBirthFromIDCard(idCard);
                        mTvBirth.setText(birthStr);
                        // The tag keeps a parsed date alongside the display text; a parse failure
                        // drops into the catch and leaves the previous birth date in place.
                        mTvBirth.setTag(CommonUtils.stringPhaseDate(birthStr, "yyyy年MM月dd日"));
                        mTvBirth.setError(null);
                        mRgSex.setVisibility(View.GONE);
                        mTvSex.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Logger.e(TAG, "showIDCardInputDialog", e);
                    }
                } else {
                    (mSex == 2 ? mRbFemale : mRbMale).setChecked(true);
                    mTvSex.setVisibility(View.GONE);
                    mRgSex.setVisibility(View.VISIBLE);
                    // A non-empty but invalid card keeps any previously chosen birth date; only
                    // clearing the card also clears the date.
                    if (TextUtils.isEmpty(idCard)) {
                        mTvBirth.setText("");
                        mTvBirth.setTag(null);
                    }
                }
            }
        });
        dlg.show();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.family_add) {
            // Nothing is sent unless every field check passes.
            if (validate()) {
                addFamilyInfoAsync();
            }
        }
    }

    public boolean validate() {
        // Checks run in order, name, birth date, then card, and stop at the first failure, so only
        // one error shows at a time. An empty card is allowed; a non-empty one must pass the card
        // check.
        boolean ret = false;
        String idCard = (String) mTvIDCard.getTag();
        if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
            mEtName.setError(getText(R.string.msg_empty_name));
            mEtName.requestFocus();
        } else if (TextUtils.isEmpty(mTvBirth.getText())) {
            mTvBirth.setError(getText(R.string.msg_empty_birth));
        } else if (!TextUtils.isEmpty(idCard) && validator.validate(idCard, 5) != 0) {
            showToast(R.string.msg_error_id_card);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 添加家庭成员，成功后发布新成员的EventBus事件（成员列表等界面据此刷新）
     */
    private void addFamilyInfoAsync() {
        final T_Phr_BaseInfo member = new T_Phr_BaseInfo();
        member.setUserId(GlobalSettings.INSTANCE.getCurrentUser().getUserId());
        member.setName(mEtName.getText().toString().trim());
        member.setSelfPhone(mEtAddPhone.getText().toString().trim());
        member.setSex(mSex);
        String idCard = (String) mTvIDCard.getTag();
        if (!TextUtils.isEmpty(idCard)) {
            member.setIDCard(idCard);
            try {
                // With a card, the birth date is taken from the card again rather than from the
                // view, so it cannot differ from the card.
                member.setBirthDay(CommonUtils.stringPhaseDate(CommonUtils.getBirthFromIDCard(idCard), "yyyy年MM月dd日"));
            } catch (ParseException e) {
                Logger.e(TAG, "addFamilyInfoAsync", e);
                showToast(e.getLocalizedMessage());
                // Aborting here means no request is sent when the card's birth date cannot be
                // parsed.
                return;
            }
        } else {//未填写身份证，使用选择的出生日期
            // Without a card, the picked date comes from the tag the birth dialog stored.
            member.setBirthDay((Date) mTvBirth.getTag());
        }

        TRequest<TBase> request = new TRequest<TBase>();
        TRequest.commonHeader(request, ApiCodeTemplate.FUN_ADD_FAMILY, true);
        request.setBody(new TBase());
        TRequest.commonUserValidation(request, GlobalSettings.INSTANCE.getCurrentUser());
        request.getBody().setPhr_BaseInfo(member);

        GWINet.connect().createRequest().postGWI(null, request).fromGWI()
                .setLoadingMessage(getString(R.string.dialog_content_loading)).showLoadingDlg(this, true)
                .mappingInto(new TypeToken<List<T_Phr_BaseInfo>>() {
                }).execute(TAG, new RequestCallback<List<T_Phr_BaseInfo>>() {

                    @Override
                    public void onRequestSuccess(List<T_Phr_BaseInfo> result) {
                        showToast("添加成功");
                        // Listeners receive the member as returned by the server where one
                        // matches, not merely the locally built object.
                        EventBus.getDefault().post(findAdded(result, member));
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                    }

                    @Override
                    public void onRequestError(RequestError requestError) {
                        CommonUtils.showError(FamilyAddNewActivity.this, (Exception) requestError.getException());
                    }
                });
    }

    /**
     * 返回的是添加后的全部成员，取其中新添加的那个（带服务器分配的EhrID）；找不到时用提交的成员
     */
    private static T_Phr_BaseInfo findAdded(List<T_Phr_BaseInfo> members, T_Phr_BaseInfo added) {
        // Matching uses name and ID card together; if several entries match, the last one wins,
        // and with no match the submitted object is returned unchanged.
        T_Phr_BaseInfo found = added;
        if (members != null) {
            for (T_Phr_BaseInfo m : members) {
                if (m != null && TextUtils.equals(m.getName(), added.getName())
                        && TextUtils.equals(m.getIDCard(), added.getIDCard())) {
                    found = m;
                }
            }
        }
        return found;
    }
}
