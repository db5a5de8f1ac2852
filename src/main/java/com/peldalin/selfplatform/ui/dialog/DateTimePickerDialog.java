/*
 * A dialog whose content is a DateTimePicker in the given mode, with header and footer shown. The
 * value methods forward to the picker, and the formatted string's pattern depends on the picker's
 * mode.
 */
package com.peldalin.selfplatform.ui.dialog;

import android.content.Context;

import com.peldalin.selfplatform.ui.base.BaseDialog;
import com.peldalin.selfplatform.ui.view.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期（或时间）的对话框。按钮由调用者设置，在按钮监听中读取getCurrentDate()。
 */
public class DateTimePickerDialog extends BaseDialog {

    private DateTimePicker mPicker;

    public DateTimePickerDialog(Context context, DateTimePicker.Mode mode) {
        super(context);
        // The picker is built in code and placed with setDialogContentView(View), replacing the
        // frame's content.
        mPicker = new DateTimePicker(context, mode);
        setDialogContentView(mPicker);
        showHeader(true);
        showFooter(true);
    }

    public void setCurrentDate(long millis) {
        mPicker.setCurrentDate(millis);
    }

    public void setMaxDate(long millis) {
        mPicker.setMaxDate(millis);
    }

    public Calendar getCurrentDate() {
        return mPicker.getCurrentDate();
    }

    /** 日期为“yyyy年MM月dd日”，时间为“HH:mm”。 */
    public String getCurrentDateTimeString() {
        String pattern;
        // Any mode other than time or dateTime uses the date-only pattern. HH is 24-hour, so 9 pm
        // prints as "21:00".
        switch (mPicker.getMode()) {
            case time:
                pattern = "HH:mm";
                break;
            case dateTime:
                pattern = "yyyy年MM月dd日 HH:mm";
                break;
            default:
                pattern = "yyyy年MM月dd日";
                break;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(getCurrentDate().getTime());
    }
}
