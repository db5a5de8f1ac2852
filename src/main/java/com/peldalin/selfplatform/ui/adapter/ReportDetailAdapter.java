/*
 * Fills the rows of a list of report detail entries (G2111), showing item name, unit, result,
 * high/low flag and reference range. Which of these columns appear is read once in the constructor
 * from the hospital parameter "RegularReportDetailField". getView checks that field list for each
 * row, and a column that is not enabled is hidden through its wrapping layout. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.module.net.response.G2111;

import java.util.List;

public class ReportDetailAdapter extends BaseAdapter {

	/**
	 * Backing entries; getCount treats a null list as empty.
	 */
	private List<G2111> list;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Field names enabled for display, read only at construction, so later changes to the hospital
	 * parameters do not reach an existing adapter.
	 */
	private List<String> mReportParams;

	public ReportDetailAdapter(List<G2111> list, Context context) {
		super();
		this.list = list;
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mReportParams = HospitalParams.getFields(GlobalSettings
				.INSTANCE.getHospitalParams()
				.get("RegularReportDetailField"));
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		G2111 g2111 = list.get(position);
		// Child views are looked up only for a freshly inflated row; a recycled row already
		// carries its holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_report_detail_new,
					parent, false);
			holder = new ViewHolder();
			holder.definition = (TextView) convertView
					.findViewById(R.id.definition);
			holder.unit = (TextView) convertView
					.findViewById(R.id.report_detail_item_unit);
			holder.result = (TextView) convertView
					.findViewById(R.id.result);
			holder.reference = (TextView) convertView
					.findViewById(R.id.report_detail_item_reference);
			holder.reportDetailItem = convertView
					.findViewById(R.id.reportDetailItem);
			holder.layout_definition = convertView
					.findViewById(R.id.layout_definition);
			holder.layout_unit = convertView
					.findViewById(R.id.layout_unit);
			holder.layout_result = convertView
					.findViewById(R.id.layout_result);
			holder.layout_reference = convertView
					.findViewById(R.id.layout_reference);
			holder.status = (TextView) convertView
					.findViewById(R.id.report_detail_item_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != g2111) {
			// A recycled row may have been hidden for a null entry.
			holder.reportDetailItem.setVisibility(View.VISIBLE);
			if (HospitalParams.isShow("ItemName",mReportParams)) {
				if (null!=g2111.getItemName()) {
					// Html.fromHtml renders any markup in the item name; a null name leaves
					// whatever text the recycled row showed before.
					holder.definition.setText(Html.fromHtml(g2111.getItemName()));
				}	
				holder.definition.setSelected(false);
				holder.definition.clearFocus();
			}else {
				holder.layout_definition.setVisibility(View.GONE);
			}
			if (HospitalParams.isShow("ItemUnit",mReportParams)) {
				// A null or empty unit shows the fixed text "无" instead of a blank cell.
				if (TextUtil.isEmpty(g2111.getItemUnit())) {
					holder.unit.setText("无");
				}else {
					holder.unit.setText(Html.fromHtml(g2111.getItemUnit()));
				}
			}else {
				holder.layout_unit.setVisibility(View.GONE);
			}
			if (HospitalParams.isShow("Result",mReportParams)) {
				// With HighLowFlag enabled, the flag goes to the status view. For example, flag
				// "H" shows "H" in red, while null or "" clears the text and resets the color to
				// black, so a recycled red row does not stay red.
				if (HospitalParams.isShow("HighLowFlag",mReportParams)) {
					if (g2111.getHighLowFlag() == null
							|| g2111.getHighLowFlag().isEmpty()) {
						holder.status.setText("");
						holder.status.setTextColor(Color.BLACK);
					} else {
						holder.status.setText(g2111.getHighLowFlag());
						holder.status.setTextColor(Color.RED);
					}
				}else {
					holder.result.setText(g2111.getResult());
				}
			}else {
				holder.layout_result.setVisibility(View.GONE);
			}
			if (HospitalParams.isShow("Reference",mReportParams)) {
				holder.reference.setText(g2111.getReference());
			}else {
				holder.layout_reference.setVisibility(View.GONE);
			}
			
			
			// The result text is set here for every non-null entry, whichever of the branches
			// above ran.
			holder.result.setText(g2111.getResult());
		} else {
			// A null entry hides the whole row rather than showing empty cells.
			holder.reportDetailItem.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views; the layout_* fields are the containers hidden when a column is
	 * not enabled.
	 */
	public class ViewHolder {
		TextView definition;
		TextView result;
		TextView reference;
		TextView status;
		TextView unit;
		View reportDetailItem;

		public TextView getItemName() {
			return definition;
		}

		View layout_definition, layout_unit, layout_result,
				layout_reference;
	}
}
