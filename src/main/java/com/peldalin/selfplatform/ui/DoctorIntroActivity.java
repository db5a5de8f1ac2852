/*
 * Shows the details of one doctor schedule received in the Dct extra, with the location taken from
 * the Dept extra, and passes the same data on to RegisterConfirmNewActivity when the confirm
 * button is tapped. initViews must run before initEvents because it assigns the button that the
 * listener is attached to.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.base.BaseActivity;

public class DoctorIntroActivity extends BaseActivity {

	private TextView dctName, doctorDuty, expertIn, patientTime, patientAddress,
			rgstTime, remain, subscribePay;
	private Button confirmRgtBtn;
	private G1417 doctorInfo;
	private G1211 dept;
	private View expertInLayout, remainLayout;
	private String orderDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_intro);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		// Dct and Dept are read without null checks and used right away, so the caller must supply
		// both.
		doctorInfo = (G1417) intent.getSerializableExtra("Dct");
		dept = (G1211) intent.getSerializableExtra("Dept");
        orderDate = intent.getStringExtra("OrderDate");
		dctName = (TextView) findViewById(R.id.doctorName);
		doctorDuty = (TextView) findViewById(R.id.doctorDuty);
		expertIn = (TextView) findViewById(R.id.expertIn);
		patientTime = (TextView) findViewById(R.id.patientTime);
		patientAddress = (TextView) findViewById(R.id.patientAddress);
		rgstTime = (TextView) findViewById(R.id.rgstTime);
		remain = (TextView) findViewById(R.id.remain);
		subscribePay = (TextView) findViewById(R.id.subscribePay);
		expertInLayout = findViewById(R.id.expertInLayout);
		remainLayout = findViewById(R.id.remainLayout);

		dctName.setText(doctorInfo.getRegSourceName());
		doctorDuty.setText(doctorInfo.getRankName());
		if (doctorInfo.getSpecify() == null) {
			expertInLayout.setVisibility(View.GONE);
		} else {
			expertIn.setText(doctorInfo.getSpecify());
		}
		// Time region codes 1, 2 and 3 map to morning, afternoon and whole day. Any other code
		// leaves the layout's text, and a null region would throw here.
		if (doctorInfo.getTimeRegion().equals("1")) {
			patientTime.setText("上午");
		} else if (doctorInfo.getTimeRegion().equals("2")) {
			patientTime.setText("下午");
		} else if (doctorInfo.getTimeRegion().equals("3")) {
			patientTime.setText("全天");
		}

		patientAddress.setText(dept.getLocation());
		rgstTime.setText(doctorInfo.getOrderDate());
		// A remaining count of zero hides the whole row instead of showing 0.
		if (doctorInfo.getHaveCount() == 0) {
			remainLayout.setVisibility(View.GONE);
		} else {
			remain.setText(doctorInfo.getHaveCount() + "");
		}
		// The fee is shown with the yuan sign appended, so a fee of 5 displays as 5元.
		subscribePay.setText(doctorInfo.getRegFee() + "元");

		confirmRgtBtn = (Button) findViewById(R.id.confirmRgtBtn);
	}

	@Override
	protected void initEvents() {
		confirmRgtBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("Dct",
						doctorInfo);
				bundle.putSerializable("Dept", dept);
                bundle.putString("OrderDate", orderDate);
                // The mode flag and type id are copied from this activity's own intent;
                // is_type_regist defaults to true when it is absent.
                bundle.putBoolean("is_type_regist", getIntent().getBooleanExtra("is_type_regist", true));
                bundle.putString("type_id", getIntent().getStringExtra("type_id"));
                openActivity(RegisterConfirmNewActivity.class,bundle);
			}
		});
	}


}
