/*
 * Shows a department's name, introduction and location from a G1211 passed in the "Dept" extra.
 * Two buttons open DoctorActivity with that same department, plus a type_id of 1 for the expert
 * button or 2 for the common button. If the intent carries no department, the screen finishes
 * inside initViews.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.base.BaseActivity;

@Deprecated
public class DepartmentIntroActivity extends BaseActivity implements
		View.OnClickListener {
	private Button rgstExpertBtn;
	private Button rgstCommonBtn;
	private TextView hospitalDpt;
	private TextView deptIntro;
	private TextView address;
	private G1211 g1211;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department_intro);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		this.rgstExpertBtn = (Button) findViewById(R.id.expertBtn);
		this.rgstCommonBtn = (Button) findViewById(R.id.commonBtn);
		this.hospitalDpt = (TextView) findViewById(R.id.hospitalDpt);
		this.deptIntro = (TextView) findViewById(R.id.deptIntro);
		this.address = (TextView) findViewById(R.id.address);
		g1211 = (G1211) getIntent().getSerializableExtra("Dept");
		if (g1211 == null) {
			finish();
			// Returning skips the setText calls that need g1211; onCreate still runs initEvents,
			// which attaches the button listeners.
			return;
		}
		hospitalDpt.setText(g1211.getDeptName());
		if (g1211 != null && g1211.getIntroduction() != null) {
			deptIntro.setText(g1211.getIntroduction()+"");
		} else {
			// A null introduction shows the noDeptIntro placeholder text instead.
			deptIntro.setText(getString(R.string.noDeptIntro));
		}
		address.setText(g1211.getLocation());
	}

	@Override
	protected void initEvents() {
		rgstExpertBtn.setOnClickListener(this);
		rgstCommonBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// Each tap builds a fresh bundle carrying the department; for example, tapping expertBtn
		// sends Dept together with type_id 1.
		Bundle bundle = new Bundle();
		bundle.putSerializable("Dept", g1211);
		switch (view.getId()) {
		case R.id.expertBtn:
			bundle.putInt("type_id", 1);
			openActivity(DoctorActivity.class, bundle);
			break;
		case R.id.commonBtn:
			bundle.putInt("type_id", 2);
			openActivity(DoctorActivity.class, bundle);

			break;

		default:
			break;
		}
	}
}
