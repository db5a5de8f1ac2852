/*
 * Binds payment-order query results to list rows and turns the server's code strings for business
 * type, pay type and order status into Chinese labels. Each row caches a ViewHolder in its tag, so
 * a recycled row skips findViewById. getView reads the order at the position and sets all six
 * fields each time, so no text from a previous row is left behind.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.OrderQueryResults.OrderQueryResult;

import java.util.List;

/**
 * 缴费记录：每行一笔支付订单（1016），业务类型、金额、订单号、支付方式、状态、下单时间
 */
public class OrderpayAdapter extends BaseAdapter {
    private List<OrderQueryResult> list;
    private LayoutInflater inflater;

    public OrderpayAdapter(List<OrderQueryResult> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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
        ViewHolder holder;
        // Only a newly inflated row gets a new holder. A recycled row reuses the one stored with
        // setTag, so a row's tag must always be a ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_pay, parent, false);
            holder = new ViewHolder();
            holder.business = (TextView) convertView.findViewById(R.id.order_pay_business);
            holder.amount = (TextView) convertView.findViewById(R.id.order_pay_amount);
            holder.orderNo = (TextView) convertView.findViewById(R.id.order_pay_no);
            holder.payType = (TextView) convertView.findViewById(R.id.order_pay_type);
            holder.status = (TextView) convertView.findViewById(R.id.order_pay_status);
            holder.time = (TextView) convertView.findViewById(R.id.order_pay_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The order is looked up fresh for each bind, because a recycled holder may still hold
        // text from another position.
        OrderQueryResult order = list.get(position);
        holder.business.setText(getBusinessName(order.getBusinessType()));
        // The amount goes through CommonUtils.formatCash before the yuan suffix is added.
        holder.amount.setText(CommonUtils.formatCash(order.getAmount()) + "元");
        holder.orderNo.setText("订单号：" + CommonUtils.getData(order.getOrderNo()));
        holder.payType.setText(getPayTypeName(order.getPayType()));
        holder.status.setText(getStatusName(order.getOrderStatus()));
        holder.time.setText(CommonUtils.getData(order.getOrderTime()));
        return convertView;
    }

    /** 业务类型：1 挂号，2 预约挂号，3 预交金充值，4 处方缴费 */
    private static String getBusinessName(String type) {
        if ("1".equals(type)) {
            return "挂号";
        } else if ("2".equals(type)) {
            return "预约挂号";
        } else if ("3".equals(type)) {
            return "预交金充值";
        } else if ("4".equals(type)) {
            return "处方缴费";
        }
        // Any code other than "1" to "4", null included, gives "其他". Calling equals on the literal
        // never throws on null.
        return "其他";
    }

    /** 支付方式：7 支付宝，6 微信，9 银联，10 中国银行，12 工商银行，13 交通银行，14 建设银行 */
    private static String getPayTypeName(String payType) {
        if ("7".equals(payType)) {
            return "支付宝";
        } else if ("6".equals(payType)) {
            return "微信";
        } else if ("9".equals(payType)) {
            return "银联";
        } else if ("10".equals(payType)) {
            return "中国银行";
        } else if ("12".equals(payType)) {
            return "工商银行";
        } else if ("13".equals(payType)) {
            return "交通银行";
        } else if ("14".equals(payType)) {
            return "建设银行";
        }
        // Null or unmapped pay codes, such as "8" or "11", give an empty label, so the row shows a
        // blank pay type.
        return "";
    }

    /** 订单状态：0 未支付，1 已支付 */
    private static String getStatusName(String status) {
        if ("0".equals(status)) {
            return "未支付";
        } else if ("1".equals(status)) {
            return "已支付";
        }
        // A status other than "0" or "1" has no fixed label and is shown through
        // CommonUtils.getData.
        return CommonUtils.getData(status);
    }

    /**
     * Holds the six text views of one row, found once when the row is inflated.
     */
    class ViewHolder {
        TextView business;
        TextView amount;
        TextView orderNo;
        TextView payType;
        TextView status;
        TextView time;
    }
}
