/*
 * Turns a flat department list into two levels for an expandable list. groupBy builds mGroups and
 * the parallel mChildren, where index i of mChildren holds the children of group i.
 * updateLazyChildren later replaces one group's children. Group views show the name and are
 * checked while expanded, and each child view carries its G1211 as its tag.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.response.G1211;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 两级科室列表：一级科室为分组，二级科室为子项。
 * 子项视图的 tag 为其 G1211（ExpandableDepartFragment 点击时读取）。
 */
public class DepartExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    /**
     * mGroups and mChildren always have the same size and order. getChildrenCount and getChild
     * both index by group position.
     */
    private List<G1211> mGroups = new ArrayList<G1211>();
    private List<List<G1211>> mChildren = new ArrayList<List<G1211>>();

    public DepartExpandableAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 按上级科室分组：没有上级（或上级不在列表中）的科室为一级科室，其余挂到各自的上级下。
     */
    public void groupBy(List<G1211> flat) {
        mGroups.clear();
        mChildren.clear();

        // The first pass collects every id, so a parent can be tested for presence in this same
        // list.
        Set<String> ids = new HashSet<String>();
        for (G1211 d : flat) {
            ids.add(d.getDeptID());
        }
        for (G1211 d : flat) {
            // Example: A has no parent and B's parent is A, so A becomes a group and B does not. A
            // C whose parent id is not in the list also becomes a group.
            if (TextUtils.isEmpty(d.getParDeptID()) || !ids.contains(d.getParDeptID())) {
                mGroups.add(d);
                mChildren.add(new ArrayList<G1211>());
            }
        }
        // Each department is attached to the first group whose id equals its parent id. The
        // identity check stops a group from becoming its own child. Only two levels are built, so
        // a department whose parent is itself a child is placed nowhere.
        for (G1211 d : flat) {
            for (int i = 0; i < mGroups.size(); i++) {
                if (mGroups.get(i) != d && mGroups.get(i).getDeptID().equals(d.getParDeptID())) {
                    mChildren.get(i).add(d);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 动态加载时，某一级科室的下级科室到达后填入。
     */
    public void updateLazyChildren(List<G1211> children, int groupPos) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        // groupPos must be an existing group index, or set throws.
        mChildren.set(groupPos, new ArrayList<G1211>(children));
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so ids shift whenever groupBy or
        // updateLazyChildren changes the data.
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
            convertView = mInflater.inflate(R.layout.item_depart_expandable, parent, false);
        }
        CheckedTextView title = (CheckedTextView) convertView.findViewById(R.id.expand_group_title);
        title.setText(mGroups.get(groupPosition).getDeptName());
        // The check mark follows expansion, drawing the group as checked while it is open.
        title.setChecked(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_depart_expandable_child, parent, false);
        }
        G1211 dept = (G1211) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(dept.getDeptName());
        // The tag is reset on every bind, so a recycled view always carries the department it
        // currently shows.
        convertView.setTag(dept);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
