/*
 * Lists bound hospital cards for switching the current family member, with one radio button per
 * row. Card records come through ArrayAdapter and the matching members through setMemberList, and
 * both are read by the same position. The two lists must therefore stay parallel, and the member
 * list must be set before rows are shown. Tapping a radio button makes that member current, saves
 * it and closes the hosting activity with RESULT_OK; an enabled card button opens card operations
 * for that member.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.ui.HosCardOperationActivity;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 切换成员列表的Adapter
 */
public class FamilyExchangeAdapter extends ArrayAdapter<ExT_Phr_CardBindRec> {

    List<T_Phr_BaseInfo> mMemberList;
    /**
     * Captured when the adapter is created and used only to pre-check the current member's row
     * until a radio button becomes checked.
     */
    T_Phr_BaseInfo mCurMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
    /**
     * Null until a radio button becomes checked; once set, it alone decides which row is checked.
     */
    Integer mCheckedPos;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param objects 成员列表
     */
    public FamilyExchangeAdapter(Context context, List<ExT_Phr_CardBindRec> objects) {
        super(context, 0, objects);
    }

    /**
     * 设置会员列表
     *
     * @param members 会员列表
     */
    public void setMemberList(List<T_Phr_BaseInfo> members) {
        mMemberList = members;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int layout = R.layout.item_family_exchange;
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }

        ViewHolder holder = new ViewHolder();

        holder.tvName = (TextView) convertView.findViewById(R.id.item_family_exchange_name);
        holder.tvCardNo = (Button) convertView.findViewById(R.id.item_family_exchange_card);
        holder.rbSelect = (RadioButton) convertView.findViewById(android.R.id.button1);

        ExT_Phr_CardBindRec cardInfo = getItem(position);
        holder.tvName.setText(cardInfo.getBindMan());

        // Only a card status of 100 shows the plain card number on a clickable button; any other
        // status shows the formatted number with the button disabled.
        if (cardInfo.getCardStatus() == 100) {
            holder.tvCardNo.setText(cardInfo.getCardNo());
            holder.tvCardNo.setEnabled(true);
            holder.tvCardNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // The hosting context must be a BaseActivity, because the next screen is
                    // opened through its openActivity.
                    b.putSerializable("key_card_binder", mMemberList.get(position));
                    ((BaseActivity) getContext()).openActivity(HosCardOperationActivity.class, b);
                }
            });
        } else {
            holder.tvCardNo.setText(cardInfo.getCardNoFormat());
            holder.tvCardNo.setEnabled(false);
        }

        /** 处理按钮选择人员 */
        /** 设置Button的点击事件 */
        holder.rbSelect.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Subscribers receive the member on EventBus before it is saved and made the
                // global current account; then the activity closes.
                T_Phr_BaseInfo curMember = mMemberList.get(position);
                Toast.makeText(getContext(), "已切换成员：" + curMember.getName(), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(curMember); // 发布EventBus事件
                DBController.INSTANCE.saveFamilyAccount(curMember);
                GlobalSettings.INSTANCE.setCurrentFamilyAccount(curMember);
                ((BaseActivity) getContext()).setResult(BaseActivity.RESULT_OK);
                ((BaseActivity) getContext()).finish();
                ((BaseActivity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // This listener is attached before the initial setChecked below, so a change made there
        // also records the position and refreshes the list; the refresh re-binds every row, so
        // only the recorded position stays checked.
        holder.rbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckedPos = position;
                    notifyDataSetChanged();
                }
            }
        });

        if (mCheckedPos != null) {
            holder.rbSelect.setChecked(mCheckedPos == position);
        } else if (mCurMember != null) {
            // Members are matched by EhrID, ignoring case; if there is neither a checked position
            // nor a current member, the button keeps whatever state the recycled view had.
            boolean isChecked = mCurMember.getEhrID().equalsIgnoreCase(mMemberList.get(position).getEhrID());
            holder.rbSelect.setChecked(isChecked);
        }
        return convertView;
    }


    static class ViewHolder {
        TextView tvName;
        Button tvCardNo;
        RadioButton rbSelect;
    }
}
