/*
 * Edits an existing family member's profile: the member comes in through the intent, and the name,
 * phone, ID card, sex and birth date fields are filled from it. When a valid ID number is entered,
 * sex and birth date are derived from it and their manual controls are locked or hidden; otherwise
 * the sex radio group and a date picker are used. Any edit sets mIsChanged, and saving needs that
 * flag plus validate() before the member is updated on the server, posted on the EventBus and the
 * screen closed. The bound medical card is loaded on create and again when a member event arrives,
 * and a failed load closes the screen through the handler.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.common.utils.validator.CardValidator;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;
import com.peldalin.selfplatform.ui.dialog.DateTimePickerDialog;
import com.peldalin.selfplatform.ui.view.DateTimePicker;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class FamilyModifyActivity extends BaseActivity {
	private static final String TAG = FamilyModifyActivity.class.getSimpleName();
	public static String KEY_BIND_PHONE = "key_bind_phone";
    CardValidator validator = new CardValidator();
    ExT_Phr_CardBindRec mCardInfo;
	T_Phr_BaseInfo mFamilyMember;

	EditText mEtName, mEtAddPhone;
	TextView mTvSex, mTvIDCard, mTvBirth, mTvModifyMedicalCard, mTvTitle;
	View mLayoutCardInfo;
	int mSex;
	private RadioGroup mRgSex = null;
	private RadioButton mRbMale = null, mRbFemale = null;
	boolean mIsChanged = false; // 记录是否改变
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_modify);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        initViews();
        // initEvents runs after initViews, so the watchers and radio listeners are attached only
        // after the fields are filled; the initial fill therefore never sets mIsChanged.
        initEvents();
        // Uses mFamilyMember, which initViews has just read from the intent.
        loadBindedCardNewAsync(mFamilyMember);
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onDestroy() {
    	EventBus.getDefault().unregister(this);
    	super.onDestroy();
    }
    
    
    /**
     * 收到成员信息事件后刷新就诊卡
     * */
    public void onEvent(T_Phr_BaseInfo member) {
    	// Any posted T_Phr_BaseInfo triggers a reload, including the one this screen posts after
    	// saving. The reload always uses mFamilyMember, not the event's member, and is skipped if
    	// the screen is already finishing when the 600 ms delay ends.
    	mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isFinishing()) {
					loadBindedCardNewAsync(mFamilyMember);
				}
			}
		}, 600L);
    }
    
    @Override
    protected void initViews() {
    	Intent i = getIntent();
    	if (i != null) {
    		// The member to edit arrives as a serializable extra under this key.
    		mFamilyMember = (T_Phr_BaseInfo) i.getSerializableExtra("key_family_memer");
        	mTvTitle = (TextView) findViewById(R.id.title);
            mEtName = (EditText) findViewById(R.id.hos_personal_info_real_name);
            mTvIDCard = (TextView) findViewById(R.id.hos_personal_info_id_card);
    		mTvSex = (TextView) findViewById(R.id.family_add_sex);
            mTvModifyMedicalCard = (TextView) findViewById(R.id.family_modify_card);
            mEtAddPhone = (EditText) findViewById(R.id.family_add_phone);
            mLayoutCardInfo = findViewById(R.id.family_modify_card_info_layout);
            mTvBirth = (TextView) findViewById(R.id.hos_personal_info_birth);
            mRgSex = (RadioGroup) findViewById(R.id.hos_personal_info_sex);
            mRbMale = (RadioButton) findViewById(R.id.hos_personal_info_male);
            mRbFemale = (RadioButton) findViewById(R.id.hos_personal_info_female);
            mTvTitle.setText("完善信息可得到更多专业的服务");
            mLayoutCardInfo.setVisibility(View.VISIBLE);
            mEtAddPhone.setText(mFamilyMember.getSelfPhone());
            //填充数据
            if (mFamilyMember.getSelfPhone().equals(GlobalSettings.INSTANCE.getCurrentUser().getMobilePhone())) {
        		mEtAddPhone.setClickable(false);
        		mEtAddPhone.clearFocus();
        	}
            mEtName.setText(mFamilyMember.getName());
            mTvIDCard.setText(mFamilyMember.getIDCard());
            // The tag keeps the raw ID number; validate, the birth click listener and saving all
            // read the tag, not the displayed text.
            mTvIDCard.setTag(mFamilyMember.getIDCard());
            // Sex codes are 1-based: code 2 gives index 1, the second sex_type entry. A code of 0
            // or less is clamped to index 0.
            int sexIndex = mFamilyMember.getSex() - 1;
            mTvSex.setText(getResources().getTextArray(R.array.sex_type)[sexIndex < 0 ? 0 : sexIndex]);
            mSex = mFamilyMember.getSex();
            
            if (!TextUtil.isEmpty(mFamilyMember.getIDCard())) {
            	String birthStr = CommonUtils.getBirthFromIDCard(mFamilyMember.getIDCard());
                mTvBirth.setText(birthStr);
                try {
                	// The tag holds the parsed Date; if parsing fails the text is still shown but
                	// the tag stays unset.
                	mTvBirth.setTag(CommonUtils.stringPhaseDate(birthStr, "yyyy年MM月dd日"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
                // With an ID number, sex and birth date come from it, so the radio group is hidden
                // and the birth field cannot be tapped.
                mRgSex.setVisibility(View.GONE);
                mTvIDCard.setVisibility(View.VISIBLE);
                mTvSex.setVisibility(View.VISIBLE);
                mTvBirth.setClickable(false);
            } else {//未填写身份证信息
            	if (mFamilyMember.getBirthDay() != null) {
        			mTvBirth.setText(CommonUtils.phareDateFormat("yyyy年MM月dd日", mFamilyMember.getBirthDay()));
        			mTvBirth.setTag(mFamilyMember.getBirthDay());
                }
        		// Any code other than 1, including 0, checks the female button.
        		if(mFamilyMember.getSex() == 1) {
        			mRbMale.setChecked(true);
        		} else {
        			mRbFemale.setChecked(true);
        		}
            	mRgSex.setVisibility(View.VISIBLE);
            	mTvSex.setVisibility(View.GONE);
            	mTvBirth.setClickable(true);
            }
    		
    		// Message 8193 closes the screen with the slide-right animation. It is sent only by
    		// the card-load error path, one second after the error is shown.
    		mHandler = new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 8193:
						finish(R.anim.push_right_in, R.anim.push_right_out);
						break;

					default:
						break;
					}
					return false;
				}
			});
    	} else {
    		// Without an intent there is no member to edit, so an error is shown and the screen
    		// closes.
    		showToast(R.string.msg_error_common);
    		finish();
    	}
		
	}
    
    /**
     * The confirm button always marks the data as changed and stores the typed number in both text
     * and tag, even if it is invalid. A valid number locks sex and birth to derived values; an
     * invalid one re-enables manual entry but keeps the old birth text; an empty one also clears
     * the birth text.
     */
    private void showIDCardInputDialog() {
    	BaseDialog dlg = new BaseDialog(this);
		dlg.setTitle("请输入身份证号码");
		View v = dlg.setDialogContentView(R.layout.dialog_item_input);
		final EditText idCardText = (EditText)v.findViewById(android.R.id.text1);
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
            	mIsChanged = true;
            	mTvIDCard.setText(idCardText.getText().toString());
            	mTvIDCard.setTag(idCardText.getText().toString());
            	if (!TextUtils.isEmpty(idCardText.getText())) {
            		// 类型5为身份证校验，返回0表示校验通过
            		if(validator.validate(idCardText.getText().toString(), 5) == 0) {
                		try {
                			mSex = CommonUtils.getSexFromIdCard(idCardText.getText().toString());
                            // mSex is 1-based, so code 1 maps to the first sex_type entry.
                            mTvSex.setText(getResources().getTextArray(R.array.sex_type)[mSex - 1]);
                            mRgSex.setVisibility(View.GONE);
                            mTvSex.setVisibility(View.VISIBLE);
                            // Only the birth text is updated here; modifyFamilyInfoNewAsync
                            // derives the birth date from the ID number again when saving, so the
                            // old tag is not used.
                            mTvBirth.setText(CommonUtils.getBirthFromIDCard(idCardText.getText().toString()));
                            mTvBirth.setClickable(false);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
                	} else {
                		mTvSex.setVisibility(View.GONE);
                		mRgSex.setVisibility(View.VISIBLE);
                		mTvBirth.setClickable(true);
                	}
            	} else {
            		mTvSex.setVisibility(View.GONE);
            		mRgSex.setVisibility(View.VISIBLE);
            		mTvBirth.setClickable(true);
            		mTvBirth.setText("");
            	}
            }

        });
		dlg.show();
    }
    
    @Override
    protected void initEvents() {
    	// The birth TextView is watched too, so picking a date also counts as a change.
    	mTvBirth.addTextChangedListener(mTextWatcher);
		mEtName.addTextChangedListener(mTextWatcher);
		mEtAddPhone.addTextChangedListener(mTextWatcher);
    	mTvIDCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	showIDCardInputDialog();
			}
		});
    	
    	mTvBirth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The date picker opens only when the stored ID number does not pass the type-5
				// check, so a valid ID keeps the derived birth date.
				if (validator.validate((String) mTvIDCard.getTag(), 5)
						!= 0) {
					showBirthDialog();
				}
			}
		});
    	mRbFemale.setOnCheckedChangeListener(mChangeListener);
    	mRbMale.setOnCheckedChangeListener(mChangeListener);
    }
    
    /**
     * mIsChanged is set on both the uncheck and the check callback. Only the checked button sets
     * mSex: 1 for male, 2 for female.
     */
    private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mIsChanged = true;
			if(isChecked) {
				if(buttonView.getId() == R.id.hos_personal_info_male) {
					mSex = 1;
				} else {
					mSex = 2;
				}
			}
		}
	};
    
    /**
     * Only onTextChanged does work; any keystroke or setText after initEvents marks the data as
     * changed.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mIsChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}

	};
     
    /**
	 * 刷新就诊卡
	 */
	private void loadBindedCardNewAsync(T_Phr_BaseInfo member) {
		// On success the first non-null record is kept in mCardInfo and its number is shown. A
		// null or empty list shows a prompt to bind a card. On error the failure is shown and
		// message 8193 closes the screen after 1000 ms.
		ApiCodeTemplate.loadBindedCardAsync(this, TAG, member,
				new RequestCallback<List<ExT_Phr_CardBindRec>>() {

					@Override
					public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
						if (result != null && !result.isEmpty()) {
							for (ExT_Phr_CardBindRec cardInfo : result) {
								if (cardInfo != null) {
									mCardInfo = cardInfo;
									mTvModifyMedicalCard.setText(cardInfo.getCardNo());
									break;
								}
							}
						} else {
							mTvModifyMedicalCard.setText("还没有绑定诊疗卡，立刻去绑定");
						}
					}

					@Override
					public void onRequestError(RequestError requestError) {
						CommonUtils.showError(FamilyModifyActivity.this, (Exception)requestError.getException());
						mHandler.sendEmptyMessageDelayed(8193, 1000);
					}
				});
	}
    
    /**
     * The card row opens HosCardOperationActivity with the member under "key_card_binder". The
     * save button does nothing beyond a toast unless something changed and validate() passes.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.family_modify_card) {
        	Bundle b = new Bundle();
        	b.putSerializable("key_card_binder", mFamilyMember);
            openActivity(HosCardOperationActivity.class, b);
        }
        else if (id == R.id.family_add) {
            if (!mIsChanged) {
            	showToast("数据没有改变");
			} else {
				if (validate()) {
					modifyFamilyInfoNewAsync();
				}
			}
        }
    }
    
    /**
     * 修改家庭成员信息
     * */
    private void modifyFamilyInfoNewAsync() {
    	// baseinfo is the same object as mFamilyMember, so the form values are written into the
    	// member before the request is sent, whatever its outcome.
    	final T_Phr_BaseInfo baseinfo = mFamilyMember;
    	baseinfo.setSelfPhone(mEtAddPhone.getText().toString());
    	baseinfo.setName(mEtName.getText().toString());
    	baseinfo.setSex(mSex);
    	String idCard = (String) mTvIDCard.getTag();
    	baseinfo.setIDCard(idCard);
    	if (!TextUtils.isEmpty(idCard)) {
    		try {
    			// With an ID number the birth date is always re-derived from it; if parsing fails,
    			// a toast is shown and no request is sent.
    			baseinfo.setBirthDay(CommonUtils.stringPhaseDate(CommonUtils.getBirthFromIDCard(idCard), "yyyy年MM月dd日"));
    		} catch (ParseException e) {
				Logger.e(TAG, "modifyFamilyInfoNewAsync", e);
				showToast(e.getLocalizedMessage());
				return;
			}
		} else {//未填写身份证，使用手动输入的出生日期
			// Without an ID number the Date kept in the birth tag is used, set either by initViews
			// or by the date picker.
			baseinfo.setBirthDay((Date) mTvBirth.getTag());
		}
		ApiCodeTemplate.modifyFamilyInfoAsync(this, TAG, baseinfo,
				new RequestCallback<List<T_Phr_BaseInfo>>() {

					@Override
					public void onRequestSuccess(List<T_Phr_BaseInfo> result) {
						showToast(R.string.msg_success_modifying);
						// If the edited member is the active family account, the global copy is
						// replaced so other screens see the new values.
						if (GlobalSettings.INSTANCE.getCurrentFamilyAccountId().equals(baseinfo.getEhrID())) {
							GlobalSettings.INSTANCE.setCurrentFamilyAccount(baseinfo);
			            }
						// Subscribers to T_Phr_BaseInfo, this screen included, receive the updated
						// member before the screen closes.
						EventBus.getDefault().post(baseinfo);
				        FamilyModifyActivity.this.finish(R.anim.push_left_in, R.anim.push_left_out);
					}

					@Override
					public void onRequestError(RequestError requestError) {
						CommonUtils.showError(FamilyModifyActivity.this, (Exception)requestError.getException());
					}
				});
    }
    
	private void showBirthDialog() {
		final DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, DateTimePicker.Mode.date);
		dateTimePickerDialog.setTitle("请选择出生日期");
		dateTimePickerDialog.setLeftButton(getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dateTimePickerDialog.setRightButton(getString(R.string.dialog_cofirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTvBirth.setText(dateTimePickerDialog.getCurrentDateTimeString());
						// modifyFamilyInfoNewAsync casts this tag to Date, so it must hold a Date.
						mTvBirth.setTag(dateTimePickerDialog.getCurrentDate().getTime());
						dialog.dismiss();
					}
				});
		dateTimePickerDialog.show();
	}
    
    /**
     * The checks run in order and only the first failure is reported: empty name, then empty birth
     * text, then an ID number that is present but fails the type-5 check. An empty ID number is
     * accepted.
     */
    public boolean validate() {
    	boolean ret = false;
        String idCard = (String) mTvIDCard.getTag();
        if (TextUtils.isEmpty(mEtName.getText())) {
            mEtName.setError(getText(R.string.msg_empty_name));
        }
        else if (TextUtils.isEmpty(mTvBirth.getText())) {
        	mTvBirth.setError(getText(R.string.msg_empty_birth));
        }
        else if (!TextUtils.isEmpty(idCard)
				&& (validator.validate(idCard, 5) != 0)) {
            showToast(R.string.msg_error_id_card);
        } else {
        	ret = true;
        }
        return ret;
    }
    
}
