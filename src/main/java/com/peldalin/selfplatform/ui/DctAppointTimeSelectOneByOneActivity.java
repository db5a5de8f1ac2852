/*
 * Shows one doctor's header (name, rank, fee, specialty) from the first registration source in the
 * launching Intent, then requests the doctor's bookable dates. When the dates arrive, one of two
 * fragments fills the container. The first lists every date with a grid of its distinct time
 * regions. The second lists one date's time regions, each with a grid of time points, and a string
 * picker dialog switches the date. A click on a grid cell in either adapter is posted on EventBus
 * as an AppintDateSelectEvent. The activity is registered for its whole life and turns that event
 * into extras for RegisterConfirmNewActivity; both fragments read the sources from the same
 * extras, under key_dcts.
 */
package com.peldalin.selfplatform.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1412;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseFragment;
import com.peldalin.selfplatform.ui.view.NestedGridView;

import de.greenrobot.event.EventBus;

import hotchemi.stringpicker.StringPickerDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 通过预约
 *
 */
public class DctAppointTimeSelectOneByOneActivity extends BaseActivity implements StringPickerDialog.OnClickListener {

    private ImageView mDoctorImage;
    private TextView mDoctorName;
    private TextView mDoctorDuty;
    private View mLayoutDctDuty;
    private TextView mDoctorPay;
    private View mLayoutDoctorSpecify;
    private TextView mDoctorSpecify;
    private FrameLayout mDateSelectContainer;
    private TextView mTvDateSelect;

    private boolean mIsTypeRegist;
    private String mTypeID;
    private G1211 mDeptInfo;
    private G1417 mDoctInfo;
    private G1017 mSubHos;

    private Stack<String> mstackFragmentNames;
    private List<G1417> mSourcesOfDct;

    private static final String TAG = DctAppointTimeSelectOneByOneActivity.class.getSimpleName();

    private List<String> mDaysRange = null;


    /**
     * Carries a grid click from either expandable adapter to onEvent: data holds the clicked G1417
     * source and extra holds the order date string. Both adapters fill the fields the same way, so
     * onEvent casts them without checking.
     */
    private static class AppintDateSelectEvent {
        int type;
        Object data;
        Object extra;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dct_time_select_one_by_one);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();

        // Must run before the request below, because getAppointmentDataAsync reads mTypeID,
        // mDeptInfo and mDoctInfo, which initViews copies from the Intent.
        initViews();

        initEvents();

        // Registered before any fragment exists, so no grid click can be posted while the activity
        // is not listening; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        getAppointmentDataAsync();
    }

    @Override
    protected void onDestroy() {

        // Unregistered before super.onDestroy so no event reaches an activity that is being torn
        // down.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Called by EventBus on the thread of the posting grid click. An exact time point was picked
     * only when the hospital has detail times (the time-point grid is shown then).
     */
    @SuppressWarnings("unused")
    public void onEvent(AppintDateSelectEvent event) {

        // The clicked source, not the doctor from the Intent, becomes the Dct extra of the
        // confirmation screen.
        goToConfirm((G1417) event.data, (String) event.extra, HospitalParams.hasOrderDetailTime());
    }

    private void getAppointmentDataAsync() {

        // mTypeID must hold a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise; the department and doctor IDs come from the Dept and
        // Dct extras.
        ApiCodeTemplate.getAppointMentDateAsync(this, TAG, Integer.valueOf(mTypeID), mDeptInfo.getDeptID(), mDoctInfo.getDoctID(), new RequestCallback<List<G1412>>() {
            @Override
            public void onRequestSuccess(List<G1412> result) {

                CommonUtils.removeNull(result);

                // The list is reused and cleared rather than reallocated, so the picker, which
                // reads mDaysRange, only ever offers the dates of the latest response.
                if (mDaysRange == null) {
                    mDaysRange = new LinkedList<String>();
                } else {
                    mDaysRange.clear();
                }
                // Keeps the response order, so index 0 is the first date the server returned and
                // becomes the default date below.
                for (G1412 g : result) {
                    if (g != null) {
                        mDaysRange.add(g.getOrderDate());
                    }
                }

                // The flag picks between two screens. If true and a date was returned, the date
                // picker is visible and time points are listed for one date. Otherwise the picker is
                // hidden and every returned date (none: the empty text) is listed with its time regions.
                if (HospitalParams.hasOrderDetailTime() && !mDaysRange.isEmpty()) {
                    mTvDateSelect.setText(mDaysRange.get(0));
                    // The bundle passed in gets the orderDate key added by newInstance and becomes
                    // the fragment's arguments.
                    getSupportFragmentManager().beginTransaction().add(R.id.dct_time_select_container, DctAppointTimePointSelectFragment.newInstance(getIntent().getExtras(), mDaysRange.get(0)), "Time Point").commit(); // Set date
                } else {
                    mTvDateSelect.setVisibility(View.GONE);
                    // Hands over the whole response. newInstance casts it to an ArrayList of
                    // Parcelable, so the callback's list must be an ArrayList of a Parcelable
                    // G1412.
                    getSupportFragmentManager().beginTransaction().add(R.id.dct_time_select_container, DctAppintTimeSelectFragment.newInstance(getIntent().getExtras(), result), "Time").commit();
                }
            }

            @Override
            public void onRequestError(RequestError error) {

                // The error's exception is cast to Exception for the shared error display.
                CommonUtils.showError(DctAppointTimeSelectOneByOneActivity.this, (Exception) error.getException());
            }
        });
    }

    /**
     * Builds the extras for the confirmation screen from the activity's state plus the clicked
     * source and date; the key strings are the contract with RegisterConfirmNewActivity.
     */
    private void goToConfirm(G1417 doctor, String orderDate, boolean hasDetailTime) {

        Bundle b = new Bundle();

        b.putBoolean("is_type_regist", mIsTypeRegist);
        b.putSerializable("Dct", doctor);
        b.putSerializable("Dept", mDeptInfo);
        b.putBoolean("hasDetailTime", hasDetailTime);
        b.putString("type_id", mTypeID);
        b.putString("OrderDate", orderDate);

        // The sub-hospital is forwarded only when the launching Intent carried one, so the key is
        // absent rather than null otherwise.
        if (mSubHos != null) {
            b.putParcelable("key_sub_hospital", mSubHos);
        }

        openActivity(RegisterConfirmNewActivity.class, b);
    }

    @Override
    protected void initViews() {

        mDoctorImage = (ImageView) findViewById(R.id.doctorImage);
        mDoctorName = (TextView) findViewById(R.id.doctorName);
        mDoctorDuty = (TextView) findViewById(R.id.doctorDuty);
        mLayoutDctDuty = findViewById(R.id.duty_layout);
        mDoctorPay = (TextView) findViewById(R.id.doct_Pay);
        mDoctorSpecify = (TextView) findViewById(R.id.doct_specify);
        mLayoutDoctorSpecify = findViewById(R.id.doct_specify_layout);
        mDateSelectContainer = (FrameLayout) findViewById(R.id.dct_time_select_container);
        mTvDateSelect = (TextView) findViewById(R.id.doctor_day_select);

        Intent intent = getIntent();
        // If the Intent has no is_type_regist extra, it defaults to true.
        mIsTypeRegist = intent.getBooleanExtra("is_type_regist", true);
        mTypeID = intent.getStringExtra("type_id");
        mDeptInfo = (G1211) intent.getSerializableExtra("Dept");
        mDoctInfo = (G1417) intent.getSerializableExtra("Dct");
        mSubHos = intent.getParcelableExtra("key_sub_hospital");
        // Unchecked raw cast: key_dcts must hold a serializable List of G1417, and the fragments
        // read the same key from the same extras.
        mSourcesOfDct = (List) intent.getSerializableExtra("key_dcts");

        mstackFragmentNames = new Stack<String>();

        // The list must hold at least one source, because get(0) throws on an empty list; the
        // header shows only this first source.
        G1417 doctor = mSourcesOfDct.get(0);

        // The source name is used only when the doctor name is null; an empty name is still shown
        // as is.
        if (doctor.getDoctName() != null) {
            mDoctorName.setText(doctor.getDoctName());
        } else {
            mDoctorName.setText(doctor.getRegSourceName());
        }

        // The whole duty row is hidden when the rank is null or empty, not just its text.
        if (TextUtil.isEmpty(doctor.getRankName())) {
            mLayoutDctDuty.setVisibility(View.GONE);
        } else {
            mDoctorDuty.setText(doctor.getRankName());
        }

        // The fee falls back to the total only when the plain fee is exactly zero. For example, a
        // fee of 0 with a total of 12.5 shows 12.5 formatted plus the currency unit, while a fee
        // of 8 shows 8 whatever the total is.
        double regFee = doctor.getRegFee() == 0 ? doctor.getTotalRegFee() : doctor.getRegFee();
        mDoctorPay.setText(CommonUtils.formatCash(regFee) + getString(R.string.moneyUnit));

        // The specialty row is made visible only for a non-null specialty; otherwise it keeps the
        // visibility set in the layout.
        if (doctor.getSpecify() != null) {
            mLayoutDoctorSpecify.setVisibility(View.VISIBLE);
            mDoctorSpecify.setText(doctor.getSpecify());
        }
    }



    @Override
    protected void initEvents() {

        mTvDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringPickerDialog dialog =  new StringPickerDialog();

                Bundle bundle = new Bundle();

                String[] values = null;

                // Before the response arrives, mDaysRange is still null, so the picker offers a
                // single value: today's date formatted as yyyy-MM-dd.
                if (mDaysRange != null && !mDaysRange.isEmpty()) {
                    values = mDaysRange.toArray(new String[0]);
                } else {
                    values = new String[] {CommonUtils.phareDateFormat("yyyy-MM-dd", new Date())};
                }


                // The dialog reads its values from its arguments under a key kept in a string
                // resource, so the key must match the one the dialog uses.
                bundle.putStringArray(getString(R.string.string_picker_dialog_values), values);
                dialog.setArguments(bundle);

                // The choice comes back through onClick(String, String) below, the
                // StringPickerDialog.OnClickListener method this activity implements.
                dialog.show(getSupportFragmentManager(), TAG);
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * The tag argument is ignored; any picked value is taken as the new order date.
     */
    @Override
    public void onClick(String tag, String value) {

        mTvDateSelect.setText(value);
        // The fragment is replaced, not added, so the previous date's fragment leaves the
        // container; the new instance starts with no adapter and builds one for the picked date.
        getSupportFragmentManager().beginTransaction().replace(R.id.dct_time_select_container, DctAppointTimePointSelectFragment.newInstance(getIntent().getExtras(), value), "Time Point").commit();
    }


    /**
     * Shows every returned date as a group header with its weekday, and under each header a grid
     * with one cell per distinct time region of that date.
     */
    public static class DctAppintTimeSelectFragment extends BaseFragment {


        // elements
        private ExpandableListView mExListView;
        private TextView mEmptyText;

        // arguments data source
        private List<G1417> mSourceOfDct;
        private G1211 mDeptInfo;
        private G1417 mDoct;
        private String mTypeID;

        private List<G1412> mOrderDates;

        /**
         * Writes key_dates into the bundle it is given and uses that same bundle as the arguments,
         * so the caller's bundle is changed too.
         */
        public static DctAppintTimeSelectFragment newInstance(final Bundle fromActivityBundle, List<G1412> dates) {

            DctAppintTimeSelectFragment f = new DctAppintTimeSelectFragment();
            fromActivityBundle.putParcelableArrayList("key_dates", (ArrayList<? extends Parcelable>) dates);

            f.setArguments(fromActivityBundle);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent; the fragment manager attaches the returned view to the
            // container.
            View root = View.inflate(getActivity(), R.layout.fragment_expandable_list, null);

            mExListView = (ExpandableListView) root.findViewById(android.R.id.list);
            mEmptyText = (TextView) root.findViewById(android.R.id.empty);
            mEmptyText.setText(R.string.msg_no_record);
            // The empty view shows the no-record message when the adapter has no groups, that is
            // when no dates were returned.
            mExListView.setEmptyView(mEmptyText);

            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Arguments are read here rather than in onCreateView, and the adapter is built right
            // after, once mOrderDates and mSourceOfDct are set.
            handleArgument();

            mExListView.setAdapter(new DctAppintTimeSelectAdapter(getActivity(), mOrderDates, mSourceOfDct));
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
        }

        private void handleArgument() {

            Bundle fromActivityBundle = getArguments();
            // The same source list the activity header used; the adapter groups these sources by
            // date and time region.
            mSourceOfDct = (List<G1417>) fromActivityBundle.getSerializable("key_dcts");
            mDeptInfo = (G1211) fromActivityBundle.getSerializable("Dept");
            mDoct = (G1417) fromActivityBundle.getSerializable("Dct");
            mTypeID = fromActivityBundle.getString("type_id");
            mOrderDates = fromActivityBundle.getParcelableArrayList("key_dates");
        }
    }

    /**
     * Groups are the order dates, in response order. Each group has at most one child: a grid of
     * that date's time regions, built once in the constructor.
     */
    public static class DctAppintTimeSelectAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private List<G1412> mOrderDates;
        private List<List<G1417>> mTimeRegionsOfOrderDates;

        public DctAppintTimeSelectAdapter(Context context, List<G1412> orderDates, List<G1417> regSourcesOfDct) {

            mContext = context;
            mOrderDates = orderDates;
            mTimeRegionsOfOrderDates = new ArrayList<List<G1417>>();

            groupBy(regSourcesOfDct);
        }

        /**
         * Makes one entry in mTimeRegionsOfOrderDates per date, at the same index as the date,
         * which getChild and getChildrenCount rely on. For each date it scans every source and
         * keeps only the first source seen for each time region. For example, sources on that date
         * with regions 1, 2, 1 give a group holding the first region-1 source and the region-2
         * source.
         */
        private void groupBy(List<G1417> regSourcesOfDct) {

            for (int orderDateIndx = 0; orderDateIndx < mOrderDates.size(); ++orderDateIndx) {

                G1412 orderDate = mOrderDates.get(orderDateIndx);

                List<G1417> timeRegionsOfCurrentOrderDate = new ArrayList<G1417>();
                SparseBooleanArray timeRegionOfCurrentOrderDateHelper = new SparseBooleanArray();

                for (int regSourceIndx = 0; regSourceIndx < regSourcesOfDct.size(); ++regSourceIndx) {

                    G1417 regSource = regSourcesOfDct.get(regSourceIndx);

                    // The group's date must be non-null. A source is matched by its order date, or
                    // by its plain date only when the order date is null.
                    if (orderDate.getOrderDate().equals(regSource.getOrderDate() == null ? regSource.getDate() : regSource.getOrderDate())) {

                        // The time region must parse as an integer; the SparseBooleanArray is
                        // created fresh for each date, so the same region may appear under several
                        // dates.
                        int nTimeRegion = Integer.valueOf(regSource.getTimeRegion());
                        if (!timeRegionOfCurrentOrderDateHelper.get(nTimeRegion, false)) {

                            timeRegionOfCurrentOrderDateHelper.put(nTimeRegion, true);
                            timeRegionsOfCurrentOrderDate.add(regSource);
                        }
                    }
                }

                mTimeRegionsOfOrderDates.add(timeRegionsOfCurrentOrderDate);
            }
        }

        @Override
        public int getGroupCount() {
            return mOrderDates.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // one grid of the date's time regions
            return mTimeRegionsOfOrderDates.get(groupPosition).isEmpty() ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mOrderDates.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // childPosition is ignored because each group has only its one grid child.
            return mTimeRegionsOfOrderDates.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * IDs are plain positions, which change when the data changes, so they are declared
         * unstable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupViewHolder holder;

            // View-holder pattern: a fresh row gets its holder as the tag, and a recycled row
            // reuses the holder stored there.
            if (convertView == null) {

                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dct_time_select_group, parent, false);

                holder.date = (TextView) convertView.findViewById(R.id.item_dct_time_sel_grp_date);
                holder.weekPos = (TextView) convertView.findViewById(R.id.item_dct_time_sel_grp_week_time);
                holder.timeRegionName = (TextView) convertView.findViewById(R.id.item_dct_time_sel_grp_time_region);

                convertView.setTag(holder);
            } else {

                holder = (GroupViewHolder) convertView.getTag();
            }

            G1412 header = (G1412) getGroup(groupPosition);
            holder.date.setText(header.getOrderDate());

            try {

                // Shows the weekday name (pattern E) of the date, parsed as yyyy-MM-dd. On a
                // ParseException the trace is printed and the weekday text is left as it was.
                holder.weekPos.setText(CommonUtils.phareDateFormat("E", CommonUtils.stringPhaseDate(header.getOrderDate(), "yyyy-MM-dd")));
            } catch (ParseException e) {

                e.printStackTrace();
            }

            // The time-region label is hidden here because the regions appear in the child grid
            // instead.
            holder.timeRegionName.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * The NestedGridView is reused across rows, but its adapter and click listener are
         * replaced on every bind, so they always point at this group's list.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final NestedGridView childGrdView;

            if (convertView == null) {

                childGrdView = new NestedGridView(mContext);
                convertView = childGrdView;
            } else {

                childGrdView = (NestedGridView) convertView;
            }

            childGrdView.setGravity(Gravity.CENTER);
            // GridView spacing is in raw pixels, so 10 here does not scale with screen density,
            // unlike the dp-converted spacing of the time-point grid.
            childGrdView.setHorizontalSpacing(10);
            final List<G1417> data = (List<G1417>) getChild(groupPosition, childPosition);
            childGrdView.setAdapter(new DctApppointTimeSelectGrdAdapter(mContext, data));
            childGrdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The group's order date travels in extra and reaches goToConfirm as the OrderDate.
                    AppintDateSelectEvent event = new AppintDateSelectEvent();
                    event.type = 4;
                    event.data = data.get(position);
                    event.extra = ((G1412) getGroup(groupPosition)).getOrderDate();
                    EventBus.getDefault().post(event);
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returns false because the cells take their own clicks through the grid's item
            // listener, not through child selection.
            return false;
        }

    }

    /**
     * Shared by both expandable adapters, which inflate the same group layout and find the same
     * three text views in it.
     */
    static class GroupViewHolder {

        TextView date;
        TextView weekPos;
        TextView timeRegionName;
    }

    /**
     * Passes 0 as the layout resource because getView inflates item_grd_dct_time_sel itself.
     */
    public static class DctApppointTimeSelectGrdAdapter extends ArrayAdapter<G1417> {

        private String[] mTimeRegionDict;

        public DctApppointTimeSelectGrdAdapter(Context context, List<G1417> objects) {
            super(context, 0, objects);

            // Labels for the time regions, indexed from zero while region numbers start at one.
            mTimeRegionDict = context.getResources().getStringArray(R.array.timeRegion);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grd_dct_time_sel, parent, false);
            }

            TextView timeRegion = (TextView) convertView.findViewById(android.R.id.text1);

            G1417 timeRegionData = getItem(position);
            // The region number is one-based: region 2 shows mTimeRegionDict[1]. A region of 0, or
            // one above the array length, throws ArrayIndexOutOfBoundsException.
            timeRegion.setText(mTimeRegionDict[Integer.valueOf(timeRegionData.getTimeRegion()) - 1]);

            return convertView;
        }
    }

    /**
     * Shows the time regions of one order date as group headers, each expanded over a three-column
     * grid of that region's time points.
     */
    public static class DctAppointTimePointSelectFragment extends BaseFragment {

        private ExpandableListView mExListView;
        private TextView mEmptyText;
        private View mLoadingView;
        private BaseExpandableListAdapter mAdapter;

        private G1211 mDeptInfo;
        private G1417 mDoct;
        private String mTypeID;

        private List<G1417> mSourceOfDct;
        private String mOrderDate;

        /**
         * Stores the chosen date under orderDate in the given bundle, which then becomes the
         * fragment's arguments next to the activity's extras.
         */
        public static DctAppointTimePointSelectFragment newInstance(final Bundle fromActivityBundle, String orderDate) {

            DctAppointTimePointSelectFragment fragment = new DctAppointTimePointSelectFragment();

            fromActivityBundle.putString("orderDate", orderDate);

            fragment.setArguments(fromActivityBundle);
            return fragment;
        }

        /**
         * setLayerType exists from API 11 (Honeycomb), which the annotation declares for this
         * method.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View root = View.inflate(getActivity(), R.layout.fragment_expandable_list, null);

            mLoadingView = root.findViewById(R.id.progressContainer);
            mExListView = (ExpandableListView) root.findViewById(android.R.id.list);
            mEmptyText = (TextView) root.findViewById(android.R.id.empty);
            // The empty text is shown when the chosen date has no matching sources, so the adapter
            // has no groups.
            mEmptyText.setText(R.string.text_empty_no_doctor);
            mExListView.setEmptyView(mEmptyText);

            mExListView.setDivider(getResources().getDrawable(R.drawable.shape_dash_line));
            // Draws the list in a software layer, so the dashed divider shape is drawn by the
            // software renderer rather than by hardware acceleration.
            mExListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Converts 1dp to whole pixels: at a density of 2.0 the divider is 2 pixels high, and
            // the cast truncates any fraction.
            mExListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

            mExListView.setGroupIndicator(null);
            // groups stay expanded; swallow clicks on their headers
            mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });

            return root;
        }

        private void handleArgument() {

            Bundle fromActivityBundle = getArguments();

            mSourceOfDct = (List<G1417>) fromActivityBundle.getSerializable("key_dcts");
            mDeptInfo = (G1211) fromActivityBundle.getSerializable("Dept");
            mDoct = (G1417) fromActivityBundle.getSerializable("Dct");
            mTypeID = fromActivityBundle.getString("type_id");
            mOrderDate = fromActivityBundle.getString("orderDate");
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            handleArgument();

            // The first call builds the adapter for mOrderDate. A later call on the same fragment
            // instance refreshes the existing adapter with the arguments instead of building a new
            // one.
            if (mAdapter == null) {

                mAdapter = new DctApppointTimePointSelectAdapter(getActivity(), mOrderDate, mSourceOfDct);
                mExListView.setAdapter(mAdapter);
            } else {

                ((DctApppointTimePointSelectAdapter) mAdapter).updateDate(mOrderDate, mSourceOfDct);
                mAdapter.notifyDataSetChanged();
            }

            // Every group is expanded with animation; since group clicks are swallowed, they
            // cannot be collapsed by the user.
            for (int i = 0; i < mAdapter.getGroupCount(); ++i) {

                mExListView.expandGroup(i, true);
            }
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
        }
    }

    /**
     * Groups are the distinct time regions of one order date, in the order they first occur among
     * the sources; the single child of each group is a grid of every source in that region.
     */
    public static class DctApppointTimePointSelectAdapter extends BaseExpandableListAdapter {

        private String mSelectedOrderDate;
        private Context mContext;
        /**
         * mTimeRegionOfSpecifiedDate holds the first source of each region and serves as the group
         * headers.
         */
        private List<G1417> mSourcesOfDct, mTimeRegionOfSpecifiedDate;
        private String[] mTimeRegionArray;
        /**
         * Maps a date#region key to all matching sources; getChild finds a header's list by
         * rebuilding its key.
         */
        private Map<String, List<G1417>> mGroupedSourcesOfATimeRegionOfSpecifiedDate;

        private int mDpSpace;
        private String mWeekPos;

        public DctApppointTimePointSelectAdapter(Context context, String date, List<G1417> sourcesOfDct) {

            mContext = context;
            mTimeRegionArray = mContext.getResources().getStringArray(R.array.timeRegion);
            mGroupedSourcesOfATimeRegionOfSpecifiedDate = new HashMap<String, List<G1417>>();


            // Runs before mDpSpace is set, which is fine because updateDate only groups the data
            // and formats the weekday.
            updateDate(date, sourcesOfDct);

            // 12dp in pixels, used as the grids' vertical spacing and, halved, as their padding.
            mDpSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        }

        /**
         * Fields are set before groupBy because groupBy reads mSourcesOfDct. The map is cleared
         * here, while groupBy replaces the header list itself, so no group from an earlier date
         * survives.
         */
        public void updateDate(String date, List<G1417> sourcesOfDct) {

            mSelectedOrderDate = date;
            mSourcesOfDct = sourcesOfDct;
            mGroupedSourcesOfATimeRegionOfSpecifiedDate.clear();

            groupBy(date);

            try {
                // One weekday is computed per date and shown on every group header. If parsing
                // fails, mWeekPos keeps its earlier value, which is null on the first call.
                mWeekPos = CommonUtils.phareDateFormat("E", CommonUtils.stringPhaseDate(date, "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        private void groupBy(String date) {

            mTimeRegionOfSpecifiedDate = new ArrayList<G1417>();

            int n = mSourcesOfDct.size();
            for (int sourceIndx = 0; sourceIndx < n; ++sourceIndx) {

                G1417 source = mSourcesOfDct.get(sourceIndx);

                // A source matches when either its plain date or its order date equals the
                // selected date, a looser match than the one the date-list adapter uses.
                if (date.equals(source.getDate()) || date.equals(source.getOrderDate())) {

                    // The key takes the order date, or the plain date when the order date is null,
                    // plus # and the region. For example, a source with no order date, plain date
                    // D and region 1 gets the key D#1.
                    String key = generateATimeRegionKey(source);
                    if (mGroupedSourcesOfATimeRegionOfSpecifiedDate.containsKey(key)) {

                        mGroupedSourcesOfATimeRegionOfSpecifiedDate.get(key).add(source);
                    } else {

                        List<G1417> sourceOfATimeRegion = new ArrayList<G1417>();
                        sourceOfATimeRegion.add(source);
                        mGroupedSourcesOfATimeRegionOfSpecifiedDate.put(key, sourceOfATimeRegion);
                        // Only the first source under a new key becomes a header, so each header
                        // has at least one source in its list.
                        mTimeRegionOfSpecifiedDate.add(source);
                    }
                }
            }
        }

        @Override
        public int getGroupCount() {

            return mTimeRegionOfSpecifiedDate.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Always one child, the grid, since every header came with at least one source.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {

            return mTimeRegionOfSpecifiedDate.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // The key is rebuilt from the header with the same generateATimeRegionKey used in
            // groupBy, which keeps header and list lookups aligned.
            G1417 header = (G1417) getGroup(groupPosition);
            String key = generateATimeRegionKey(header);
            return mGroupedSourcesOfATimeRegionOfSpecifiedDate.get(key);
        }

        private String generateATimeRegionKey(G1417 target) {

            return new StringBuilder().append(target.getOrderDate() == null ? target.getDate() : target.getOrderDate()).append("#").append(target.getTimeRegion()).toString();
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

            GroupViewHolder holder;
            if (null == convertView) {

                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dct_time_select_group, parent, false);

                // The white background is set only when the row is first inflated; recycled rows
                // keep it.
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));

                holder.date = (TextView) convertView.findViewById(R.id.item_dct_time_sel_grp_date);
                holder.weekPos = (TextView) convertView.findViewById(R.id.item_dct_time_sel_grp_week_time);
                holder.timeRegionName = (TextView) convertView.findViewById(R.id.item_dct_time_sel_grp_time_region);

                convertView.setTag(holder);
            } else {

                holder = (GroupViewHolder) convertView.getTag();
            }

            G1417 header = (G1417) getGroup(groupPosition);

            // Shows the order date, or the plain date when the order date is null, the same choice
            // the grouping key makes.
            holder.date.setText(header.getOrderDate() == null ? header.getDate() : header.getOrderDate());
            holder.weekPos.setText(mWeekPos);
            // One-based region lookup, as in the time-region grid: region 3 shows
            // mTimeRegionArray[2].
            holder.timeRegionName.setText(mTimeRegionArray[Integer.valueOf(header.getTimeRegion()) - 1]);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final NestedGridView childGrdView;

            // Gravity, colour, spacing, padding and the three columns are set only on a newly
            // created grid, since a recycled grid keeps them.
            if (null == convertView) {

                childGrdView = new NestedGridView(mContext);
                convertView = childGrdView;

                childGrdView.setGravity(Gravity.CENTER);
                childGrdView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                childGrdView.setVerticalSpacing(mDpSpace);
                // Half of the 12dp spacing on every side: 6dp, about 12 pixels at density 2.0.
                childGrdView.setPadding(mDpSpace / 2, mDpSpace / 2, mDpSpace / 2, mDpSpace / 2);
                childGrdView.setNumColumns(3);
            } else {

                childGrdView = (NestedGridView) convertView;
            }

            final List<G1417> data = (List<G1417>) getChild(groupPosition, childPosition);
            // The adapter and listener are replaced on each bind, so a recycled grid shows and
            // reports the current group's sources.
            childGrdView.setAdapter(new TimePointSelectAdapter(mContext, data));

            childGrdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppintDateSelectEvent event = new AppintDateSelectEvent();
                    event.type = 4;
                    event.data = data.get(position);
                    // Sends the adapter's selected date rather than the source's own date fields,
                    // so the confirmation screen gets the date the user chose.
                    event.extra = mSelectedOrderDate;
                    EventBus.getDefault().post(event);
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Grid cells for single time points; each cell's text is built from the source's start and end
     * times by CommonUtils.formatTimePoint.
     */
    public static class TimePointSelectAdapter extends ArrayAdapter<G1417> {

        public TimePointSelectAdapter(Context context, List<G1417> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                // Inflates the same cell layout as the time-region grid and writes into its
                // android.R.id.text1 view.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grd_dct_time_sel, parent, false);
            }

            TextView timePoint = (TextView) convertView.findViewById(android.R.id.text1);

            G1417 timePointData = getItem(position);
            timePoint.setText(CommonUtils.formatTimePoint(timePointData.getStartTime(), timePointData.getEndTime()));

            return convertView;
        }
    }
}
