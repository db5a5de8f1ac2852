/*
 * Builds an expandable list of bookable doctors under date headers. The constructor turns the date
 * strings into labels, then merges the flat G1417 list so that entries sharing type, source name,
 * rank and department form one row under each date. getChildView splits a row's entries by
 * time-region code into morning, afternoon, all-day, noon and night buttons, and typeID 1 uses a
 * simpler layout. groupList and childGroupList are read by the same index, so setGroups must run
 * before setChilds and clear() must come before a rebuild. Button clicks open the intro screen, a
 * time-point dialog or the confirmation screen.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.DoctorActivity;
import com.peldalin.selfplatform.ui.DoctorIntroActivity;
import com.peldalin.selfplatform.ui.RegisterConfirmNewActivity;
import com.peldalin.selfplatform.ui.dialog.DoctorAppointTimeSelectDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DoctorExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * 日期组
     */
    private List<String> groupList;

    /**
     * 医生列表，按日期分组；每个日期下，同一医生的号源归为一个数据项
     */
    private List<List<List<G1417>>> childGroupList;

    /**
     * 1 selects the item_doctor layout and sends clicks to the doctor intro screen; any other
     * value uses item_doctor2 with a button per time region.
     */
    private int typeID;
    private G1211 dept;
    private G1017 mSubHos;

    private static final String TAG = "DoctorExpandAdapter";
    /**
     * Replaced in the constructor by the RegDiscountMode hospital parameter; "1" switches the fee
     * text to total fee plus discount.
     */
    private String mDiscountMode = "0";

    /**
     * Passed on as is_type_regist; when false and detail times are supported, a click opens the
     * time-point dialog instead of going straight to confirmation.
     */
    private boolean mIsRegist;

    /**
     * Set from the current group label on each getChildView call, so it holds the formatted label
     * with the weekday suffix, not the bare date.
     */
    private String orderDate;

    /**
     * Overwritten for each button bound; only the last listener created stays here.
     */
    private holderBtnListener listener;

    /**
     * 是否支持分时。
     */
    private boolean mHasDetailTime;

    /**
     * Order matters: setChilds builds one child list per entry already in groupList, so setGroups
     * has to fill groupList first.
     */
    public DoctorExpandAdapter(List<G1417> dctList, List<String> groups, Context context, int typeID, G1211 dept, boolean isRegistType, G1017 subHos) {
        this.context = context;
        this.typeID = typeID;
        this.dept = dept;
        this.mSubHos = subHos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groupList = new ArrayList<String>();
        childGroupList = new LinkedList<List<List<G1417>>>();
        mHasDetailTime = HospitalParams.hasOrderDetailTime();

        mDiscountMode = HospitalParams.getValue(GlobalSettings.INSTANCE.getHospitalParams(), "RegDiscountMode");

        setIsRegist(isRegistType);
        setGroups(groups);
        setChilds(dctList);
    }

    public void setGroups(List<String> groups) {
        if (groups != null) {
            // Appends rather than replaces, so a rebuild needs clear() first; a null list leaves
            // the groups unchanged.
            groupList.addAll(formatDates(groups));
        }
    }

    /**
     * Turns each yyyy-MM-dd string into the same string followed by its weekday in full-width
     * parentheses. The try wraps the whole loop, so the first unparseable date ends it: earlier
     * dates are kept, that one and all later ones are dropped, which leaves fewer groups than
     * input strings.
     */
    private List<String> formatDates(List<String> dateGroups) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<String> formatted = new LinkedList<String>();
        // One Calendar is reused; setTime resets it for each date.
        Calendar c = Calendar.getInstance();
        try {
            for (int i = 0, n = dateGroups.size(); i < n; i++) {
                String date = dateGroups.get(i);
                c.setTime(sdf.parse(date));
                formatted.add(String.format("%s（%s）", date, CommonUtils.parseWeek(c.get(Calendar.DAY_OF_WEEK))));
            }
        } catch (ParseException e) {
            Logger.e(TAG, "formatDate", e);
        }

        return formatted;
    }

    public void setIsRegist(boolean isRegist) {
        mIsRegist = isRegist;
    }

    /**
     * 处理医生数据。
     */
    public void setChilds(List<G1417> dctList) {
        // Flags mark entries already merged into an earlier entry's row so they do not start a row
        // of their own; they persist across all date passes.
        SparseBooleanArray groupedflags = new SparseBooleanArray(dctList.size());
        int i = 0;
        for (i = 0; i < groupedflags.size(); i++) {
            groupedflags.put(i, false);
        }
        // Every date gets rows built from the whole dctList; heads are never flagged and flags
        // carry over, so each pass produces the same rows. A null dctList throws at size(), and an
        // empty one gives each date an empty row list.
        for (int idx = 0; idx < groupList.size(); idx++) {
            List<List<G1417>> dctGroupedList = new ArrayList<List<G1417>>();
            for (i = 0; i < dctList.size(); i++) {
                // Example: [A(region 1), B(region 2), C] where A and B share type, name, rank and
                // dept: A heads [A, B] and flags B, B is skipped, C heads [C], so the date gets
                // [[A, B], [C]].
                if (groupedflags.get(i) == false) {
                    List<G1417> eachList = new ArrayList<G1417>();
                    G1417 each = dctList.get(i);
                    eachList.add(each);
                    for (int j = i + 1; j < dctList.size(); j++) {
                        G1417 compare = dctList.get(j);
                        try {
                            // Each of the four fields matches when both values are empty (null or
                            // "") or equal by equals. If the head's value is null while the
                            // other's is not empty, equals throws; the catch logs it and that pair
                            // stays in separate rows.
                            if (((TextUtils.isEmpty(each.getTypeID()) && TextUtils.isEmpty(compare.getTypeID())) || each.getTypeID().equals(compare.getTypeID())) && ((TextUtils.isEmpty(each.getRegSourceName()) && TextUtils.isEmpty(compare.getRegSourceName())) || each.getRegSourceName().equals(compare.getRegSourceName())) && ((TextUtils.isEmpty(each.getRankID()) && TextUtils.isEmpty(compare.getRankID())) || each.getRankID().equals(compare.getRankID())) && ((TextUtils.isEmpty(each.getDeptID()) && TextUtils.isEmpty(compare.getDeptID())) || each.getDeptID().equals(compare.getDeptID()))) {
                                eachList.add(compare);
                                groupedflags.put(j, true);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "setIsRegist", e);
                        }
                    }
                    dctGroupedList.add(eachList);
                }
            }
            childGroupList.add(dctGroupedList);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole List<G1417> row for one doctor, not a single entry; the click handler
        // casts it back.
        return childGroupList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ViewHolder2 holder2;
        List<G1417> doctors = childGroupList.get(groupPosition).get(childPosition);

        // The first entry supplies the name, rank and fee shown for the whole row.
        G1417 doctor = doctors.get(0);

        // Stored in the field and captured by each listener created below.
        orderDate = groupList.get(groupPosition);

        SparseBooleanArray flags = new SparseBooleanArray();
        SparseArray<G1417> doctorFlags = new SparseArray<G1417>();
        G1417 foreOfDct = null, afterOfDct = null, nightOfDct = null, noonOfDct = null;
        // Sorts entries by time-region code: "1" fills the morning entry, "2" the afternoon, "3"
        // both of them and drives the all-day button, "4" noon and "5" night. A later entry with
        // the same code replaces an earlier one, and null or unknown codes are ignored. flags
        // records which codes occurred; doctorFlags keeps the entry per code.
        for (int i = 0, n = doctors.size(); i < n; i++) {
            G1417 each = doctors.get(i);

            if (each.getTimeRegion() != null) {
                if (each.getTimeRegion().equals("1")) {
                    flags.put(1, true);
                    doctorFlags.put(1, each);
                    foreOfDct = each;
                } else if (each.getTimeRegion().equals("2")) {
                    flags.put(2, true);
                    doctorFlags.put(2, each);
                    afterOfDct = each;
                } else if (each.getTimeRegion().equals("3")) {
                    flags.put(3, true);
                    doctorFlags.put(3, each);
                    foreOfDct = each;
                    afterOfDct = each;
                } else if (each.getTimeRegion().equals("4")) {
                    flags.put(4, true);
                    doctorFlags.put(4, each);
                    noonOfDct = each;
                } else if (each.getTimeRegion().equals("5")) {
                    flags.put(5, true);
                    doctorFlags.put(5, each);
                    nightOfDct = each;
                }
            }
        }

        if (typeID == 1) {
            // Rows are recycled; the holder stored in the tag avoids repeating findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_doctor, parent, false);
                holder = new ViewHolder();
                holder.dctItem = convertView.findViewById(R.id.dctItem);
                holder.dutyLayout = convertView.findViewById(R.id.dutyLayout);
                holder.imageView = (ImageView) convertView.findViewById(R.id.doctorImage);
                holder.doctorName = (TextView) convertView.findViewById(R.id.doctorName);
                holder.doctorDuty = (TextView) convertView.findViewById(R.id.doctorDuty);
                holder.payTv = (TextView) convertView.findViewById(R.id.tv_pay);
                holder.foreBtn = (Button) convertView.findViewById(R.id.foreBtn);
                holder.afterBtn = (Button) convertView.findViewById(R.id.afterBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (doctor != null) {
                holder.imageView.setImageResource(R.drawable.icon_doctor);
                holder.doctorName.setText(doctor.getRegSourceName());
                holder.doctorDuty.setText(doctor.getRankName());
                holder.payTv.setText(String.format("%s", doctor.getRegFee()));
                // Each button's listener carries its own entry; a missing entry gives a null
                // listener target, but that button is then hidden.
                holder.foreBtn.setOnClickListener(new holderBtnListener(foreOfDct, orderDate, groupPosition, childPosition));
                holder.afterBtn.setOnClickListener(new holderBtnListener(afterOfDct, orderDate, groupPosition, childPosition));
                holder.foreBtn.setVisibility(foreOfDct != null ? View.VISIBLE : View.GONE);
                holder.afterBtn.setVisibility(afterOfDct != null ? View.VISIBLE : View.GONE);
                // Tags hold the whole row here, unlike the item_doctor2 branch, which tags the
                // single entry of each button.
                holder.afterBtn.setTag(doctors);
                holder.foreBtn.setTag(doctors);
            } else {
                holder.dctItem.setVisibility(View.GONE);
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_doctor2, parent, false);
                holder2 = new ViewHolder2();
                holder2.dctItem = convertView.findViewById(R.id.dctItem);
                holder2.dutyLayout = convertView.findViewById(R.id.doct_duty_layout);
                holder2.dctDuty = (TextView) convertView.findViewById(R.id.doct_duty);
                holder2.imageView = (ImageView) convertView.findViewById(R.id.doctorImage);
                holder2.doctorName = (TextView) convertView.findViewById(R.id.doctorName);
                holder2.payTv = (TextView) convertView.findViewById(R.id.tv_pay);
                holder2.foreBtn = (Button) convertView.findViewById(R.id.foreBtn);
                holder2.afterBtn = (Button) convertView.findViewById(R.id.afterBtn);
                holder2.nightBtn = (Button) convertView.findViewById(R.id.nightBtn);
                holder2.noonBtn = (Button) convertView.findViewById(R.id.noonBtn);
                holder2.allDayBtn = (Button) convertView.findViewById(R.id.alldayBtn);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }

            if (doctor != null) {
                holder2.imageView.setImageResource(R.drawable.icon_doctor);
                holder2.doctorName.setText(doctor.getRegSourceName());

                // The rank row is hidden when the rank name is empty, and the shown text is
                // trimmed.
                if (TextUtil.isEmpty(doctor.getRankName())) {
                    holder2.dutyLayout.setVisibility(View.GONE);
                } else {
                    holder2.dutyLayout.setVisibility(View.VISIBLE);
                    holder2.dctDuty.setText(doctor.getRankName().trim());
                }

                // Discount mode "1" shows the total fee with the discount in parentheses;
                // cashGreenText colors the text from "免" on.
                if (mDiscountMode.equalsIgnoreCase("1")) {
                    double fee = doctor.getTotalRegFee();
                    String feeText = String.format("%s元(免%s元)", CommonUtils.formatCash(fee), CommonUtils.cashText(CommonUtils.formatCash(doctor.getDiscountFee())));

                    holder2.payTv.setText(CommonUtils.cashGreenText(feeText, "免"));
                } else {
                    // RegFee 为 0 时改用总挂号费
                    double fee;
                    if (doctor.getRegFee() == 0.00) {
                        fee = doctor.getTotalRegFee();
                    } else {
                        fee = doctor.getRegFee();
                    }

                    holder2.payTv.setText(CommonUtils.cashText(String.format("%s元", CommonUtils.formatCash(fee))));
                }

                // 上午的数据
                if (foreOfDct != null && foreOfDct.getHaveCount() != 0) {
                    // Example: five remaining morning places gives 上午(剩余5). A missing entry or a
                    // zero count shows 0 and disables the button, so it fires no click.
                    holder2.foreBtn.setText("上午(剩余" + foreOfDct.getHaveCount() + ")");
                    holder2.foreBtn.setEnabled(true);
                } else {
                    holder2.foreBtn.setText("上午(剩余0)");
                    holder2.foreBtn.setEnabled(false);
                }

                // 下午的数据
                if (afterOfDct != null && afterOfDct.getHaveCount() != 0) {
                    holder2.afterBtn.setText("下午(剩余" + afterOfDct.getHaveCount() + ")");
                    holder2.afterBtn.setEnabled(true);
                } else {
                    holder2.afterBtn.setText("下午(剩余0)");
                    holder2.afterBtn.setEnabled(false);
                }

                // A new listener per button; allDayBtn uses the morning entry, which for code "3"
                // is the "3" entry unless a later code "1" entry replaced it.
                listener = new holderBtnListener(foreOfDct, orderDate, groupPosition, childPosition);
                holder2.foreBtn.setOnClickListener(listener);
                listener = new holderBtnListener(afterOfDct, orderDate, groupPosition, childPosition);
                holder2.afterBtn.setOnClickListener(listener);
                listener = new holderBtnListener(nightOfDct, orderDate, groupPosition, childPosition);
                holder2.nightBtn.setOnClickListener(listener);
                listener = new holderBtnListener(noonOfDct, orderDate, groupPosition, childPosition);
                holder2.noonBtn.setOnClickListener(listener);
                listener = new holderBtnListener(foreOfDct, orderDate, groupPosition, childPosition);
                holder2.allDayBtn.setOnClickListener(listener);

                // One params object is reused by the steps below; leftMargin is in pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // All-day starts hidden and is shown only when code "3" decides the first chain.
                holder2.allDayBtn.setVisibility(View.GONE);
                // First chain, from codes 1 to 3: morning only; afternoon only, pulled to the left
                // edge; both, with a 10-pixel gap; or code 3 alone or with just one of 1 and 2,
                // which shows all-day instead. With none of these codes this chain changes
                // nothing.
                if (flags.get(1) && !flags.get(2) && !flags.get(3)) {
                    holder2.foreBtn.setVisibility(View.VISIBLE);
                    holder2.afterBtn.setVisibility(View.GONE);
                    holder2.foreBtn.setTag(doctorFlags.get(1));
                } else if (!flags.get(1) && flags.get(2) && !flags.get(3)) {
                    params.leftMargin = 0;
                    holder2.foreBtn.setVisibility(View.GONE);
                    holder2.afterBtn.setVisibility(View.VISIBLE);
                    holder2.afterBtn.setLayoutParams(params);
                    holder2.afterBtn.setTag(doctorFlags.get(2));
                } else if (flags.get(1) && flags.get(2)) {
                    holder2.foreBtn.setVisibility(View.VISIBLE);
                    holder2.afterBtn.setVisibility(View.VISIBLE);
                    params.leftMargin = 10;
                    holder2.afterBtn.setLayoutParams(params);
                    holder2.foreBtn.setTag(doctorFlags.get(1));
                    holder2.afterBtn.setTag(doctorFlags.get(2));
                } else if (flags.get(3)) {
                    holder2.foreBtn.setVisibility(View.GONE);
                    holder2.afterBtn.setVisibility(View.GONE);
                    holder2.nightBtn.setVisibility(View.GONE);
                    holder2.allDayBtn.setVisibility(View.VISIBLE);
                    holder2.allDayBtn.setTag(doctorFlags.get(3));
                }

                // Second chain can override the first: noon hides morning, afternoon and night and
                // drops its margin when code 1 is absent; night hides the other three and drops
                // its margin when it is the only code; with no recognized code all buttons are
                // hidden; otherwise night and noon are hidden.
                if (flags.get(4)) {
                    holder2.foreBtn.setVisibility(View.GONE);
                    holder2.afterBtn.setVisibility(View.GONE);
                    holder2.nightBtn.setVisibility(View.GONE);
                    holder2.noonBtn.setVisibility(View.VISIBLE);
                    holder2.noonBtn.setTag(doctorFlags.get(4));
                    if (!flags.get(1)) {
                        params.leftMargin = 0;
                        holder2.noonBtn.setLayoutParams(params);
                    }
                } else if (flags.get(5)) {
                    holder2.foreBtn.setVisibility(View.GONE);
                    holder2.afterBtn.setVisibility(View.GONE);
                    holder2.noonBtn.setVisibility(View.GONE);
                    holder2.nightBtn.setVisibility(View.VISIBLE);
                    holder2.nightBtn.setTag(doctorFlags.get(5));
                    if (flags.size() == 1) {
                        params.leftMargin = 0;
                        holder2.nightBtn.setLayoutParams(params);
                    }
                } else if (flags.size() == 0) {
                    holder2.foreBtn.setVisibility(View.GONE);
                    holder2.afterBtn.setVisibility(View.GONE);
                    holder2.noonBtn.setVisibility(View.GONE);
                    holder2.nightBtn.setVisibility(View.GONE);

                    // Posted on each bind of such a row, so redrawing the list can post it more
                    // than once.
                    EventBus.getDefault().post(new DoctorActivity.ErrorDataType());
                } else {
                    holder2.nightBtn.setVisibility(View.GONE);
                    holder2.noonBtn.setVisibility(View.GONE);
                }

                // Whichever branch ran, afterBtn ends with a 10-pixel left margin.
                params.leftMargin = 10;
                holder2.afterBtn.setLayoutParams(params);
            } else {
                // A null first entry hides the row content and reports the same error event.
                holder2.dctItem.setVisibility(View.GONE);

                EventBus.getDefault().post(new DoctorActivity.ErrorDataType());
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs a child list at the same index as each group, so setChilds must have run after
        // setGroups.
        return childGroupList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        Logger.d("getGroupView", "called");
        String dateLabel = groupList.get(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expand_group, null);
            groupHolder = new GroupHolder();
            groupHolder.groupName = (TextView) convertView.findViewById(R.id.expandGroup);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.groupName.setText(dateLabel);
        // Dates with no doctor rows keep their place in the list but show no label text.
        if (getChildrenCount(groupPosition) <= 0) {
            groupHolder.groupName.setVisibility(View.GONE);
        } else {
            groupHolder.groupName.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Both lists must be emptied before new data goes in, because setGroups and setChilds only
     * append.
     */
    public void clear() {
        childGroupList.clear();
        groupList.clear();
        notifyDataSetChanged();
    }

    /**
     * Views of item_doctor, cached in the row's tag for reuse.
     */
    class ViewHolder {
        View dctItem;
        ImageView imageView;
        TextView doctorName;
        TextView doctorDuty;
        TextView payTv;
        Button foreBtn;
        Button afterBtn;
        View dutyLayout;
    }

    /**
     * Views of item_doctor2, which adds noon, night and all-day buttons and a rank row.
     */
    class ViewHolder2 {
        View dctItem;
        ImageView imageView;
        TextView doctorName;
        TextView payTv;
        Button foreBtn;
        Button afterBtn;
        Button nightBtn;
        Button noonBtn;
        Button allDayBtn;
        TextView dctDuty;
        View dutyLayout;
    }

    class GroupHolder {
        TextView groupName;
    }

    /**
     * Keeps the row entries whose time region equals timeRegion, so the time-point dialog gets
     * every entry of the clicked region, not just the one bound to the button. A null timeRegion
     * throws.
     */
    private List<G1417> filterData(final String timeRegion, final List<G1417> childData) {
        List<G1417> resultList = new ArrayList<G1417>();
        for (G1417 time : childData) {
            if (timeRegion.equals(time.getTimeRegion())) {
                resultList.add(time);
            }
        }

        return resultList;
    }

    /**
     * Captures the entry, date label and row position at bind time, so a click acts on the data
     * the row was bound with.
     */
    class holderBtnListener implements View.OnClickListener {
        G1417 doctor;
        String orderDate;
        int groupPos;
        int childPos;

        public holderBtnListener(G1417 dct, String date, int groupPosition, int childPosition) {
            this.doctor = dct;
            this.orderDate = date;
            this.groupPos = groupPosition;
            this.childPos = childPosition;
        }

        @Override
        public void onClick(View v) {
            // Only the five time-region button ids act; clicks from any other view are ignored.
            switch (v.getId()) {
                case R.id.foreBtn:
                case R.id.afterBtn:
                case R.id.nightBtn:
                case R.id.alldayBtn:
                case R.id.noonBtn: {
                    // typeID 1 opens the doctor intro screen, which receives no sub-hospital
                    // extra.
                    if (typeID == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("is_type_regist", mIsRegist);
                        intent.putExtra("type_id", String.valueOf(typeID));
                        intent.putExtra("Dct", doctor);
                        intent.putExtra("Dept", dept);
                        intent.putExtra("OrderDate", orderDate);
                        intent.setClass(context, DoctorIntroActivity.class);
                        // NEW_TASK lets the activity start from a context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // 预约，弹出时间点设置
                        if (!mIsRegist && mHasDetailTime) {
                            @SuppressWarnings("unchecked")
                            List<G1417> childData = (List<G1417>) getChild(groupPos, childPos);
                            showTimePointSelectDlg(filterData(doctor.getTimeRegion(), childData), orderDate);
                        } else {
                            goToConfirm(doctor, orderDate, false);
                        }
                    }
                }
                break;
                default:
            }
        }
    }

    /**
     * Opens the confirmation screen with the chosen entry; hasDetailTime is true only when called
     * from the time-point dialog, and the sub-hospital extra is added only when one was given.
     */
    private void goToConfirm(final G1417 doctor, final String orderDate, final boolean hasDetailTime) {
        Intent intent = new Intent();
        intent.putExtra("is_type_regist", mIsRegist);
        intent.putExtra("Dct", doctor);
        intent.putExtra("Dept", dept);
        intent.putExtra("type_id", String.valueOf(typeID));
        intent.putExtra("hasDetailTime", hasDetailTime);
        intent.putExtra("OrderDate", orderDate);
        if (mSubHos != null) {
            intent.putExtra("key_sub_hospital", mSubHos);
        }
        intent.setClass(context, RegisterConfirmNewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the time points of one region; picking one confirms with that entry and closes the
     * dialog, while the close button only dismisses it.
     */
    private void showTimePointSelectDlg(final List<G1417> data, final String orderDate) {
        final DoctorAppointTimeSelectDialog dtsDlg = new DoctorAppointTimeSelectDialog(context, data);
        dtsDlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Expects the clicked row view's tag to be the G1417 for that time point; a tag of
                // any other type makes the cast throw.
                goToConfirm((G1417) view.getTag(), orderDate, true);

                // 隐藏弹出框
                dtsDlg.dismiss();
            }
        });

        dtsDlg.show("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
