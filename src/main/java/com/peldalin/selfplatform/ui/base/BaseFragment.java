/*
 * getBaseActivity casts the host activity to BaseActivity, which throws ClassCastException for any
 * other host.
 */
package com.peldalin.selfplatform.ui.base;

import android.support.v4.app.Fragment;

/**
 * 界面中Fragment的基类，宿主必须是BaseActivity。
 */
public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
