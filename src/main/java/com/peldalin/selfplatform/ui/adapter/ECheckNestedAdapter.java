/*
 * Shows one department's examination items grouped by registration. Each group row shows a
 * registration number prefixed with the family member's name, and its children are the items that
 * share that RegNo. The constructor runs groupBy at once, pairing each supplied head with the
 * items carrying its RegNo, so both lists must be fully built before construction. getChildView
 * fills a recycled ViewHolder with number, name, fee, status and payment time, and shows the
 * bottom block only under a group's last item.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.response.G1615;

import java.util.ArrayList;
import java.util.List;

public class ECheckNestedAdapter extends BaseExpandableListAdapter {

    Context mContext;

    /**
     * All items of the department; this list is only read and split by RegNo, never modified.
     */
    List<G1615> mDataSet;
    /**
     * Registration heads supplied by the caller; groupBy removes heads that matched no item from
     * this same list object.
     */
    List<G1615> mGroupData;
    /**
     * Items per head, index-aligned with mGroupData once groupBy finishes.
     */
    List<List<G1615>> mChildData;

    T_Phr_BaseInfo mFamilyMember;


    /**
     * 构造器
     * @param groupData 一级父列表
     */
    public ECheckNestedAdapter(Context context, T_Phr_BaseInfo familyMember, List<G1615> dataSet, List<G1615> groupData) {
        mContext = context;
        mFamilyMember = familyMember;
        mDataSet = dataSet;
        mGroupData = groupData;
        mChildData = new ArrayList<>();

        // 分组
        groupBy();
    }

    private void groupBy() {
        // Cleared first, so rebuilding never appends to an earlier result.
        mChildData.clear();

        List<G1615> tempList = new ArrayList<>(); // 待处理列表
        List<G1615> noChildList = new ArrayList<>(); // 无数据的子列表

        tempList.addAll(mDataSet); // 填充待处理列表
        for (int grpIdx = 0; grpIdx < mGroupData.size(); grpIdx++) {
            G1615 grpData = mGroupData.get(grpIdx);
            List<G1615> childData = new ArrayList<>();

            // Example: heads [A(reg x), C(reg y)] and items [A, C, D(reg x)] give [[A, D], [C]];
            // the comparison calls equals on each item's RegNo, so item RegNo values must be
            // non-null.
            for (int datIdx = 0; datIdx < tempList.size(); datIdx++) {
                if (tempList.get(datIdx).getRegNo().equals(grpData.getRegNo())) {
                    childData.add(tempList.get(datIdx));
                }
            }

            if (!childData.isEmpty()) {
                tempList.removeAll(childData); // 把分好类的children从待处理列表中移除
                mChildData.add(childData); // 添加新子列表
            } else {
                noChildList.add(grpData);
            }
        }

        // 处理没有子列表的情况
        mGroupData.removeAll(noChildList);
    }

    @Override
    public int getGroupCount() {
        return mGroupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Valid only after groupBy, which keeps mChildData the same length as mGroupData.
        return mChildData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 加载界面声明
            int layout = R.layout.item_e_check_reciepe_header;
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);

            // Converts 8dp to pixels for this screen; for example, it gives 16px at a density of
            // 2.0.
            float offsetLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
            // Padding and background are applied only when the view is first inflated, so recycled
            // rows are not indented again on each bind.
            convertView.setPadding(convertView.getPaddingLeft() + (int) offsetLeft, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
            convertView.setBackgroundResource(R.drawable.bg_form_header_white);
        }

        TextView tvRegNo = (TextView) convertView.findViewById(android.R.id.text1);
        // 设置文本
        G1615 regInfo = (G1615) getGroup(groupPosition);
        // An empty RegNo blanks the text, which a recycled view would otherwise keep from its
        // previous group.
        if (!TextUtil.isEmpty(regInfo.getRegNo())) {
            tvRegNo.setText(String.format("%s：%s", mFamilyMember.getName(), regInfo.getRegNo()));
        } else {
            tvRegNo.setText("");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            int layout = R.layout.item_e_check_nav_detail_rev;
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.recipeNo = (TextView) convertView.findViewById(R.id.e_check_nav_recipe_no);
            holder.recipeName = (TextView) convertView.findViewById(R.id.e_check_nav_recipe_name);
            holder.totalFee = (TextView) convertView.findViewById(R.id.e_check_nav_total_fee);
            holder.status = (TextView) convertView.findViewById(R.id.e_check_nav_status);
            holder.paymentTime = (TextView) convertView.findViewById(R.id.e_check_nav_payment_time);
            holder.layoutBottom = convertView.findViewById(R.id.e_check_nav_bottom);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        G1615 recpeInfo = (G1615) getChild(groupPosition, childPosition);
        // Each field is set in both branches, so a recycled row never shows the previous item's
        // text.
        if (!TextUtil.isEmpty(recpeInfo.getRecipeNo())) {
            holder.recipeNo.setText(recpeInfo.getRecipeNo());
        } else {
            holder.recipeNo.setText("");
        }

        if (!TextUtil.isEmpty(recpeInfo.getRecipeName())) {
            // recipeName is the only field that is null-checked, because the layout may not
            // contain that view.
            if (holder.recipeName != null) {
                holder.recipeName.setText(recpeInfo.getRecipeName());
            }
        } else if (holder.recipeName != null) {
            holder.recipeName.setText("");
        }
        if (!TextUtil.isEmpty(recpeInfo.getTotalFee())) {
            // TotalFee must be numeric text, since Double.valueOf parses it before CommonUtils
            // formats it and the yuan suffix is appended.
            holder.totalFee.setText(CommonUtils.cashText(CommonUtils.formatCash(Double.valueOf(recpeInfo.getTotalFee()).doubleValue()) + "元"));
        } else {
            holder.totalFee.setText("");
        }
        // Status is 1-based while the resource array is 0-based, so status 1 reads entry 0; the
        // value must lie between 1 and the array length.
        int status = recpeInfo.getStatus() - 1;
        String statusMsg = mContext.getResources().getTextArray(R.array.recipe_status)[status].toString();
        holder.status.setText(String.format("%s", statusMsg));

        // 根据状态，设置文本色彩
        if (status == 0) {
            holder.status.setTextColor(mContext.getResources().getColor(R.color.darker_gray));
        } else {
            holder.status.setTextColor(mContext.getResources().getColor(R.color.text_green));
        }
        if (!TextUtil.isEmpty(recpeInfo.getPaymentTime())) {
            holder.paymentTime.setText(recpeInfo.getPaymentTime());
        } else {
            holder.paymentTime.setText("");
        }

        /** 处理最底部LinearLayout的显示 */
        if (childPosition < getChildrenCount(groupPosition) - 1) {
            holder.layoutBottom.setVisibility(View.GONE);
        } else {
            holder.layoutBottom.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's views in the tag set at inflation, so findViewById runs only once per row
     * view.
     */
    static class ViewHolder {
        View layoutBottom;
        TextView recipeNo, recipeName;
        TextView totalFee;
        TextView status;
        TextView paymentTime;
    }
}
