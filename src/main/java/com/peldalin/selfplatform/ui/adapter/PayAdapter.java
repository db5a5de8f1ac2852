/*
 * Binds a list of payment records to ListView rows, one inflated item_pay row per record, with a
 * per-row ViewHolder cached in the view tag. The constructor reads the hospital parameters once:
 * the ConsumeRecordSummaryField list decides which fields a row shows, and HasFeeSummary decides
 * whether the detail button appears. getView fills the title, business type, department, fee and
 * date from the record and hides the fields that are not configured. When details are enabled, the
 * button opens PayDetailActivity with the row's record attached.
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

import java.util.List;
import java.util.Map;

public class PayAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<G1910> list;
    private Context mContext;

    /**
     * Field names parsed from ConsumeRecordSummaryField; HospitalParams.isShow checks each row
     * field against this list.
     */
    private List<String> mReportParams; // 配置参数
    private boolean mHasDetails; // 是否有费用明细

    /**
     * The hospital parameters are read here only, so changes made to them later do not reach an
     * adapter that already exists.
     */
    public PayAdapter(List<G1910> list, Context context) {
        this.list = list;
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 读取配置参数
        Map<String, String> params = GlobalSettings.INSTANCE.getHospitalParams();
        mReportParams = HospitalParams.getFields(params.get("ConsumeRecordSummaryField"));

        // 判断是否有费用明细
        String hasDetail = HospitalParams.getValue(params, "HasFeeSummary");

        try {
            // Only the value 2 turns details off; for example "1" gives true and "2" gives false.
            // A null or non-numeric value makes Integer.valueOf throw, and the catch then also
            // turns details off.
            mHasDetails = Integer.valueOf(hasDetail) != 2;
        } catch (Exception e) {
            mHasDetails = false;
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never calls getItem or getView against
        // it.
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

        // Declared final so that the click listener below captures the record of this row.
        final G1910 payRecord = list.get(position);
        ViewHolder holder;
        // A new row is inflated and its views are looked up only once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pay, null);

            holder = new ViewHolder();
            holder.title_pay = (TextView) convertView
                    .findViewById(R.id.title_pay);

            holder.busiType = (TextView) convertView
                    .findViewById(R.id.busiType);

            holder.execDeptName = (TextView) convertView
                    .findViewById(R.id.execDeptName);

            holder.itemfee = (TextView) convertView.findViewById(R.id.itemfee);


            holder.feeDate = (TextView) convertView.findViewById(R.id.feeDate);
            holder.detailBtn = (ImageView) convertView.findViewById(R.id.paydtBtn);
			holder.payItem=convertView.findViewById(R.id.payItem);
			// Each field is a single view in item_pay, so that view is the layout hidden for it.
			holder.layout_busiType = holder.busiType;
			holder.layout_execDeptName = holder.execDeptName;
			holder.layout_itemfee = holder.itemfee;
			holder.layout_feeDate = holder.feeDate;
			
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null record leaves the row's text as it was, whether inflated or recycled, and only
        // the detail-button logic runs.
        if (payRecord != null) {

            if (payRecord.getItemID() != null) {
                // The title is the receipts string resource followed by the item name, and it is
                // set only when the record has an item ID.
                holder.title_pay.setText(mContext.getString(R.string.receipts) + payRecord.getItemName());
            } 

            if (HospitalParams.isShow("BusiType", mReportParams)) {
                // Business codes 1 to 5 map to fixed labels; any other code leaves the text
                // unchanged from the layout or from the recycled row.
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
			}else{
                holder.layout_busiType.setVisibility(View.GONE);
            }

            // With no department name neither branch runs, so the department view keeps its
            // current text and visibility.
            if(payRecord.getExecDeptName() != null){
                String execName = CommonUtils.getData(payRecord.getExecDeptName());
                if (HospitalParams.isShow("ExecDeptName", mReportParams)) {
                    holder.execDeptName.setText(execName);
                }else{
                    holder.layout_execDeptName.setVisibility(View.GONE);
                }
            }
			if (HospitalParams.isShow("ItemFee", mReportParams)) {
				holder.itemfee.setText(payRecord.getItemFee() + "元");
			}else{
				holder.layout_itemfee.setVisibility(View.GONE);
			}
            if(payRecord.getDate() != null){
                if (HospitalParams.isShow("Date", mReportParams)) {
                    holder.feeDate.setText(payRecord.getDate());
                }else{
                    // INVISIBLE, unlike the GONE used for the other fields, keeps the date's space
                    // in the row so the layout does not shift.
                    holder.layout_feeDate.setVisibility(View.INVISIBLE);
                }
            }

        }

        // When details are on, a new listener replaces the button's previous one on every bind, so
        // a recycled row opens the record it now shows.
        if (!mHasDetails) {
            holder.detailBtn.setVisibility(View.GONE);
        } else {
            holder.detailBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("Pay", payRecord);
                    intent.setClass(mContext, PayDetailActivity.class);
                    mContext.startActivity(intent);

                }
            });
        }

        return convertView;
    }

    /**
     * Cached in each row's tag. The layout_* fields point at the same views as the text fields, so
     * hiding a layout_* view hides that field.
     */
    class ViewHolder {
        TextView title_pay;
        TextView busiType;
        TextView execDeptName;
        TextView itemfee;
        TextView feeDate;

        ImageView detailBtn;
        View layout_busiType;
        View layout_execDeptName;
        View layout_itemfee;
        View layout_feeDate;
		View payItem;
    }

}
