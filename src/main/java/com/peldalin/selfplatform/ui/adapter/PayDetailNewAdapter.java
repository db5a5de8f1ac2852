/*
 * Shows the fee-detail lines of one payment as ListView rows, one item_pay_detail_new row per
 * line, with the views cached in a ViewHolder stored in the row tag. Each row shows the item name,
 * unit, price, quantity, total and location of its line. A null entry in the list collapses its
 * row instead of filling it.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.module.net.response.G1911;

import java.util.List;

public class PayDetailNewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<G1911> list;
    private Context mContext;
    private List<String> mHospitalParam;

    public PayDetailNewAdapter(List<G1911> list, Context context) {

        this.list = list;
        mContext = context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reads the same ConsumeRecordSummaryField setting used by the payment list adapters,
        // parsed into field names for isShow checks.
        String report = GlobalSettings.INSTANCE.getHospitalParams().get("ConsumeRecordSummaryField");
        mHospitalParam = HospitalParams.getFields(report);

    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the other methods are never asked for a position.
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

        // The entry may be null, and the check below handles that case.
        G1911 item = list.get(position);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pay_detail_new, null);

            holder = new ViewHolder();
            holder.pay_detail_name = (TextView) convertView
                    .findViewById(R.id.pay_detail_name);
            holder.pay_detail_number = (TextView) convertView
                    .findViewById(R.id.pay_detail_number);

            holder.pay_detail_unit = (TextView) convertView
                    .findViewById(R.id.pay_detail_unit);
            holder.pay_detail_total = (TextView) convertView
                    .findViewById(R.id.pay_detail_total);

            holder.pay_detail_address = (TextView) convertView
                    .findViewById(R.id.pay_detail_address);
            holder.pay_detail_price = (TextView) convertView
                    .findViewById(R.id.pay_detail_price);
			holder.payDetailItem=convertView.findViewById(R.id.payDetailItem);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item == null) {
			holder.payDetailItem.setVisibility(View.GONE);
            return convertView;
        }
        // A row collapsed for a null item may be recycled here for a real one.
        holder.payDetailItem.setVisibility(View.VISIBLE);

        holder.pay_detail_name.setText(item.getItemName());


        // A null unit is written as an empty string so that a recycled row does not keep the unit
        // of its previous line.
        if(item.getItemUnit() == null){
            holder.pay_detail_unit.setText("");
        }else{
            holder.pay_detail_unit.setText(item.getItemUnit());
        }

        if (HospitalParams.isShow("ItemPrice", mHospitalParam)) {

        }
        // The price goes through Double.valueOf and is then formatted with CommonUtils.formatCash.
        holder.pay_detail_price.setText(CommonUtils.formatCash(Double.valueOf(item.getItemPrice()).doubleValue()));

        // The cast to int truncates toward zero, so a quantity of 2.7 is shown as "2" and 2.0 as
        // "2".
        holder.pay_detail_number.setText(((int) Double.valueOf(item.getItemQuantity()).doubleValue()) + "");
        if (HospitalParams.isShow("ItemQuantity", mHospitalParam)) {

        }
        // The total comes from getTotalFee and is passed straight to formatCash with no
        // conversion.
        holder.pay_detail_total.setText(CommonUtils.formatCash(item.getTotalFee()));
        if (HospitalParams.isShow("TotalFee", mHospitalParam)) {

        }


        holder.pay_detail_address.setText(item.getItemLocation());
        if (HospitalParams.isShow("ItemLocation", mHospitalParam)) {

        }


        return convertView;
    }

    /**
     * Cached in the row tag. payDetailItem is the view whose visibility collapses or restores the
     * whole row.
     */
    class ViewHolder {
        TextView pay_detail_name;
        TextView pay_detail_price;
        TextView pay_detail_number;
        TextView pay_detail_unit;
        TextView pay_detail_address;
        TextView pay_detail_total;
		View payDetailItem;
    }

}
