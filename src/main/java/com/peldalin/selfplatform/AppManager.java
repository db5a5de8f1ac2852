/*
 * Keeps one process-wide, lock-guarded list of live activities so they can all be finished
 * together. Activities register and unregister themselves, and killAllActivity empties the list
 * and then finishes every listed activity that is not already finishing.
 */
package com.peldalin.selfplatform;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用的 Activity 栈：BaseActivity 在 onCreate 时加入、onDestroy 时移除，
 * 以便一次关闭全部界面（如预约完成后返回首页）。
 */
public class AppManager {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final AppManager sInstance = new AppManager();

    private final LinkedList<Activity> mActivityStack = new LinkedList<Activity>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and already-listed activities are ignored, so registering an activity twice leaves
        // one entry.
        if (activity != null && !mActivityStack.contains(activity)) {
            mActivityStack.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * 结束栈中所有的 Activity
     */
    public void killAllActivity() {
        List<Activity> activities;
        synchronized (this) {
            // The list is copied and cleared under the lock, and the activities are finished
            // outside it, so removeActivity calls made as they are destroyed find nothing to
            // remove and never touch the list being walked.
            activities = new ArrayList<Activity>(mActivityStack);
            mActivityStack.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
