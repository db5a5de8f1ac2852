/*
 * Binds the patient's registration records to rows showing the registration ID, source,
 * department, doctor, doctor rank, date with time period, and fee. The source and rank sections
 * show only when their text is non-empty, and the period label comes from the R.array.timeRegion
 * resource. View lookups are cached in a ViewHolder tag so recycled rows skip findViewById.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.module.net.response.G1310;

import java.util.List;

public class RegisterAdapter extends BaseAdapter {
	private List<G1310> mList = null;
	private Context mContext = null;
	/**
	 * Currency unit string, resolved once in the constructor and appended to every fee.
	 */
	private String mMoneyUnit = null;

	public RegisterAdapter(Context context,List<G1310> list){
		mContext = context;
		mList = list;
		mMoneyUnit = mContext.getString(R.string.moneyUnit);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final G1310 data = mList.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			// Inflating with the parent and false applies the parent's layout params without
			// adding the view to it; the list does that itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_register, parent, false);
			holder = new ViewHolder();
			holder.register_rec_number_value = (TextView)convertView.findViewById(R.id.register_rec_number_value);
			holder.register_rec_depart = (TextView)convertView.findViewById(R.id.register_rec_depart);
			holder.register_rec_doctor_name = (TextView)convertView.findViewById(R.id.register_rec_doctor_name);
			holder.register_rec_time = (TextView)convertView.findViewById(R.id.register_rec_time);
			holder.register_rec_pay_type = (TextView)convertView.findViewById(R.id.register_rec_pay_type);
			holder.register_rec_source_layout = convertView.findViewById(R.id.register_rec_source_layout);
			holder.register_rec_source_name = (TextView)convertView.findViewById(R.id.register_rec_source_name);
			holder.register_rec_cancel = (Button)convertView.findViewById(R.id.register_rec_cancel);
			holder.doctorRank = (TextView)convertView.findViewById(R.id.doctorRank);
			holder.doctor_rank_layout = convertView.findViewById(R.id.doctor_rank_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.register_rec_number_value.setText(data.getRegID());
		String source = data.getRegSourceName();
		// Both branches set visibility, so a recycled row never keeps a section shown or hidden
		// for an earlier record.
		if(TextUtil.isEmpty(source)){
			holder.register_rec_source_layout.setVisibility(View.GONE);
		}else{
			holder.register_rec_source_layout.setVisibility(View.VISIBLE);
			holder.register_rec_source_name.setText(data.getRegSourceName());
		}
		holder.register_rec_depart.setText(data.getDeptName());
		holder.register_rec_doctor_name.setText(data.getDoctName());
		if(data.getTimeRegion()!=null){
			// 时段编号从1开始，对应数组下标需减1
			CharSequence[] timeRegion = mContext.getResources().getTextArray(R.array.timeRegion);
			// Example: a TimeRegion of "2" picks index 1 of the array, and that label is appended
			// straight after the date with no separator.
			holder.register_rec_time.setText(data.getRegDate()+timeRegion[Integer.valueOf(data.getTimeRegion())-1]);
		}else{
			holder.register_rec_time.setText(data.getRegDate());
		}
			
		if (TextUtils.isEmpty(data.getRankName())){
			holder.doctor_rank_layout.setVisibility(View.GONE);
		}else{
			holder.doctor_rank_layout.setVisibility(View.VISIBLE);
			holder.doctorRank.setText(data.getRankName());
		}

		// The fee is formatted by CommonUtils.formatCash, the unit is appended, and the combined
		// text goes through CommonUtils.cashText before it is displayed.
		String money = CommonUtils.formatCash(data.getTotalRegFee());
		holder.register_rec_pay_type.setText(CommonUtils.cashText(money + mMoneyUnit));
		
		return convertView;
	}
	
	class ViewHolder{
		TextView register_rec_number_value;
		TextView register_rec_depart;
		TextView register_rec_doctor_name;
		TextView register_rec_time;
		TextView register_rec_pay_type;
		View register_rec_source_layout;
		TextView register_rec_source_name;
		Button register_rec_cancel;
		TextView doctorRank;
		View doctor_rank_layout;
	}
}
