/*
 * Shows the inpatient fee list of the current family member for one chosen day. On start,
 * loadCardInfoAsync fetches the member's bound cards and keeps the first non-null one in
 * mCardInfo. It then calls getFeeListAsync, which queries fees for the date shown on the date
 * button. With no bound card, a dialog offers binding: accepting opens the bind screen with
 * request code 1, and a RESULT_OK return reloads the cards, while declining finishes this screen.
 * Picking a date rewrites the button and queries again, loading the card first if none has been
 * stored yet.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G2210;
import com.peldalin.selfplatform.ui.adapter.HospitalFeeAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.dialog.DateTimePickerDialog;
import com.peldalin.selfplatform.ui.view.DateTimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HospitalizationFeeActivity extends BaseActivity {

    /**
     * The card used for fee queries. It stays null until a card lookup returns a non-null entry,
     * and the date dialog tests it to choose between reloading cards and querying fees.
     */
    private ExT_Phr_CardBindRec mCardInfo;
    private T_Phr_BaseInfo mMember;
    private View mEmptyView;
    /**
     * Passed to both requests as their loading indicator view.
     */
    private View mLoadignView;

    private ListView mExLvItems;
    /**
     * Its text is the query date in yyyy-MM-dd form. Its tag holds the Calendar of the last picked
     * date and is null until the first pick.
     */
    private Button mBtnDate;
    private TextView mTvPatientName;
    private TextView mTvDepartName;
    private TextView mTvFee;

    /**
     * Replaced by a new adapter on each non-null fee response.
     */
    HospitalFeeAdapter mAdapter;

    private static final String TAG = HospitalizationFeeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_fee);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViews();
        initEvents();

        // The card lookup starts at once, and a successful lookup chains into the first fee query
        // for today.
        loadCardInfoAsync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 绑卡回来后重新加载
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadCardInfoAsync();
		}
	}

	@Override
	protected void initViews() {
        mExLvItems = (ListView) findViewById(R.id.hospital_fee_list);
        mTvPatientName = (TextView) findViewById(R.id.hospital_fee_user_name);
        mTvDepartName = (TextView) findViewById(R.id.hospital_fee_dept_name);
        mTvFee = (TextView) findViewById(R.id.hospital_fee_cash);
        mBtnDate = (Button) findViewById(R.id.hospital_fee_time);
        mEmptyView = findViewById(R.id.empty_text);
        mLoadignView = findViewById(R.id.loadingView);

        // Defaults the query date to today, so the first fee query covers the current day.
        mBtnDate.setText(CommonUtils.phareDateFormat("yyyy-MM-dd", new Date()));
        // The member is captured once here and passed to every card lookup.
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        mTvPatientName.setText(mMember.getName());

        // The list shows the empty view whenever its adapter has no items or no adapter is set.
        mExLvItems.setEmptyView(mEmptyView);
    }

	@Override
	protected void initEvents() {

        mBtnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateSelectDialog();
            }
        });

    }

    private void showDateSelectDialog() {

        final DateTimePickerDialog dpDialog = new DateTimePickerDialog(this, DateTimePicker.Mode.date);
        dpDialog.setTitle("选择日期");

        // The tag is only set after a pick, so the dialog opens on its own default date the first
        // time.
        if (mBtnDate.getTag() != null)
            dpDialog.setCurrentDate(((Calendar)mBtnDate.getTag()).getTimeInMillis());

        // Capping at the current time keeps future days out of the picker.
        dpDialog.setMaxDate(Calendar.getInstance().getTimeInMillis());

        dpDialog.setLeftButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text must be updated before querying, because getFeeListAsync reads the date
                // from the button's text rather than from the tag.
                mBtnDate.setText(CommonUtils.phareDateFormat("yyyy-MM-dd", dpDialog.getCurrentDate().getTime()));
                mBtnDate.setTag(dpDialog.getCurrentDate());
                // 还没有取到卡（加载中或未绑卡）时先取卡，取到后按所选日期查询
                if (mCardInfo == null)
                    loadCardInfoAsync();
                else
                    getFeeListAsync();
                dialog.dismiss();
            }
        });
        dpDialog.show();
    }

    private void loadCardInfoAsync() {
        ApiCodeTemplate.loadBindedCardAsync(this, mLoadignView, TAG, mMember, new RequestCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public void onRequestSuccess(List<ExT_Phr_CardBindRec> response) {
                if(response == null || response.isEmpty()){
                    // Both a null and an empty list count as having no card.
                    CommonUtils.showNoCardDialog(HospitalizationFeeActivity.this, new INoCardCallback() {
                        @Override
                        public void isBindNow(boolean isBindNow) {
                            if (isBindNow) {
                                openActivityForResult(HosCardOperationActivity.class, 1);
                            } else {
                                finish();
                            }
                        }
                    });
                }else {
                    // Only the first non-null card is used. If every entry is null, nothing is
                    // queried and mCardInfo keeps its previous value.
                    for (ExT_Phr_CardBindRec cardInfo : response) {
                        if (cardInfo != null) {
                            mCardInfo = cardInfo;
                            getFeeListAsync();
                            break;
                        }
                    }

                }
            }

            @Override
            public void onRequestError(RequestError error) {
                // The error's exception is cast to Exception before it is handed to the shared
                // error display.
                CommonUtils.showError(HospitalizationFeeActivity.this, (Exception) error.getException());
            }
        });
    }

    private void getFeeListAsync() {
        // The button text doubles as start and end date, so each query covers a single day; a
        // picked day gives the same yyyy-MM-dd string in both slots.
        String date = mBtnDate.getText().toString();
        ApiCodeTemplate.loadHospitalizationFeeListAsync(TAG, mLoadignView, mCardInfo, date, date, new RequestCallback<G2210>() {
            @Override
            public void onRequestSuccess(G2210 response) {

                // A null response leaves the department, total and list from the previous query on
                // screen.
                if (response != null) {
                    mTvDepartName.setText(response.getDepName());
                    // The total fee is converted with Double.valueOf, formatted as cash and
                    // followed by the currency unit string.
                    mTvFee.setText(CommonUtils.formatCash(Double.valueOf(response.getTotalFee())) + getString(R.string.moneyUnit));
                    mAdapter = new HospitalFeeAdapter(HospitalizationFeeActivity.this, response.getItems());
                    mExLvItems.setAdapter(mAdapter);
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(HospitalizationFeeActivity.this, (Exception) error.getException());
            }
        });
    }

}
