/*
 * An ArrayAdapter over G2510 report summaries that shows each report's number, title, optional
 * category, department and time. Each row's arrow button opens CheckReportDetailsActivity with
 * that report and the current card record in a Bundle. The card field is read at click time, so
 * after setCardBindRec, later clicks on rows already shown carry the new card.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.response.G2510;
import com.peldalin.selfplatform.ui.CheckReportDetailsActivity;

import java.util.List;

/**
 * 检验报告列表适配器
 */
public class CheckReportAdapter extends ArrayAdapter<G2510> {
	private T_Phr_CardBindRec mCardBindRec;

	public CheckReportAdapter(Context context, List<G2510> objects, T_Phr_CardBindRec cardBindRec) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, objects);
		this.mCardBindRec = cardBindRec;
	}

	public void setCardBindRec(T_Phr_CardBindRec cardBindRec){
		this.mCardBindRec = cardBindRec;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final G2510 item;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_check_report,
					parent, false);
			holder.no = (TextView) convertView.findViewById(R.id.check_report_no);
			holder.title = (TextView) convertView.findViewById(R.id.check_report_title);
			holder.category = (TextView) convertView.findViewById(R.id.check_report_category);
			holder.categoryLayout = convertView.findViewById(R.id.check_report_category_layout);
			holder.checkDept = (TextView) convertView.findViewById(R.id.check_report_depart);
			holder.checkTime = (TextView) convertView.findViewById(R.id.check_report_check_time);
			holder.next = (ImageButton) convertView.findViewById(R.id.check_report_next);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below captures this row's report.
		item = getItem(position);

		holder.no.setText("报告单号：" + item.getRepNo());
		holder.title.setText(item.getRepName());
		// The category layout is shown or hidden on every bind, so a recycled row never keeps the
		// previous state.
		if(TextUtils.isEmpty(item.getRepTypeName())) {
			holder.categoryLayout.setVisibility(View.GONE);
		}
		else{
			holder.categoryLayout.setVisibility(View.VISIBLE);
			holder.category.setText(item.getRepTypeName());
		}
		// The department falls back in order: RepDeptName, then DeptName, then empty text. An
		// empty RepDeptName with DeptName "X" shows "X".
		if(!TextUtil.isEmpty(item.getRepDeptName())) {
			holder.checkDept.setText(item.getRepDeptName());
		}
		else if(!TextUtil.isEmpty(item.getDeptName())){
			holder.checkDept.setText(item.getDeptName());
		} else{
			holder.checkDept.setText("");
		}

		holder.checkTime.setText(item.getRepTime());
		// A new listener on each bind replaces the one a recycled row held. Both objects go in as
		// Serializable under "key_rep" and "key_card_binder".
		holder.next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putSerializable("key_rep", item);
				b.putSerializable("key_card_binder", CheckReportAdapter.this.mCardBindRec);
				Intent i = new Intent(getContext(), CheckReportDetailsActivity.class);
				i.putExtras(b);
				getContext().startActivity(i);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView no;
		TextView title;
		TextView category;
		View categoryLayout;
		TextView checkDept;
		TextView checkTime;
		ImageButton next;
	}
}
