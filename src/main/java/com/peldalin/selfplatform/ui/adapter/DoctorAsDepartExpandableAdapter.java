/*
 * Groups a flat list of doctors under their departments for an expandable list, with departments
 * as groups and each department's doctors as children. DoctorsData carries both lists in, and the
 * constructor and updateWithNotify pass them to groupBy. groupBy builds mChildren parallel to
 * mDepts and drops departments that have no doctors. The count, item and view methods then look up
 * mDepts and mChildren by the same group position, so the two lists must stay index-aligned.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.response.G1033;
import com.peldalin.selfplatform.module.net.response.G1034;

import java.util.ArrayList;
import java.util.List;

public class DoctorAsDepartExpandableAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<G1033> mDocts;
    private List<G1034> mDepts;
    /**
     * Child lists in the same order as mDepts after groupBy; entry i holds the doctors of
     * department i.
     */
    private List<List<G1033>> mChildren;

    public DoctorAsDepartExpandableAdapter(Context context, DoctorsData wrapper) {
        super();
        mDocts = wrapper.getDoctors();
        mDepts = wrapper.getDepts();
        mChildren = new ArrayList<List<G1033>>();
        mContext = context;
        groupBy();
    }

    /**
     * 刷新
     * 
     * @param wrapper
     *            数据集
     */
    public void updateWithNotify(DoctorsData wrapper) {
        mDocts = null;
        mDepts = null;
        mDocts = wrapper.getDoctors();
        mDepts = wrapper.getDepts();
        // Clearing first keeps old groups from staying in front of the new ones, which would shift
        // every index out of line with mDepts.
        mChildren.clear();
        groupBy();
        notifyDataSetChanged();
    }

    /**
     * 按组分类
     */
    private void groupBy() {
        // Matches each doctor to a department by comparing the department code with the doctor's
        // getDoctorClass. For example, departments A, B, C and doctors x(A), y(C), z(A) give
        // mChildren [[x, z], [y]] and mDepts [A, C]. The wrapper's lists are modified in place.
        List<G1034> emptyGroup = new ArrayList<G1034>();
        int n = mDepts.size();
        for (int gIdx = 0; gIdx < n; gIdx++) {
            List<G1033> child = new ArrayList<G1033>();
            int cn = mDocts.size();
            for (int cIdx = 0; cIdx < cn; cIdx++) {
                if (mDepts.get(gIdx).getCode().equals(mDocts.get(cIdx).getDoctorClass())) {
                    child.add(mDocts.get(cIdx));
                }
            }
            if (child.isEmpty()) {
                emptyGroup.add(mDepts.get(gIdx));
            } else {
                mChildren.add(child);
                // Doctors already placed are removed so later departments scan fewer entries;
                // doctors matching no department stay in mDocts but are never shown.
                mDocts.removeAll(child);
            }
        }
        if (!emptyGroup.isEmpty()) {
            // Removal is deferred until after the loop because removing inside it would shift
            // gIdx; afterwards mDepts matches mChildren one for one.
            mDepts.removeAll(emptyGroup);
        }
    }

    /** 获取组数 */
    @Override
    public int getGroupCount() {
        return mDepts.size();
    }

    /** 获取某组项数 */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDepts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /** 子项是不是跟id绑定 */
    @Override
    public boolean hasStableIds() {
        // Ids are just positions, so they change whenever the data is regrouped.
        return false;
    }

    /** 获取组view */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CheckedTextView title;
        // The CheckedTextView is stored as the view's tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_depart_expandable, parent, false);
            title = (CheckedTextView) convertView.findViewById(R.id.expand_group_title);
            convertView.setTag(title);
        } else {
            title = (CheckedTextView) convertView.getTag();
        }
        G1034 dept = (G1034) getGroup(groupPosition);
        title.setText(dept.getName());
        // The checked state marks a collapsed group, not an expanded one.
        title.setChecked(!isExpanded);
        return convertView;
    }

    /** 获取子view */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_depart_expandable_child, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(android.R.id.text2);
        G1033 child = mChildren.get(groupPosition).get(childPosition);
        title.setText(child.getName());
        // Tagging the view with its G1033 lets the doctor be read back from the row view itself.
        title.setTag(child);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the two input lists; the adapter uses these same list objects, not copies.
     */
    public static class DoctorsData {
        private List<G1033> doctors;
        private List<G1034> depts;

        public List<G1034> getDepts() {
            return depts;
        }

        public List<G1033> getDoctors() {
            return doctors;
        }

        public void setDepts(List<G1034> depts) {
            this.depts = depts;
        }

        public void setDoctors(List<G1033> doctors) {
            this.doctors = doctors;
        }
    }
}
