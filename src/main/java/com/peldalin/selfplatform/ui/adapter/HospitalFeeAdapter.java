/*
 * Binds itemised hospital fee rows from G2210.GItem records: item name, specification, unit, unit
 * price, quantity and line total. Each row caches its child views in a ViewHolder stored in its
 * tag.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.G2210;

import java.util.List;

public class HospitalFeeAdapter extends ArrayAdapter<G2210.GItem> {

	public HospitalFeeAdapter(Context context, List<G2210.GItem> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_hospital_fee_new, parent, false);
			holder = new ViewHolder();
			holder.tvItemName = (TextView) convertView
					.findViewById(R.id.item_hos_fee_item_name);
			holder.tvStandard = (TextView) convertView
					.findViewById(R.id.item_hos_fee_standard);
			holder.tvUnits = (TextView) convertView
					.findViewById(R.id.item_hos_fee_unit);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.item_hos_fee_price);
			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.item_hos_fee_number);
			holder.tvItemFee = (TextView) convertView
					.findViewById(R.id.item_hos_fee_total);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		G2210.GItem fee = getItem(position);

		// The name goes through Html.fromHtml, so any markup or entities in it display as
		// formatted text.
		if(fee.getItemName() != null)
			holder.tvItemName.setText(Html.fromHtml(fee.getItemName()));
		
		// Numeric fields arrive as strings and are parsed with Double.valueOf, which throws
		// NumberFormatException on non-numeric text. Each field is written only when it is
		// non-null.
		if (fee.getItemFee() != null) {
			holder.tvItemFee.setText(CommonUtils.formatCash(Double
					.valueOf(fee.getItemFee()).doubleValue()));
		}
		
		if(fee.getNumber() != null){
			// The quantity is formatted with the pattern "%.0f", which renders a value such as 2.0
			// as 2.
			holder.tvNumber.setText(CommonUtils.formatNumber(Double.valueOf(fee.getNumber()), "%.0f"));
		}

		if (fee.getStandard() != null) {
			holder.tvStandard.setText(fee.getStandard());
		}

		if (fee.getPrice() != null) {
			// The unit price gets the yuan suffix 元, while the line total on the same row does
			// not.
			holder.tvPrice.setText(CommonUtils.formatCash(Double.valueOf(fee
					.getPrice()).doubleValue()) + "元");
		}

		if (fee.getUnits() != null) {
			holder.tvUnits.setText(fee.getUnits());
		}
		

		return convertView;
	}

	class ViewHolder {
		TextView tvItemName;
		TextView tvItemFee;
		TextView tvNumber;
		TextView tvStandard;
		TextView tvPrice;
		TextView tvUnits;
	}
}
