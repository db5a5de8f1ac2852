/*
 * Binds a list of G1510 appointment records into rows of item_reserved_record, showing order
 * number, state, department, doctor, time, fee, source, pay mode and an optional order identity.
 * Each row's cancel button carries its own record as a tag. A click opens a confirm dialog, and
 * confirming runs reserve. Its background step fetches patient info with request 1011 for the card
 * given to setCardInfo, then sends cancellation request 1512. On success the record is removed
 * from the shared list, and every outcome sends a local "RegisterInfo" broadcast and a toast.
 * setCardInfo must be called before a cancel is confirmed, because both requests read mCardInfo.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.BankUtil;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1011;
import com.peldalin.selfplatform.module.net.request.T1512;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1510;
import com.peldalin.selfplatform.module.net.response.G1512;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 预约记录进行显示
 */
public class AppointmentAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference, not copied, so clear() and a successful cancel both
	 * change that same list.
	 */
	private List<G1510> regtList;// 预约记录集合
	private BaseActivity mActivity;// 当前上下文
	private holderBtnListener listener;// 按钮监听
	private LayoutInflater inflater;// 布局填充用
	/**
	 * Reassigned on every getView call to the record being bound and read only there; the cancel
	 * path takes its record from the button tag instead.
	 */
	private G1510 regt;// 预约记录
	/**
	 * Card used by both requests in reserve; it stays null until setCardInfo is called.
	 */
	private ExT_Phr_CardBindRec mCardInfo;

	/**
	 * Currency unit loaded once from resources and appended after each formatted fee.
	 */
	private String mMoneyUnit;
	/**
	 * Read from HospitalParams once, in the constructor; when false, every row hides its cancel
	 * button.
	 */
	private boolean mCanCancel = true;

	public AppointmentAdapter(List<G1510> appointments, BaseActivity activity) {
		this.regtList = appointments;
		this.mActivity = activity;
		this.listener = new holderBtnListener();
		this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMoneyUnit = mActivity.getString(R.string.moneyUnit);
		mCanCancel = HospitalParams.canCancelAppointment();
	}

	public void clear() {
		this.regtList.clear();
	}

	public void setCardInfo(ExT_Phr_CardBindRec info) {
		this.mCardInfo = info;
	}

	/**
	 * @see Adapter#getCount()
	 */
	public int getCount() {
		// A null list counts as zero rows.
		return regtList == null ? 0 : regtList.size();
	}

	/**
	 * @see Adapter#getItem(int)
	 */
	public Object getItem(int postion) {
		return regtList.get(postion);
	}

	/**
	 * @see Adapter#getItemId(int)
	 */
	public long getItemId(int postion) {
		// The row id is simply the position.
		return postion;
	}
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		TextView reserved_rec_number_value;
		TextView reserved_rec_depart;
		TextView reserved_rec_doctor_name;
		TextView reserved_rec_time;
		TextView reserved_rec_reserved_status;//显示预约状态
		TextView reserved_rec_pay_type;
		View reserved_rec_regsource_layout;
		TextView	reserved_rec_pay_status;
		View payStatus_identity;
		View	reserved_rec_doctor_rank_layout;
		TextView	reserved_rec_source_name;
		Button 		reserved_rec_cancel;
		TextView 	doctorRank;
		TextView reserved_order_identity;
		View reserved_ll_order_identity;
	}
	/**
	 * @see Adapter#getView(int, View, ViewGroup)
	 */
	public View getView(int position, View convetView, ViewGroup parent) {
		ViewHolder holder;
		regt = regtList.get(position);
		if (convetView == null) {
			convetView = inflater.inflate(R.layout.item_reserved_record, parent, false);
			holder = new ViewHolder();
			holder.reserved_rec_number_value = (TextView) convetView
					.findViewById(R.id.reserved_rec_number_value);
			holder.reserved_rec_depart = (TextView) convetView.findViewById(R.id.reserved_rec_depart);
			holder.reserved_rec_doctor_name = (TextView) convetView.findViewById(R.id.reserved_rec_doctor_name);
			holder.reserved_rec_time = (TextView) convetView.findViewById(R.id.reserved_rec_time);
			holder.reserved_rec_pay_type = (TextView) convetView.findViewById(R.id.reserved_rec_pay_type);
			holder.reserved_rec_regsource_layout = convetView.findViewById(R.id.reserved_rec_regsource_layout);
			holder.reserved_rec_pay_status = (TextView) convetView.findViewById(R.id.reserved_rec_pay_status);
			holder.payStatus_identity = convetView.findViewById(R.id.payStatus_identity);
			holder.reserved_rec_doctor_rank_layout = convetView
					.findViewById(R.id.reserved_rec_doctor_rank_layout);
			holder.reserved_rec_source_name = (TextView) convetView
					.findViewById(R.id.reserved_rec_status);
			holder.reserved_rec_cancel = (Button) convetView.findViewById(R.id.reserved_rec_cancel);
			holder.doctorRank = (TextView)convetView.findViewById(R.id.doctorRank);
			holder.reserved_rec_reserved_status = (TextView)convetView.findViewById(R.id.reserved_rec_reserved_status);
			holder.reserved_ll_order_identity = convetView.findViewById(R.id.reserved_tr_record_order_identity);
			holder.reserved_order_identity = (TextView)convetView.findViewById(R.id.reserved_record_order_identity);


			// The holder is stored as the tag so the else branch can recover it when the row is
			// reused.
			convetView.setTag(holder);
		} else {
			holder = (ViewHolder) convetView.getTag();
		}
		// A null entry returns the row without binding any of its fields.
		if (regt == null) {
			return convetView;
		}
		holder.reserved_rec_number_value.setText(regt.getOrderNo());
		CharSequence[] orderStatus = mActivity.getResources().getTextArray(R.array.orderStatus);
		// The order state is 1-based into R.array.orderStatus: state 1 shows orderStatus[0], state
		// 2 shows orderStatus[1]. State 0 clears the status text.
		if (regt.getOrderState() != 0) {
			holder.reserved_rec_reserved_status.setText("（" + orderStatus[regt.getOrderState() - 1] + "）");
		} else {
			holder.reserved_rec_reserved_status.setText("");
		}
		holder.reserved_rec_depart.setText(regt.getDeptName());
		holder.reserved_rec_doctor_name.setText(regt.getDoctName());

		if (regt.getRankName() == null){//如果职称为空则不显示
			holder.reserved_rec_doctor_rank_layout.setVisibility(View.GONE);
		}else{//职称不为空，显示布局，设置职称
			holder.reserved_rec_doctor_rank_layout.setVisibility(View.VISIBLE);
			holder.doctorRank.setText(regt.getRankName());
		}
		// The time region is 1-based like the order state, and region 0 adds no label. Start
		// "08:00", end "09:00" and region 1 give date + " 08:00-09:00 " + timeRegion[0]. A start
		// with no end gives " 08:00" with no trailing space. An end without a start is ignored.
		CharSequence[] timeRegion = mActivity.getResources().getTextArray(R.array.timeRegion);
		String timerange = "";
		if(regt.getStartTime() != null){
			timerange = " " + regt.getStartTime();
			if(regt.getEndTime() != null){
				timerange = timerange + "-" + regt.getEndTime() + " ";
			}
		}
		if (regt.getTimeRegion() != 0) {
			holder.reserved_rec_time.setText(regt.getOrderDate() + timerange +
                    timeRegion[regt.getTimeRegion() - 1]);
		} else {
			holder.reserved_rec_time.setText(regt.getOrderDate() + timerange);
		}
		// The fee is formatted by formatCash, the unit is appended, and the whole string then goes
		// through cashText.
		holder.reserved_rec_pay_type.setText(CommonUtils.cashText(
                CommonUtils.formatCash(regt.getTotalRegFee()) + mMoneyUnit));
		if(TextUtil.isEmpty(regt.getRegSourceName())){//如果不为空，则显示，如果为空，则不显示
			holder.reserved_rec_regsource_layout.setVisibility(View.GONE);
		}else{
			holder.reserved_rec_regsource_layout.setVisibility(View.VISIBLE);
			holder.reserved_rec_source_name.setText(regt.getRegSourceName());
		}

		// The pay-mode row shows only for a non-empty pay mode, and its code is turned into text
		// by BankUtil.getPayMode.
		if(!TextUtils.isEmpty(regt.getPayMode())){
		    holder.payStatus_identity.setVisibility(View.VISIBLE);
		    holder.reserved_rec_pay_status.setText(BankUtil.getPayMode(regt.getPayMode()));
        }else{
            holder.payStatus_identity.setVisibility(View.GONE);
        }

		// mCanCancel is fixed for the adapter's lifetime, so a hidden button never has to be made
		// visible again on a recycled row.
		if (mCanCancel) {
			holder.reserved_rec_cancel.setEnabled(regt.getOrderState() == 1);//如果订单状态是1可取消，否则不可取消
			// 按钮记住本行的预约记录，供点击时取用
			holder.reserved_rec_cancel.setTag(regt);
			// One shared listener serves every row; it tells rows apart by the tag set just above.
			holder.reserved_rec_cancel.setOnClickListener(listener);
		} else {
			holder.reserved_rec_cancel.setVisibility(View.GONE);
		}
		// The identity row shows only when the hospital setting equals 1 and the record has an
		// identity. Every other case hides it, which also resets a recycled row.
		if(HospitalParams.isShowOrderIdentity() == 1){
			if(regt.getOrderIdentity() != null){
				holder.reserved_ll_order_identity.setVisibility(View.VISIBLE);
				holder.reserved_order_identity.setText(regt.getOrderIdentity());
			}else{
				holder.reserved_ll_order_identity.setVisibility(View.GONE);
			}
		}else{
			holder.reserved_ll_order_identity.setVisibility(View.GONE);
		}

		return convetView;
	}

	/**
	 * 预约取消按钮监听器
	 */
	class holderBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.reserved_rec_cancel) {
				// 取消挂号确认
				showCancelRegistDialog((G1510) v.getTag());
			}

		}
	}

	/**
	 * 确定取消预约对话框
	 */
	private void showCancelRegistDialog(final G1510 g1510) {
		final BaseDialog baseDlg = new BaseDialog(mActivity);
		baseDlg.showHeader(true);
		baseDlg.showFooter(true);
		baseDlg.setTitle("取消预约");
		baseDlg.setContent("真的要取消预约？");
		baseDlg.setCanceledOnTouchOutside(false);
		baseDlg.setLeftButton(mActivity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		baseDlg.setRightButton(mActivity.getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reserve(g1510);
				dialog.dismiss();
			}
		});
		baseDlg.show();
	}


	/**
	 * Overwritten by every cancel in its background step and read right after, in the same step.
	 */
	private G1011 patientInfo;
	/**
	 * A single intent with action "RegisterInfo" is reused for every broadcast in reserve.
	 */
	private Intent intent = new Intent("RegisterInfo");


	/**
	 * Builds a 1011 request for the card number with card type "1" and sends it with
	 * WebUtil.httpExecute. Gson then parses the whole JSON reply into G1011. It is called from
	 * reserve's background step, and any exception it throws propagates out of callAsync.
	 */
	private G1011 getpatientInfo(ExT_Phr_CardBindRec cardInfo)throws Exception {
		T1011 t1011 = new T1011();
		t1011.setCardNo(cardInfo.getCardNo());
		t1011.setHospCode(WebUtil.HOSP_CODE);
		t1011.setCardType(String.valueOf(1));
		t1011.setTerminalNo(WebUtil.TERMINAL_NO());
		t1011.setNote("123");
		Request<T1011> request = new Request<T1011>();
		request.setHeader(new THeader());
		request.getHeader().setAppCode("2");
		request.getHeader().setFunCode(1011);
		request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		request.setBody(t1011);

		JSONObject result = WebUtil.httpExecute(request, false);
		Gson gson = new Gson();
		return gson.fromJson(result.toString(),G1011.class);
	}
	/**
	 * 取消预约
	 */
	public void reserve(final G1510 g1510) {
		AsyncTasks.doAsyncTask(mActivity,mActivity.getText(R.string.dialog_loading_appointment_cancel),
                new AsyncCallback<G1512>() {
			@Override
			public G1512 callAsync() throws Exception {
				// The patient lookup must come first, because the cancellation body needs the
				// patient id from its reply.
				patientInfo = getpatientInfo(mCardInfo);
				Request<T1512> request = new Request<T1512>();
				request.setHeader(new THeader());
				request.getHeader().setFunCode(1512);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader().setReqTime(
						CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date())
				);
				
				request.setBody(new T1512());
				request.getBody().setCardType(String.valueOf(mCardInfo.getCardType()));
				request.getBody().setOrderIdentity(g1510.getOrderIdentity());
				request.getBody().setIDCardNo(GlobalSettings.INSTANCE.getCurrentFamilyAccount().getIDCard());
				request.getBody().setCardNo(mCardInfo.getCardNo());
				request.getBody().setCorpCode("1001");
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				// The terminal number depends on the pay mode. "6" uses hospital param
				// TerminalNoW, "7" uses TerminalNoA, and anything else, null included, uses the
				// global terminal number. Calling equals on the literal keeps a null pay mode from
				// throwing.
				String terminalNo;
				if ("6".equals(g1510.getPayMode())){
					terminalNo = HospitalParams.getValue(GlobalSettings.INSTANCE.getHospitalParams(), "TerminalNoW");
				}else if("7".equals(g1510.getPayMode())){
					terminalNo = HospitalParams.getValue(GlobalSettings.INSTANCE.getHospitalParams(), "TerminalNoA");
				}else{
					terminalNo = GlobalSettings.INSTANCE.getTerminalNO();
				}
				request.getBody().setTerminalNo(terminalNo);
				request.getBody().setPatientID(patientInfo.getPatientID());//病人ID  getpatientInfo方法返回

				request.getBody().setRegSourceID(g1510.getRegSourceID());//号源ID
				request.getBody().setOrderNo(g1510.getOrderNo());//预约单号
				request.getBody().setPayMode(g1510.getPayMode());//付款方式
				request.getBody().setTranSerNo(g1510.getTranSerNo());//交易流水
				JSONObject bodyData = WebUtil.httpExecute(request, false);
				// JsonUtil converts the reply to G1512, and a null result takes the error branch
				// in onPostCall.
				return JsonUtil.toObject(bodyData, G1512.class);

			}

			@Override
			public void onPostCall(G1512 result) {
				//退号成功后
				if (result != null){
					// The removal matches by equals against the record captured when the dialog
					// was opened.
					regtList.remove(g1510);
					LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
					if ("0".equals(g1510.getPayMode())){

					}
					Toast.makeText(mActivity,mActivity.getText(R.string.msg_success_appointment_cancel),
							Toast.LENGTH_SHORT).show();
				}else {
					// A null result still sends the broadcast, so listeners are notified on
					// failure too.
					LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
					Toast.makeText(mActivity,mActivity.getText(R.string.msg_error_appointment_cancel),Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onCallFailed(Exception exception) {
				// A failure with a message shows the generic cancel-failed text; one with a null
				// message shows the service-disconnected text.
				Logger.e("reserve" , ""+exception.getLocalizedMessage());
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
				if(exception.getLocalizedMessage()!= null) {
					Toast.makeText(mActivity, "取消预约失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mActivity,mActivity.getText(R.string.msg_service_disconnected),Toast.LENGTH_SHORT).show();
				}
			}
		}, false);
	}

}
