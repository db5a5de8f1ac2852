/*
 * Builds a two-level list of examination items. The top level has one row per execution
 * department, and each department has a single child row that hosts a nested expandable list of
 * its registrations and items. The constructor only stores the data; groupBy runs from
 * notifyDataSetChanged or addAll and derives the department groups, the per-department item lists
 * and the per-department registration heads. getChildView passes the last two to an
 * ECheckNestedAdapter, and tapping an item in that nested list opens PayDetailActivity for it.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.response.G1615;
import com.peldalin.selfplatform.ui.PayDetailActivity;
import com.peldalin.selfplatform.ui.view.NestedExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查单Navigation列表的Adapter
 */
public class ECheckNavAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list, held by reference rather than copied; addAll clears and refills this same
     * object.
     */
    List<G1615> mDataSet;
    /**
     * One representative item per distinct ExecDeptID, in order of first appearance; index i here
     * matches index i of the two lists below.
     */
    List<G1615> mGroupData;
    /**
     * For each department group, every item with that ExecDeptID, in input order.
     */
    List<List<G1615>> mChildDataSet;
    /**
     * For each department, one item per distinct RegNo; the nested list uses these as its group
     * heads.
     */
    List<List<G1615>> mChildGroupData;

    Context mContext;
    /**
     * Read once at construction and handed to every nested adapter, which uses it to label
     * registration rows.
     */
    T_Phr_BaseInfo mCurFamilyMember;

    /**
     * 构造器
     *
     * @param context 当前Context
     * @param checkList 检查列表
     */
    public ECheckNavAdapter(Context context, List<G1615> checkList) {
        mContext = context;
        mDataSet = checkList;

        // No grouping is done here, so the list shows no groups until notifyDataSetChanged or
        // addAll runs groupBy.
        mGroupData = new ArrayList<>();
        mChildDataSet = new ArrayList<>();
        mChildGroupData = new ArrayList<>();
        mCurFamilyMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
    }

    /**
     * 分组别,按照一级、二级父子关系顺序进行分组处理
     */
    private void groupBy() {
        // All three derived lists are rebuilt from scratch, so calling groupBy again does not
        // accumulate entries.
        mGroupData.clear();
        mChildDataSet.clear();
        mChildGroupData.clear();
        /** 分组别 */
        for (int datIdx = 0, n = mDataSet.size(); datIdx < n; datIdx++) {
            G1615 curDat = mDataSet.get(datIdx);
            // Example: items A(dept 1), B(dept 2), C(dept 1) give groups [A, B], because C's
            // department is already represented by A.
            boolean isContained = false;
            for (G1615 grpDat : mGroupData) {
                if (grpDat.getExecDeptID().equals(curDat.getExecDeptID())) {
                    isContained = true;
                }
            }
            if (!isContained) {
                mGroupData.add(curDat);
            }
        }

        List<G1615> tempList = new ArrayList<>(); // 待处理列表
        List<G1615> noChildList = new ArrayList<>(); // 无数据的子列表

        tempList.addAll(mDataSet); // 填充待处理列表
        for (int grpIdx = 0, gN = mGroupData.size(); grpIdx < gN; grpIdx++) {
            List<G1615> childList = new ArrayList<>();
            G1615 grpItem = mGroupData.get(grpIdx);

            // Each department takes its matching items out of tempList, so later departments scan
            // fewer items; in the example, dept 1 collects [A, C] and dept 2 then scans only [B].
            for (int datIdx = 0, n = tempList.size(); datIdx < n; datIdx++) {
                G1615 curDat = tempList.get(datIdx);
                if (curDat.getExecDeptID().equals(grpItem.getExecDeptID())) {
                    childList.add(curDat);
                }
            }

            // A group keeps its place only when it collected items, and its list is appended in
            // the same order, so group and child indexes stay aligned after the removal below.
            if (!childList.isEmpty()) {
                tempList.removeAll(childList); // 把分好类的children从待处理列表中移除
                mChildDataSet.add(childList); // 添加新子列表
            } else {
                noChildList.add(grpItem);
            }
        }

        // 处理没有子列表的情况
        mGroupData.removeAll(noChildList);

        // Creates one empty registration list per department first, so the loop below can fill
        // mChildGroupData by index.
        for (int i = 0; i < mChildDataSet.size(); i++) {
            mChildGroupData.add(new ArrayList<G1615>()); // 创建对应的二级群组数组
        }
        for (int deptIdx = 0; deptIdx < mChildDataSet.size(); deptIdx++) {
            List<G1615> dataSet = mChildDataSet.get(deptIdx);

            for (int datIdx = 0; datIdx < dataSet.size(); datIdx++) {
                // 二级父子集合去重
                boolean isContained = false;
                // Example: dept 1 items A(reg x), C(reg y), D(reg x) give heads [A, C]; D is
                // skipped because it shares A's registration.
                for (G1615 grpData : mChildGroupData.get(deptIdx)) {
                    if (grpData.getRegNo().equals(dataSet.get(datIdx).getRegNo())) {
                        isContained = true;
                        break;
                    }
                }
                if (!isContained) {
                    mChildGroupData.get(deptIdx).add(dataSet.get(datIdx));
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Regrouping must come before super, so the observers notified there read the fresh lists.
        groupBy();
        super.notifyDataSetChanged();
    }

    public void addAll(List<G1615> dataSet) {
        // Replaces every item rather than appending, then regroups and refreshes through
        // notifyDataSetChanged.
        mDataSet.clear();
        mDataSet.addAll(dataSet);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every department has exactly one child row, and that row is the nested list built in
        // getChildView.
        return 1; // 此处应为二级ExpandableListView，即它的SubAdapter
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition 0 yields the department's first registration
        // head.
        return mChildGroupData.get(groupPosition).get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_depart_expandable, parent, false);
        }

        CheckedTextView tvMsg = (CheckedTextView) convertView.findViewById(R.id.expand_group_title);
        G1615 deptHintInfo = (G1615) getGroup(groupPosition);
        // The location is appended only when present; the department name is always wrapped in
        // bold markup.
        if (deptHintInfo.getExecLocation() != null) {
            tvMsg.setText(Html.fromHtml("<b>" + deptHintInfo.getExecDeptName() + "</b>：" + deptHintInfo.getExecLocation()));
        } else {
            tvMsg.setText(Html.fromHtml("<b>" + deptHintInfo.getExecDeptName() + "</b>"));
        }
        // The indicator is checked while the group is collapsed and unchecked while it is
        // expanded.
        tvMsg.setChecked(!isExpanded ? true : false);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final NestedExpandableListView childListView;
        // In this adapter, child views are created only here, so a recycled row is already a
        // NestedExpandableListView.
        if (convertView == null) {
            childListView = new NestedExpandableListView(mContext);
            convertView = childListView;
        } else {
            childListView = (NestedExpandableListView) convertView;
        }

        /** 获取Adapter */
        final List<G1615> childDataSet = mChildDataSet.get(groupPosition);
        // These are the adapter's own list objects, not copies, so the nested adapter's grouping
        // works on them directly.
        final List<G1615> childGroupData = mChildGroupData.get(groupPosition);

        childListView.setGroupIndicator(null);
        childListView.setDivider(null);
        // A fresh nested adapter is created on every bind, so the nested rows always reflect the
        // latest groupBy result.
        final ECheckNestedAdapter adapter = new ECheckNestedAdapter(mContext, mCurFamilyMember, childDataSet, childGroupData);
        childListView.setAdapter(adapter);
        childListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition here are positions in the nested list and shadow
                // the outer parameter; the item travels as the Reciepe extra.
                G1615 reciepe = (G1615) adapter.getChild(groupPosition, childPosition);
                Intent i = new Intent(mContext, PayDetailActivity.class);
                i.putExtra("Reciepe", reciepe);
                ContextCompat.startActivity(mContext, i,
                        ActivityOptionsCompat.makeCustomAnimation(mContext, R.anim.push_left_in, R.anim.push_left_out).toBundle());
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        // 默认展开所有二级分组
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // expandGroup with an animate flag exists only from API 14, so on older devices the
            // nested groups start collapsed.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                childListView.expandGroup(i, true);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
