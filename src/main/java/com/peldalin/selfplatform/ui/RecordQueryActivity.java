/*
 * Builds a menu of record types from a string array and opens a query screen for the chosen row.
 * initViews creates one row per array entry, each with a title and the same arrow icon, and
 * initEvents maps row positions to screens.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息查询进口
 * 
 */
@Deprecated
public class RecordQueryActivity extends BaseActivity {

	private ListView lv;
	private List<Map<String, Object>> recordData;
	private SimpleAdapter recordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_query);

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		lv = (ListView) findViewById(R.id.recordLV);
		recordData = new ArrayList<Map<String, Object>>();
		// Each entry in the array becomes one row, in array order.
		String[] data = getResources().getStringArray(R.array.recordType);// 取检查类型的名字
		for (int i = 0; i < data.length; i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", data[i]);
			map.put("pic", R.drawable.ic_action_next_item);
			recordData.add(map);
		}
		// The "title" and "pic" keys are bound to the row's text view and image view.
		recordAdapter = new SimpleAdapter(this, recordData, R.layout.item_record_query, new String[] { "title", "pic" },
				new int[] { R.id.recordTV, R.id.recordIV });
		lv.setAdapter(recordAdapter);
	}

	@Override
	protected void initEvents() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 2 open reports, prescriptions and payment details, so the first
				// three array entries must stay in that order; any further rows do nothing.
				switch (position) {
				case 0:
					openActivity(ReportActivity.class);
					break;
				case 1:
					openActivity(RecipeActivity.class);
					break;
				case 2:
					openActivity(PayDetailActivity.class);
					break;
				default:
					break;
				}
			}
		});
	}

}
