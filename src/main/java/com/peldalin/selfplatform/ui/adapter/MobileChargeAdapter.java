/*
 * Shows one grid cell for each amount string, with the money-unit resource appended. A tap on a
 * cell becomes a local broadcast that carries that amount. The adapter keeps no selection state,
 * so the receiver registered for the action decides what happens.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;

import java.util.List;

/**
 * 充值金额表格（R.array.payType 中的金额）。点一格就发本地广播 "mobile_charge"，Value 为该金额，
 * 充值界面收到后填入金额框
 */
public class MobileChargeAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> list;
    private LayoutInflater inflater;

    public MobileChargeAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mobile_charge, parent, false);
        }
        // Kept final so the listener sends the amount for this position, for example "50", without
        // the unit suffix shown on screen.
        final String value = list.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.mobile_charge_value);
        text.setText(value + mContext.getString(R.string.moneyUnit));
        // The listener is replaced on each bind, so a recycled cell always broadcasts the amount
        // it currently shows, not one from an earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("mobile_charge");
                intent.putExtra("Value", value);
                // The local broadcast stays inside this app's process, and only receivers
                // registered with this LocalBroadcastManager for "mobile_charge" get it.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
        return convertView;
    }
}
