/*
 * Hosts the health encyclopedia menu screen, where onItemClick maps four menu views to the
 * disease, drug, treatment and test library screens.
 */
package com.peldalin.selfplatform.ui.baike;

import android.os.Bundle;
import android.view.View;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.ui.base.BaseActivity;

public class HealthBaikeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_baike);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}
	
	/**
	 * Takes a View, the signature that layout onClick attributes require; ids other than the four
	 * below are ignored.
	 */
	public void onItemClick(View v) {
		int id = v.getId();
		if (id == R.id.health_baike_disease) {
			openActivity(DiseaseLibraryActivity.class);
		}else if (id == R.id.health_baike_drug) {
			openActivity(DrugLibraryActivity.class);
		}else if (id == R.id.health_baike_aid) {
			openActivity(TreatmentLibraryActivity.class);
		}else if (id == R.id.health_baike_report_analysis) {
			openActivity(TestLibraryActivity.class);
		}
	}
}
