/*
 * Shows payment records as a grouped ListView in which header rows and record rows are mixed in
 * one list and distinguished by each record's custom type. Type 1 rows inflate item_pay_grp_header
 * and show a date and total line; the other rows inflate item_pay_grp and show the business type,
 * department, fee, item name and order number. The ListView keeps a separate recycle pool for each
 * view type, so a recycled row always has the layout its type needs. As in the flat adapter, the
 * constructor reads the field list and the detail switch from the hospital parameters.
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
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.module.net.response.G1910;
import com.peldalin.selfplatform.ui.PayDetailActivity;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PayGroupedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<G1910> list;
	private Context mContext;

	private List<String> mReportParams; // 配置参数
	private boolean mHasDetails; // 是否有费用明细

	public PayGroupedAdapter(List<G1910> list, Context context) {
		this.list = list;
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 读取配置参数
		Map<String, String> params = GlobalSettings.INSTANCE.getHospitalParams();
		mReportParams = HospitalParams.getFields(params
				.get("ConsumeRecordSummaryField"));

		// 判断是否有费用明细
		String hasDetail = HospitalParams.getValue(params, "HasFeeSummary");

		try {
			// Only the value 2 disables details; a null or non-numeric value throws, and the catch
			// also disables them.
			mHasDetails = Integer.valueOf(hasDetail) != 2;
		} catch (Exception e) {
			mHasDetails = false;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// ListView requires this to be 0 or 1, below getViewTypeCount, so getCustomType must
		// return only those values for every record.
		return list.get(position).getCustomType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		final G1910 payRecord = list.get(position);
		// The row type controls which layout is inflated below, and that layout must match the
		// record type checked later in this method.
		final int rowType = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (rowType) {
			case 1:
				convertView = inflater.inflate(R.layout.item_pay_grp_header,
						parent, false);
				holder.title_pay = (TextView) convertView
						.findViewById(R.id.title_pay);
				break;

			case 0:
			default:
				// Inflating with the parent and attachToRoot false keeps the root layout params
				// from the XML without adding the view to the list.
				convertView = inflater.inflate(R.layout.item_pay_grp, parent,
						false);
				holder.busiType = (TextView) convertView
						.findViewById(R.id.busiType);
				holder.execDeptName = (TextView) convertView
						.findViewById(R.id.execDeptName);
				holder.itemfee = (TextView) convertView
						.findViewById(R.id.itemfee);
				holder.detailBtn = (ImageView) convertView
						.findViewById(R.id.paydtBtn);
				holder.payItem = convertView.findViewById(R.id.payItem);
				holder.itemName = (TextView) convertView.findViewById(R.id.ItemName);
				holder.orderNo = (TextView) convertView.findViewById(R.id.orderNo);
				// Each field is a single view in item_pay_grp, so that view is the layout hidden for it.
				holder.layout_busiType = holder.busiType;
				holder.layout_execDeptName = holder.execDeptName;
				holder.layout_itemfee = holder.itemfee;
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (payRecord != null) {

			// Record rows are filled from the record fields; header rows, in the else branch, show
			// only the title.
			if (payRecord.getCustomType() == 0) {

				if (HospitalParams.isShow("BusiType", mReportParams)) {
					// Codes 1 to 5 map to fixed labels; any other code leaves the view's existing
					// text.
					switch (payRecord.getBusiType()) {
					case 1:
						holder.busiType.setText("挂号");
						break;
					case 2:
						holder.busiType.setText("预约挂号");
						break;
					case 3:
						holder.busiType.setText("预交金充值");
						break;
					case 4:
						holder.busiType.setText("缴费");
						break;
					case 5:
						holder.busiType.setText("退款");
						break;
					}
				} else {
					holder.layout_busiType.setVisibility(View.GONE);
				}

				if (payRecord.getExecDeptName() != null) {
					String execName = CommonUtils.getData(payRecord
							.getExecDeptName());
					if (HospitalParams.isShow("ExecDeptName", mReportParams)) {
						holder.execDeptName.setText(execName);
					} else {
						holder.layout_execDeptName.setVisibility(View.GONE);
					}
				}
				if (HospitalParams.isShow("ItemFee", mReportParams)) {
					holder.itemfee.setText(payRecord.getItemFee() + "元");
				} else {
					holder.layout_itemfee.setVisibility(View.GONE);
				}

				// findViewById returns null when the layout lacks the id, so these two views are
				// checked. An empty value shows empty, not the text of the row's previous record.
				if (holder.itemName != null) {
					holder.itemName.setText(payRecord.getItemName());
				}

				if (holder.orderNo != null) {
					holder.orderNo.setText(payRecord.getSerNo());
				}

				// A new listener is set on every bind, so a recycled row opens the record it now
				// shows, passed as the "Pay" extra.
				if (!mHasDetails) {
					holder.detailBtn.setVisibility(View.GONE);
				} else {
					holder.detailBtn
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("Pay", payRecord);
									intent.setClass(mContext,
											PayDetailActivity.class);
									mContext.startActivity(intent);

								}
							});
				}

			} else {

				// The header's date string is parsed with the short pattern yy/MM/dd HH:mm; a
				// ParseException is only printed, leaving date null.
				Date date = null;
				try {
					date = CommonUtils.stringPhaseDate(payRecord.getDate(),
							"yy/MM/dd HH:mm");
				} catch (ParseException e) {

					e.printStackTrace();

				}

				String title = null;

				// If parsing failed, the raw date string is used as it is; otherwise it is
				// reformatted as yyyy/MM/dd. Either way the header record's itemFee, formatted as
				// cash, is shown as the group total.
				if (date == null) {
					title = payRecord.getDate() + "   总计："
							+ CommonUtils.formatCash(payRecord.getItemFee())
							+ "元";
				} else {

					title = String.format("%s   总计：%s元",
							CommonUtils.phareDateFormat("yyyy/MM/dd", date),
							CommonUtils.formatCash(payRecord.getItemFee()));
				}

				holder.title_pay.setText(title);

			}

		}
		return convertView;
	}

	/**
	 * Header rows set only title_pay, and record rows set every field except title_pay.
	 */
	class ViewHolder {
		TextView title_pay;
		TextView busiType;
		TextView execDeptName;
		TextView itemfee;

		TextView itemName;
		TextView orderNo;

		ImageView detailBtn;
		View layout_busiType;
		View layout_execDeptName;
		View layout_itemfee;
		View payItem;
	}

}
