package com.peldalin.selfplatform.ui;

import android.app.Activity;
import android.view.View;

import com.peldalin.phr.csszxyy.R;

import java.util.Calendar;

/** Shared steps of the report tests: waiting for a screen's loading view, moving its month selector. */
final class ReportFlow {

    private ReportFlow() {
    }

    /** Waits until the screen's loading view is gone (the card look-up and the query both finished). */
    static void loaded(final Activity screen) throws Exception {
        PayFlow.waitUntil(() -> screen.findViewById(R.id.loadingview).getVisibility() == View.GONE);
    }

    /** Taps "上一月" until the month selector shows the month of the day this many days ago, waiting each time. */
    static void showMonthOf(Activity screen, int daysAgo) throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        int months = (now.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - day.get(Calendar.MONTH);
        for (int i = 0; i < months; i++) {
            screen.findViewById(R.id.month_select_prev).performClick();
            loaded(screen);
        }
    }
}
