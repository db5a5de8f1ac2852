/*
 * Shows the outcome of a recharge payment using values passed in the launching Intent. onCreate
 * sets the layout and the up button. Then initViews binds the text views and fills them from the
 * Intent extras, and initEvents wires the confirm button to the home screen. Back and up
 * navigation both play the push-right transition.
 */
package com.peldalin.selfplatform.module.pay.boc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.ui.HomeActivity;
import com.peldalin.selfplatform.ui.base.BaseActivity;

public class BocSuccessActivity extends BaseActivity {


	private TextView orderStatus;
	private TextView orderNum;
	private TextView payType;
	private TextView cardNum;
	private TextView name;
	private TextView chargeNum;
	private Button confirmBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boc_success);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViews();
		initEvents();

	}

	@Override
	protected void initViews() {
		orderStatus = (TextView) findViewById(R.id.orderStatus);
		orderNum = (TextView) findViewById(R.id.orderNum);
		payType = (TextView) findViewById(R.id.payType);
		cardNum = (TextView) findViewById(R.id.cardNum);
		name = (TextView) findViewById(R.id.name);
		chargeNum = (TextView) findViewById(R.id.chargeNum);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);

		// The extras are read under the keys orderStatus, orderNum, cardNum, name and chargeNum,
		// so the launching code must use these names; a missing extra gives null, and the view
		// then shows no text.
		Intent intent = this.getIntent();
		String status = intent.getStringExtra("orderStatus");
		orderStatus.setText(getOrderStatus(status));
		orderNum.setText(intent.getStringExtra("orderNum"));
		cardNum.setText(intent.getStringExtra("cardNum"));
		name.setText(intent.getStringExtra("name"));
		chargeNum.setText(intent.getStringExtra("chargeNum"));

	}

	/**
	 * Maps the status code to a label: "1" gives the success text, "2" the failure text, and any
	 * other value, including null, the exception text. equals is called on the literal, so a null
	 * status does not throw.
	 */
	public String getOrderStatus(String status) {
		if ("1".equals(status)) {
			return "充值成功";
		} else if ("2".equals(status)) {
			return "充值失败";
		} else {
			return "充值异常";
		}
	}

	@Override
	protected void initEvents() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the home screen on top of this one without finishing it.
				Intent intent = new Intent(BocSuccessActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
