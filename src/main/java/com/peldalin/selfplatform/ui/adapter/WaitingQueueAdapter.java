/*
 * Shows a mixed list of queue entries in two row layouts. G1613 entries use the drug-queue layout,
 * and every other entry is cast to G1216 and uses the check-queue layout. getItemViewType picks
 * the layout, getViewTypeCount tells the ListView there are two, and getView fills the matching
 * holder. Because the ListView only hands a recycled view to a row of the same type, the holder in
 * that view's tag matches the branch that fills it.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.response.G1216;
import com.peldalin.selfplatform.module.net.response.G1613;
import com.peldalin.selfplatform.module.net.response.GBodyDatable;

import java.util.List;

public class WaitingQueueAdapter extends BaseAdapter {

	private Context mContex;
	/**
	 * Entries are expected to be G1613 or G1216; getCount reads the list directly, so it must not
	 * be null.
	 */
	List<GBodyDatable> mCompatiableList;

	public WaitingQueueAdapter(Context context, List<GBodyDatable> list) {
		mContex = context;
		mCompatiableList = list;
	}

	@Override
	public int getCount() {
		return mCompatiableList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCompatiableList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 and 1); the ListView keeps a separate
		// recycle pool for each type.
		return 2;
	}
	class DrugHolder {
		TextView waitingNo;
		TextView curNo;
		TextView execLocation;
		TextView departName;
		TextView date;
	}
	class CheckHolder {
		TextView waitingNo;
		TextView curNo;
		TextView departName;
		TextView doctName;
		TextView date;
	}
	@Override
	public int getItemViewType(int position) {
		// For example, a G1613 entry gives 0 (drug row), and a G1216 or any other GBodyDatable
		// gives 1 (check row).
		return mCompatiableList.get(position) instanceof G1613 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			// 药房排队 G1613
			DrugHolder holder ;
			if (convertView == null) {
				holder = new DrugHolder();
				convertView = LayoutInflater.from(mContex).inflate(
						R.layout.item_queue_drug, parent, false);
				holder.waitingNo = (TextView) convertView
						.findViewById(R.id.queue_drug_waiting_no);
				holder.curNo = (TextView) convertView
						.findViewById(R.id.queue_drug_number);
				holder.execLocation = (TextView) convertView
						.findViewById(R.id.queue_drug_exec_loaction);
				holder.departName = (TextView) convertView
						.findViewById(R.id.queue_drug_depart_name);
				holder.date = (TextView) convertView
						.findViewById(R.id.queue_drug_date);
				convertView.setTag(holder);
			}else {
				holder = (DrugHolder) convertView.getTag();
			}
			// Any exception while filling the fields, such as a failed cast, is caught and the row
			// is returned with whatever text it already had.
			try {
				G1613 drugQueue = (G1613) getItem(position);
				holder.waitingNo.setText(drugQueue.getWaitNo());
				holder.curNo.setText(drugQueue.getCurrentNo());
				holder.departName.setText(drugQueue.getDeptName());
				holder.execLocation.setText(drugQueue.getExecLocation());
				holder.date.setText(drugQueue.getDate());
				
			}catch (Exception e) {
			}
		} else {
			// 检查排队 G1216
			CheckHolder holder ;
			if (convertView == null) {
				holder = new CheckHolder();
				convertView = LayoutInflater.from(mContex).inflate(
						R.layout.item_queue_check, parent, false);
				
				holder.waitingNo = (TextView) convertView
						.findViewById(R.id.queue_check_waiting_no);
				holder.curNo = (TextView) convertView
						.findViewById(R.id.queue_check_number);
				holder.departName = (TextView) convertView
						.findViewById(R.id.queue_check_depart_name);
				holder.doctName = (TextView) convertView
						.findViewById(R.id.queue_check_doctor);
				holder.date = (TextView) convertView
						.findViewById(R.id.queue_check_date);
				
				convertView.setTag(holder);
			}else {
				holder = (CheckHolder) convertView.getTag();
			}
			try {
				G1216 checkQueue = (G1216) getItem(position);
				holder.waitingNo.setText(checkQueue.getWaitNo());
				holder.curNo.setText(checkQueue.getCurrentNo());
				holder.departName.setText(checkQueue.getDeptName());
				// The check row's doctor view shows the registration source name.
				holder.doctName.setText(checkQueue.getRegSourceName());
				holder.date.setText(checkQueue.getDate());
			}catch (Exception e) {

			}
		}
		return convertView;
	}

}
