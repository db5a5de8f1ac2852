/*
 * Shows a date wheel and a 24-hour time wheel from one inflated layout, and the mode fixed at
 * construction decides which wheels are visible. Callers seed both wheels with setCurrentDate, may
 * cap the date wheel with setMaxDate, and read the result back through getCurrentDate. When a
 * wheel is hidden, getCurrentDate fills its part from today's date or from midnight.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.peldalin.phr.csszxyy.R;

import java.util.Calendar;

/**
 * 日期/时间选择控件（滚轮样式），由DateTimePickerDialog使用。
 */
public class DateTimePicker extends LinearLayout {

    /**
     * date hides the time wheel, time hides the date wheel, and dateTime shows both.
     */
    public enum Mode {
        date, time, dateTime
    }

    private final Mode mMode;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    public DateTimePicker(Context context, Mode mode) {
        super(context);
        mMode = mode;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_date_time_picker, this, true);
        mDatePicker = (DatePicker) findViewById(R.id.date_time_picker_date);
        mTimePicker = (TimePicker) findViewById(R.id.date_time_picker_time);
        mTimePicker.setIs24HourView(true);
        mDatePicker.setVisibility(mode == Mode.time ? View.GONE : View.VISIBLE);
        mTimePicker.setVisibility(mode == Mode.date ? View.GONE : View.VISIBLE);
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Both wheels are set whatever the mode, and getCurrentDate ignores a hidden wheel.
     * Calendar.MONTH is zero-based, which is the form DatePicker.updateDate expects.
     */
    public void setCurrentDate(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
    }

    public void setMaxDate(long millis) {
        mDatePicker.setMaxDate(millis);
    }

    /** 选中的日期时间；只选日期时时间为当天0点。 */
    public Calendar getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        // clear() drops the seconds and milliseconds that getInstance carries, so the result holds
        // only the fields set below; in date mode the time stays 00:00:00.000.
        cal.clear();
        // In time mode the hidden date wheel is ignored and today's date is used.
        if (mMode == Mode.time) {
            Calendar now = Calendar.getInstance();
            cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        } else {
            cal.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
        // Example: in dateTime mode with the wheels at 2015-06-01 and 08:30, the result is
        // 2015-06-01 08:30:00.000.
        if (mMode != Mode.date) {
            cal.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            cal.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        }
        return cal;
    }
}
