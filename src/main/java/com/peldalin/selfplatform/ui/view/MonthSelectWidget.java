/*
 * Keeps the selected month as a Calendar on its first day at midnight and shows it between
 * previous and next buttons. A click steps the month, refreshes the label and the next-button
 * state, then reports the month's first and last day as yyyy-MM-dd to the listener. setCurrentDate
 * and setMaxDate change the month without notifying the listener, and both clamp it so it does not
 * pass the max date's month. A next click is ignored once that month is reached, while stepping
 * back has no lower bound.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 按月选择查询区间：“上一月 / yyyy年MM月 / 下一月”。默认为当前月，不能选到maxDate所在月之后。
 * 区间为所选月的第一天到最后一天（yyyy-MM-dd）。
 */
public class MonthSelectWidget extends LinearLayout implements View.OnClickListener {

    /**
     * Called after each previous or next click that changes the month, with the new month's first
     * and last day.
     */
    public interface OnMonthSelectListener {
        void onMonthSelect(String start, String end);
    }

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final SimpleDateFormat mMonthFormat = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);

    /** 所选月份的第一天 */
    private Calendar mMonth;
    /**
     * null means there is no upper limit.
     */
    private Date mMaxDate;
    private OnMonthSelectListener mListener;

    private View mBtnPrev;
    private View mBtnNext;
    private TextView mTvMonth;

    public MonthSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_month_select, this, true);
        mBtnPrev = findViewById(R.id.month_select_prev);
        mBtnNext = findViewById(R.id.month_select_next);
        mTvMonth = (TextView) findViewById(R.id.month_select_text);
        mBtnPrev.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mMonth = firstDayOfMonth(new Date());
        updateViews();
    }

    /** {开始日期, 结束日期} */
    public String[] getCurrentSelectDate() {
        // Working on a clone keeps mMonth on day 1. Example: for February 2016, getActualMaximum
        // gives 29, so the result is {"2016-02-01", "2016-02-29"}.
        Calendar end = (Calendar) mMonth.clone();
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{mDateFormat.format(mMonth.getTime()), mDateFormat.format(end.getTime())};
    }

    public void setMonthSelectListener(OnMonthSelectListener listener) {
        mListener = listener;
    }

    public void setMaxDate(Date maxDate) {
        mMaxDate = maxDate;
        // The month is clamped before the refresh so the label and the next button show the
        // clamped month.
        limitToMaxDate();
        updateViews();
    }

    public void setCurrentDate(Date date) {
        mMonth = firstDayOfMonth(date);
        limitToMaxDate();
        updateViews();
    }

    @Override
    public void onClick(View v) {
        // A next click while canGoNext is false, or a click from any other view, returns without
        // refreshing or notifying.
        if (v == mBtnPrev) {
            mMonth.add(Calendar.MONTH, -1);
        } else if (v == mBtnNext && canGoNext()) {
            mMonth.add(Calendar.MONTH, 1);
        } else {
            return;
        }
        updateViews();
        if (mListener != null) {
            String[] dates = getCurrentSelectDate();
            mListener.onMonthSelect(dates[0], dates[1]);
        }
    }

    private boolean canGoNext() {
        // Both sides are day 1 at midnight, so next is allowed only while the month is strictly
        // earlier than the max date's month. For a max of 2015-06-20 and a selected June,
        // before(June 1) is false.
        return mMaxDate == null || mMonth.before(firstDayOfMonth(mMaxDate));
    }

    private void limitToMaxDate() {
        // after() on two first-of-month values moves the month back only when it lies in a later
        // month than the max date.
        if (mMaxDate != null && mMonth.after(firstDayOfMonth(mMaxDate))) {
            mMonth = firstDayOfMonth(mMaxDate);
        }
    }

    private void updateViews() {
        mTvMonth.setText(mMonthFormat.format(mMonth.getTime()));
        mBtnNext.setEnabled(canGoNext());
    }

    /**
     * clear() resets the time and all other fields, so two results for the same month are equal
     * under before and after; only the year and the month survive.
     */
    private static Calendar firstDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        cal.clear();
        cal.set(year, month, 1);
        return cal;
    }
}
