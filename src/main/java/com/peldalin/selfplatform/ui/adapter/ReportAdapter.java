/*
 * Binds lab or exam report summaries (G2110) to rows, with a button that opens
 * ReportDetailActivity for the row's report. The "ReportSummaryField" hospital parameter is parsed
 * into a field list, and HospitalParams.isShow checks that list for each field to decide whether
 * to fill its text or hide its title view. A null entry hides the whole row.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.module.net.response.G2110;
import com.peldalin.selfplatform.ui.ReportDetailActivity;

import java.util.List;

public class ReportAdapter extends BaseAdapter {
	private List<G2110> list;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Field names enabled by the "ReportSummaryField" hospital parameter, read once in the
	 * constructor and checked for each field on every bind.
	 */
	private List<String> mReportParams;

	public ReportAdapter(List<G2110> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mReportParams = HospitalParams.getFields(GlobalSettings.INSTANCE
				.getHospitalParams().get("ReportSummaryField"));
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The report may be null, in which case only reportItem is hidden and the detail button
		// still gets a listener.
		final G2110 g2110 = list.get(position);
		// 第一次创建视图
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_report, null);
			holder = new ViewHolder();
			holder.title_report = (TextView) convertView
					.findViewById(R.id.title_report);
			holder.definy_title = convertView.findViewById(R.id.definy_title);
			holder.category_title = convertView
					.findViewById(R.id.category_title);
			holder.repTime_title = convertView.findViewById(R.id.repTime_title);
			holder.layout_sendDept = convertView
					.findViewById(R.id.layout_sendDept);
			holder.definy = (TextView) convertView.findViewById(R.id.definy);
			holder.category = (TextView) convertView
					.findViewById(R.id.category);
			holder.sendDeptName = (TextView) convertView
					.findViewById(R.id.sendDeptName);
			holder.repDeptName = (TextView) convertView
					.findViewById(R.id.repDeptName);
			holder.doctor_belong = (TextView) convertView
					.findViewById(R.id.doctor_belong);
			holder.repTime = (TextView) convertView.findViewById(R.id.repTime);
			holder.detailBtn = (ImageView) convertView
					.findViewById(R.id.detailBtn);
			holder.reportItem = convertView.findViewById(R.id.reportItem);
			holder.checkDoctName = (TextView) convertView
					.findViewById(R.id.checkDoctName);
			holder.sendTime = (TextView) convertView
					.findViewById(R.id.sendTime);
			convertView.setTag(holder);
		}
		// 利用ViewHolder复用获取的视图
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (g2110 != null) {
			// A recycled row may have been hidden for a null report or an empty type name.
			holder.reportItem.setVisibility(View.VISIBLE);
			holder.category_title.setVisibility(View.VISIBLE);
			if (g2110.getRepNo() != null) {
				if (HospitalParams
						.isShow("RepNo", mReportParams)) {
					// When RepNo is enabled, the title shows it after a "单据号：" label; otherwise it
					// shows the generic reportTitle string.
					holder.title_report.setText("单据号：" + g2110.getRepNo());
				} else {
					holder.title_report.setText(mContext
							.getString(R.string.reportTitle));
				}
			}
			if (g2110.getRepName() != null) {
				if (HospitalParams.isShow(
						"RepName", mReportParams)) {
					holder.definy.setText(g2110.getRepName());
				} else {
					holder.definy_title.setVisibility(View.GONE);
				}
			}
			// A non-null type name is shown only when the "RepTime" key is enabled and the name is
			// non-empty; otherwise the category title view is hidden.
			if (g2110.getRepTypeName()!=null) {
				if (HospitalParams.isShow("RepTime",
						mReportParams) && !TextUtil.isEmpty(g2110.getRepTypeName())) {
					holder.category.setText(g2110.getRepTypeName());
				} else {
					holder.category_title.setVisibility(View.GONE);
				}
			}else{
				// With no type name, the code in RepType chooses the text: "1" gives
				// R.string.normal and "2" gives R.string.weishengwu. Any other code leaves the
				// category text as it was.
				if (g2110.getRepType() != null) {
					if (g2110.getRepType().equals("1")) {
						holder.category.setText(mContext
								.getString(R.string.normal));
					} else if (g2110.getRepType().equals("2")) {
						holder.category.setText(mContext
								.getString(R.string.weishengwu));
					}
				}
			}
			if (g2110.getSendDeptName() != null) {
				if (HospitalParams.isShow(
						"SendDeptName", mReportParams)) {
					holder.sendDeptName.setText(g2110.getSendDeptName());
				} else {
					// INVISIBLE rather than GONE keeps the send-department section's space in the
					// row layout.
					holder.layout_sendDept.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.sendDeptName.setText("");
			}
			if (g2110.getRepDeptName() != null) {
				holder.repDeptName.setText(g2110.getRepDeptName());
			} else {
				holder.repDeptName.setText("");
			}
			if (g2110.getRepDoctName() != null) {
				holder.doctor_belong.setText(g2110.getRepDoctName());
			} else {
				holder.doctor_belong.setText("");
			}
			if (g2110.getRepTime() != null) {
				if (HospitalParams.isShow("RepTime",
						mReportParams)) {
					holder.repTime.setText(g2110.getRepTime());
				} else {
					holder.repTime_title.setVisibility(View.GONE);
				}
			} else {
				holder.repTime.setText("");
			}
			// 送检时间
			if(g2110.getSendTime()!=null){
				holder.sendTime.setText(g2110.getSendTime());
			}else{
				holder.sendTime.setText("");
			}
			// 审核医生
			if(g2110.getCheckDoctName()!=null){
				holder.checkDoctName.setText(g2110.getCheckDoctName());
			}else{
				holder.checkDoctName.setText("");
			}
		} else {
			holder.reportItem.setVisibility(View.GONE);
		}

		// The whole G2110 for this position goes to the detail screen under the "Rep" key.
		holder.detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Rep", g2110);
				intent.setClass(mContext, ReportDetailActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 封装行中的UI组件
	 */
	class ViewHolder {
		TextView definy;
		TextView category;
		TextView sendDeptName;
		TextView repDeptName;
		TextView doctor_belong;
		TextView repTime;
		TextView title_report;
		TextView checkDoctName;
		TextView sendTime;
		ImageView detailBtn;
		View definy_title;
		View category_title;
		View repTime_title;
		View layout_sendDept;
		View reportItem;
	}

}
