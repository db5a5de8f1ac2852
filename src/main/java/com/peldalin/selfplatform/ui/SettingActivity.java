/*
 * Settings screen that shows the version name of the installed app, read from the package manager
 * for this app's own package. Back navigation adds a slide-right transition.
 */
package com.peldalin.selfplatform.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.ui.base.BaseActivity;

/**
 * 设置：显示当前版本。
 */
public class SettingActivity extends BaseActivity {

    private TextView mTvVersion = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        // If the lookup throws NameNotFoundException, the label is set to empty text instead of
        // the screen failing.
        mTvVersion = (TextView) findViewById(R.id.setting_version);
        try {
            mTvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            mTvVersion.setText("");
        }
    }

    @Override
    protected void initEvents() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed finishes the activity, so it applies to
        // this exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
