/*
 * A dialog listing appointment time points, one row per G1417, showing the formatted start and end
 * time and the number of slots left. Rows with no slots left are disabled, so the list ignores
 * taps on them. Enabled rows carry their G1417 in the row tag, so an item click listener can read
 * the chosen point from the clicked view. show(text, listener) adds the confirm button and then
 * displays the dialog.
 */
package com.peldalin.selfplatform.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import java.util.List;

/**
 * 预约分时：列出某医生某时段的各时间点（开始-结束，剩余号数），每行的 tag 为其 G1417。
 * 已约满的时间点不可选。
 */
public class DoctorAppointTimeSelectDialog extends BaseDialog {
    private ListView mLvTimePoints;

    public DoctorAppointTimeSelectDialog(Context context, List<G1417> timePoints) {
        super(context);
        // The layout goes into the content frame, so its list can be found with the dialog's
        // findViewById.
        setDialogContentView(R.layout.dialog_list_view);
        showHeader(true);
        showFooter(true);
        setTitle(context.getString(R.string.booking_time_select_title));
        mLvTimePoints = (ListView) findViewById(android.R.id.list);
        mLvTimePoints.setAdapter(new TimePointAdapter(context, timePoints));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Only enabled rows reach this listener, because full time points are disabled in the
        // adapter.
        mLvTimePoints.setOnItemClickListener(listener);
    }

    public void show(String buttonText, DialogInterface.OnClickListener listener) {
        // This is the right-hand button, so which is BUTTON_POSITIVE. A null listener just
        // dismisses.
        setRightButton(buttonText, listener);
        show();
    }

    private static class TimePointAdapter extends ArrayAdapter<G1417> {

        public TimePointAdapter(Context context, List<G1417> objects) {
            // The resource id is 0 because getView inflates its own layout and the ArrayAdapter
            // default view is never used.
            super(context, 0, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returns false because some rows can be disabled through isEnabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // A haveCount of 3 enables the row and shows "（剩余3）". A count of 0 or less disables it
            // and shows "（已约满）".
            return getItem(position).getHaveCount() > 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            G1417 timePoint = getItem(position);
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(CommonUtils.formatTimePoint(timePoint.getStartTime(), timePoint.getEndTime())
                    + (timePoint.getHaveCount() > 0 ? "（剩余" + timePoint.getHaveCount() + "）" : "（已约满）"));
            // Disabled rows also get disabled text, so full time points look greyed.
            text.setEnabled(isEnabled(position));
            // The tag is set on every bind, so a recycled row always carries the point it shows.
            convertView.setTag(timePoint);
            return convertView;
        }
    }
}
