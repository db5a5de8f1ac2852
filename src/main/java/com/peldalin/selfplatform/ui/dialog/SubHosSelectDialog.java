/*
 * Lets the user pick one hospital campus (G1017) from a single-choice list in a dialog with a
 * header and two footer buttons. The constructor builds the list right away and preselects the
 * first entry. Row taps replace the stored choice, and callers read it with getSelected, for
 * example from a button listener passed to show.
 */
package com.peldalin.selfplatform.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import java.util.List;

public class SubHosSelectDialog extends BaseDialog {
	private ListView mLvSubHos;
	private List<G1017> mSubHospitalList;
	private G1017 mSelectedSubHos;
	private SubHospitalsAdapter mAdapter;

	/**
	 * The list must not be empty, because init reads its first entry as the default choice.
	 */
	public SubHosSelectDialog(Context context, List<G1017> subHospitalList) {
		super(context);
		mSubHospitalList = subHospitalList;
		init();
	}

	private void init() {
		// The content view has to be set before the findViewById call below, or android.R.id.list
		// would not be found.
		setDialogContentView(R.layout.dialog_list_view);
		showHeader(true);
		showFooter(true);
		setTitle("请选择院区");
		mLvSubHos = (ListView) findViewById(android.R.id.list);
		mAdapter = new SubHospitalsAdapter(getContext(), mSubHospitalList);
		mLvSubHos.setAdapter(mAdapter);
		mLvSubHos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row 0 is checked visually to match the default selection made at the end of init.
		mLvSubHos.setItemChecked(0, true);
		mLvSubHos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectedSubHos = mAdapter.getItem(position);
			}
		});
		// Until a row is tapped, getSelected returns the first campus, which matches the row
		// checked above.
		if (mSelectedSubHos == null) {
			mSelectedSubHos = mSubHospitalList.get(0);
		}
	}

	public G1017 getSelected() {
		return mSelectedSubHos;
	}

	public void show(String leftText, DialogInterface.OnClickListener leftListener,
			String rightText, DialogInterface.OnClickListener rightListener) {
		// The buttons are configured before show so both appear when the dialog opens.
		setTwoButton(leftText, leftListener, rightText, rightListener);
		show();
	}

	private class SubHospitalsAdapter extends ArrayAdapter<G1017> {

		public SubHospitalsAdapter(Context context, List<G1017> objects) {
			// The resource and text view ids of 0 are unused because getView inflates its own row.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TextView hosTitle;
			if (view == null) {
				// The platform single-choice row is a checkable text view with id text1, so the
				// ListView's choice mode draws the radio state; the TextView itself is stored as
				// the tag.
				view = LayoutInflater.from(getContext()).inflate(
						android.R.layout.simple_list_item_single_choice,
						parent, false);
				hosTitle = (TextView) view.findViewById(android.R.id.text1);
				view.setTag(hosTitle);
			} else {
				hosTitle = (TextView) view.getTag();
			}
			G1017 subHos = getItem(position);
			// Row text has the form "<name> - <address>".
			hosTitle.setText(subHos.getHospName() + " - " + subHos.getAddress());
			return view;
		}
	}
}
