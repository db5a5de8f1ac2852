package com.peldalin.selfplatform.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.TestGateway;
import com.peldalin.selfplatform.db.DBController;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Shared test steps: a fresh session against the gateway stand-in, polling the main looper, the home tiles. */
final class StartFlow {

    private StartFlow() {
    }

    /** Gateway at its seed, no saved or current login, no hospital parameters loaded. */
    static void freshStart() {
        TestGateway.start();
        GlobalSettings.INSTANCE.getHospitalParams().clear();
        GlobalSettings.INSTANCE.setIsLogined(false);
        GlobalSettings.INSTANCE.setCurrentUser(null);
        GlobalSettings.INSTANCE.setCurrentFamilyAccount(null);
        DBController.INSTANCE.clearLogin();
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The next activity the given one starts (waiting for it). */
    static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The home grid's cell at this position, as its adapter makes it (the grid lays out only the visible rows). */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Titles of the home grid's cells, in order. */
    static String titles(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (i > 0) sb.append(',');
            sb.append(((TextView) cell(grid, i).findViewById(R.id.homeItemText)).getText());
        }
        return sb.toString();
    }

    /** Taps the home tile with this title, as a user does. */
    static void tapTile(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = cell(grid, i);
            if (title.equals(((TextView) cell.findViewById(R.id.homeItemText)).getText().toString())) {
                grid.performItemClick(cell, i, grid.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tile " + title + " in " + titles(grid));
    }
}
