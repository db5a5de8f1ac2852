/*
 * Shows a department's doctors as an expandable list in one of two modes set by the caller:
 * same-day registration or appointment. In registration mode it loads today's doctors. In
 * appointment mode it either loads the single OrderDate it was given, or first asks the server for
 * bookable dates and loads the first one. Each successful load refills doctorList and builds a new
 * DoctorExpandAdapter for that day with every group expanded. The date picker sends a chosen day
 * back through onClick, which reloads the list, and an ErrorDataType event on EventBus closes the
 * screen.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1412;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.adapter.DoctorExpandAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import de.greenrobot.event.EventBus;

import hotchemi.stringpicker.StringPickerDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DoctorActivity extends BaseActivity implements StringPickerDialog.OnClickListener {

    /**
     * Reused across loads: each successful load clears it and refills it with the non-null doctors
     * before a new adapter is built on it.
     */
    private List<G1417> doctorList;
    private DoctorExpandAdapter adapter;
    private ExpandableListView listView;
    private G1211 deptInfo;
    /**
     * Read from the int type_id extra, which defaults to 2. It is passed unchanged to every server
     * request and to the adapter.
     */
    private int typeID;
    private TextView hospitalDpt;
    /**
     * True, which is also the default when the extra is absent, selects registration mode. False
     * selects appointment mode, which changes the loading path in initViews and the toast in
     * onEvent.
     */
    boolean isTypeRegist;
    private TextView mEmptyText;
    private View loadingView;
    private Button mBtnDate;
    G1017 mSubHos;

    /**
     * Dates offered by the picker. It stays null until the date request or the registration load
     * fills it, and until then onDateSelectClick falls back to today.
     */
    private List<String> mDaysRange = null;

    /**
     * When the caller passes an OrderDate, appointment mode loads just that day and hides the date
     * button.
     */
    String orderDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);
        // Created before initViews because initViews starts the requests whose callbacks fill this
        // list.
        doctorList = new ArrayList<G1417>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        initViews();
        // Registered here so onEvent receives ErrorDataType posts; onDestroy unregisters it, so
        // events stop reaching a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returning true consumes every group click, so groups expanded by generateNewAdapter stay
     * open when their header is tapped.
     */
    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            //只有一组记录，且不能自动收缩, 不能点击
            return true;
        }
    };

    /**
     * EventBus finds this subscriber by its onEvent name for ErrorDataType posts. It shows the
     * error toast matching the mode and closes the screen with the slide-out animation.
     */
    public void onEvent(ErrorDataType type) {
        if (isTypeRegist) {
            showToast(R.string.msg_error_regist_data);
        } else {
            showToast(R.string.msg_error_appoint_data);
        }
        finish(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loadingview);
        hospitalDpt = (TextView) findViewById(R.id.hospitalDpt);
        Intent intent = getIntent();
        isTypeRegist = intent.getBooleanExtra("is_type_regist", true);
        typeID = intent.getIntExtra("type_id", 2);
        // Dept is dereferenced just below and by every request, so callers must always supply it.
        deptInfo = (G1211) intent.getSerializableExtra("Dept");
        orderDate = intent.getStringExtra("OrderDate");

        mSubHos = intent.getParcelableExtra("key_sub_hospital");
        if (mSubHos != null) {
            hospitalDpt.setText("【" + mSubHos.getHospName() + " - " + deptInfo.getDeptName() + "】");
        } else {
            hospitalDpt.setText("【" + deptInfo.getDeptName() + "】");
        }

        listView = (ExpandableListView) findViewById(R.id.doctorList);
        mEmptyText = (TextView) findViewById(R.id.text_empty);
        listView.setEmptyView(mEmptyText);
        mBtnDate = (Button) findViewById(R.id.doctor_day_select);
        // Registration mode hides and disables the date button and loads today. Appointment mode
        // without an OrderDate fetches the bookable dates first. With an OrderDate it loads only
        // that day.
        if (isTypeRegist) {
            mBtnDate.setEnabled(false);
            mBtnDate.setVisibility(View.GONE);
            initRegistData();
        } else if (orderDate == null) {
            // 获取系统日期范围
            getAppointMentDate();
        } else {
            initAppointmentData(orderDate, orderDate);
            mBtnDate.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvents() {
        listView.setOnGroupClickListener(mOnGroupClickListener);
    }

    /**
     * 获取所有预约日期范围
     */
    private void getAppointMentDate() {
        // Asks for the bookable dates of this type and department. On success the dates replace
        // mDaysRange, and the first date in server order becomes both the button label and the day
        // that is loaded.
        ApiCodeTemplate.getAppointMentDateAsync(null, "DoctorActivity", loadingView, typeID, deptInfo.getDeptID(), null, new RequestCallback<List<G1412>>() {

            @Override
            public void onRequestSuccess(List<G1412> result) {
                if (result != null && !result.isEmpty()) {
                    // The list is created once and cleared on later calls, so the picker reflects
                    // only the latest response; null entries are skipped.
                    if (mDaysRange == null) {
                        mDaysRange = new LinkedList<String>();
                    } else {
                        mDaysRange.clear();
                    }
                    for (G1412 dayInfo : result) {
                        if (dayInfo != null) {
                            mDaysRange.add(dayInfo.getOrderDate());
                        }
                    }
                    // 添加完所有范围后，再做加载数据
                    mBtnDate.setText(mDaysRange.get(0));
                    initAppointmentData(mDaysRange.get(0), mDaysRange.get(0));
                } else {
                    // No bookable dates: a toast and the empty text are shown, and no doctor
                    // request is made.
                    showToast(R.string.msg_empty_no_appointment);
                    mEmptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(DoctorActivity.this, (Exception) error.getException());
                mEmptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化预约数据
     */
    public void initAppointmentData(final String startDate, String endDate) {
        // startDate is final because the callback hands it to the adapter as the displayed day.
        // Every caller in this file passes the same value for start and end, so a single day's
        // doctors are loaded.
        ApiCodeTemplate.loadAppointDoctorsAsync("DoctorActivity", loadingView, typeID, deptInfo.getDeptID(), startDate, endDate, new RequestCallback<List<G1417>>() {
            @Override
            public void onRequestSuccess(List<G1417> result) {
                // Only a non-empty result replaces doctorList and rebuilds the adapter. A null or
                // empty result only empties the adapter already on screen, if there is one.
                if (result != null && result.size() > 0) {
                    doctorList.clear();
                    for (G1417 doctor : result) {
                        if (doctor != null) {
                            doctorList.add(doctor);
                        }
                    }
                    generateNewAdapter(doctorList, startDate);
                    Logger.i("TimeCount", "Finished!");
                } else {
                    clearData();
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(DoctorActivity.this, (Exception) error.getException());
                mEmptyText.setVisibility(View.VISIBLE);
                clearData();
            }
        });
    }

    /**
     * Builds a fresh adapter each time, wrapping the date in a one-element range, then expands
     * every group; with 3 groups, for example, groups 0, 1 and 2 are expanded.
     */
    private void generateNewAdapter(List<G1417> list, String date) {
        List<String> currentDayRange = new LinkedList<String>();
        currentDayRange.add(date);
        adapter = new DoctorExpandAdapter(list, currentDayRange, this, typeID, deptInfo, isTypeRegist, mSubHos);
        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        //设置组是否可展开
        listView.setOnGroupClickListener(mOnGroupClickListener);
        // With no groups the empty text is shown. Only registration mode swaps in its own message;
        // appointment mode keeps the layout's text.
        if (adapter.getGroupCount() <= 0) {
            if (isTypeRegist) {
                mEmptyText.setText(R.string.text_empty_no_doctor_registered);
            }

            mEmptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化平台当前日期数据
     */
    public void initRegistData() {

        // Registration mode requests without dates. The day recorded for the adapter and the
        // picker is the device's current date in yyyy-MM-dd form.
        ApiCodeTemplate.loadRegistDoctorsAsync("DoctorActivity", loadingView, typeID, deptInfo.getDeptID(), new RequestCallback<List<G1417>>() {
            @Override
            public void onRequestSuccess(List<G1417> result) {
                CommonUtils.removeNull(result);
                String nowString = CommonUtils.phareDateFormat("yyyy-MM-dd", new Date());
                if (result != null && result.size() > 0) {
                    doctorList.clear();
                    for (G1417 doctor : result) {
                        if (doctor != null) {
                            doctorList.add(doctor);
                        }
                    }

                    // Replaced by a one-element list holding today, so the picker offers only
                    // today in this mode.
                    mDaysRange = new LinkedList<String>();
                    mDaysRange.add(nowString);
                    generateNewAdapter(doctorList, nowString);
                } else {
                    clearData();
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(DoctorActivity.this, (Exception) error.getException());
                clearData();
            }
        });
    }

    /**
     * Empties the adapter already on screen. Before any adapter has been set there is nothing to
     * clear and the call does nothing.
     */
    public void clearData() {
        if (listView.getAdapter() != null) {
            DoctorExpandAdapter adapter = (DoctorExpandAdapter) listView.getExpandableListAdapter();
            adapter.clear();
        }
    }

    /**
     * Opens a string picker over mDaysRange, or over today's date alone if no range has been
     * loaded. The values travel in the bundle under the key taken from a string resource, and the
     * choice comes back through onClick.
     */
    public void onDateSelectClick(View v) {
        StringPickerDialog dialog = new StringPickerDialog();
        Bundle bundle = new Bundle();
        String[] values;
        if (mDaysRange == null || mDaysRange.isEmpty()) {
            values = new String[]{CommonUtils.phareDateFormat("yyyy-MM-dd", new Date())};
        } else {
            values = mDaysRange.toArray(new String[0]);
        }
        bundle.putStringArray(getString(R.string.string_picker_dialog_values), values);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "DoctorActivity");

    }

    /**
     * Handles the picked date. Dates after the fixed cutoff first raise the fee notice, and then
     * that single day's doctors are loaded and the button is relabeled. If the value fails to
     * parse, the stack trace is printed and loading still goes ahead.
     */
    @Override
    public void onClick(String tag, String value) {
        try {
            Date selectedDate = CommonUtils.stringPhaseDate(value, "yyyy-MM-dd");
            Calendar targetCal = Calendar.getInstance();
            // Calendar months are zero-based. The cutoff is the last second of April 2016, so every
            // day from 1 May 2016 on (parsed at midnight) is "after" it.
            targetCal.set(2016, Calendar.APRIL, 30, 23, 59, 59);
            if (selectedDate.after(targetCal.getTime())) {
                showAlertNoFreeDialog();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        initAppointmentData(value, value);
        mBtnDate.setText(value);
    }


    /**
     * Notice dialog that ignores touches outside it and closes only through its confirm button. It
     * is shown alongside the load started in onClick rather than before it.
     */
    private void showAlertNoFreeDialog() {

        BaseDialog dialog = new BaseDialog(DoctorActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示");
        dialog.setContent("从2016年5月开始,预约挂号不再免挂号费。");
        dialog.showHeader(true);
        dialog.showFooter(true);
        dialog.setRightButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Home finishes the screen with the slide animation, then still passes the item on to the
     * superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty marker type: posting an instance on the default EventBus makes a live DoctorActivity
     * close with an error toast.
     */
    public static class ErrorDataType {
    }
}
