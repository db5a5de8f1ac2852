/*
 * Binds G1417 doctor entries into rows that show a square image of 72dp, a name, an optional rank
 * and a fee. When the doctor name is null, the registration source name is shown instead. When the
 * registration fee is exactly zero, the total fee is shown.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.module.net.response.G1417;

import java.util.List;

public class DctsBeforeDateSelectAdapter extends ArrayAdapter<G1417> {
	private int mDpDoctImage;

	public DctsBeforeDateSelectAdapter(Context context, List<G1417> objects) {
		super(context, 0, objects);
		// 72dp is converted to pixels once using the display density; density 2.0 gives 144 px,
		// and the int cast truncates any fraction.
		this.mDpDoctImage = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				72, context.getResources().getDisplayMetrics());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dbds_dct_list,
					parent, false);
			holder.dctImage = (ImageView) convertView.findViewById(R.id.doctorImage);
			holder.dctName = (TextView) convertView.findViewById(R.id.doctorName);
			holder.dctDuty = (TextView) convertView.findViewById(R.id.doctorDuty);
			holder.layoutDuty = convertView.findViewById(R.id.duty_layout);
			holder.dctPay = (TextView) convertView.findViewById(R.id.doct_Pay);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// The size is set on the existing LayoutParams on every bind, for new and recycled rows
		// alike.
		ViewGroup.LayoutParams parms = holder.dctImage.getLayoutParams();
		parms.width = mDpDoctImage;
		parms.height = mDpDoctImage;
		holder.dctImage.setLayoutParams(parms);

		G1417 doctor = getItem(position);
		if(doctor.getDoctName() != null){
			holder.dctName.setText(doctor.getDoctName());
		}
		else{
			holder.dctName.setText(doctor.getRegSourceName());
		}
		// The rank layout is shown or hidden each time so that recycled rows are reset.
		if(TextUtil.isEmpty(doctor.getRankName())){
			holder.layoutDuty.setVisibility(View.GONE);
		}else{
			holder.layoutDuty.setVisibility(View.VISIBLE);
			holder.dctDuty.setText(doctor.getRankName());
		}

		// A regFee of exactly 0.0 falls back to the total fee. regFee 0.0 with a total of 12.5
		// shows formatCash(12.5) followed by the unit.
		double fee = doctor.getRegFee() == 0.0 ?
				doctor.getTotalRegFee() : doctor.getRegFee();
		holder.dctPay.setText(CommonUtils.formatCash(fee) + getContext().getString(R.string.moneyUnit));
		return convertView;
	}

	class ViewHolder{
		ImageView dctImage;
		TextView dctName;
		TextView dctDuty;
		View layoutDuty;
		TextView dctPay;
	}
}
