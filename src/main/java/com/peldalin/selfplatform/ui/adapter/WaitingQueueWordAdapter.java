/*
 * Renders each G1216 queue entry as one HTML sentence with bold parts: department, registration
 * source, visit number, people still ahead and, when present, the execution location.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.module.net.response.G1216;
import com.peldalin.selfplatform.module.net.response.GBodyDatable;

import java.util.List;

public class WaitingQueueWordAdapter extends ArrayAdapter<GBodyDatable> {

	public WaitingQueueWordAdapter(Context context, List<GBodyDatable> objects) {
		// Resource id 0 is never used because getView inflates its own layout.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_waiting_queue_word, parent, false);
		}
		// The row layout must contain a TextView with id android.R.id.text1; no holder is kept, so
		// it is looked up on every call.
		TextView waitingMsg = (TextView) view
				.findViewById(android.R.id.text1);
		G1216 queue = (G1216) getItem(position);
		String waitNo;
		// People ahead is waitNum when it is non-empty, otherwise frontCount; for example, waitNum
		// "" and frontCount "3" shows 3.
		if (TextUtil.isEmpty(queue.getWaitNum())) {
			waitNo = queue.getFrontCount();
		}else {
			waitNo = queue.getWaitNum();
		}
		// An empty execution location adds nothing; otherwise it is appended after a full-width
		// comma.
		waitingMsg.setText(Html.fromHtml(
				"您在 <b>"
				+ queue.getDeptName() + "</b>" +
				"<b> " + queue.getRegSourceName() + "</b>" +
				" 处的就诊序号为<b>" + queue.getWaitNo() + "</b>，" +
				"前面有<b>" + waitNo + "</b>人未就诊" +
				"<b>" + (TextUtils.isEmpty(queue.getExecLocation()) ? "" : "，" + queue.getExecLocation()) + "</b>"));
		return view;
	}
}
