/*
 * Home screen shell holding HomeFragment, with the current family member's name in the action bar
 * subtitle. showCurrentMember rebuilds that subtitle from global login state. It runs on creation,
 * resume, a new intent, a successful login result and the local logout broadcast. The logout
 * receiver is registered in initEvents and removed in onDestroy.
 */
package com.peldalin.selfplatform.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.HomeFragment;

/**
 * 首页：医院功能宫格（HomeFragment）。未登录也可使用，需要登录的功能由 HomeFragment 先打开登录页（38177）。
 * 副标题显示当前就诊人，登录、注销后随之更新；个人中心在宫格里（HospitalPersonalActivity）。
 */
public class HomeActivity extends BaseActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /** HomeFragment 打开登录页的请求码 */
    public static final int REQUEST_LOGIN = 38177;

    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver only acts on logout; any other
            // intent is ignored.
            if ("com.peldalin.phr.ACTION_BORADCAST_LOGOUT".equals(intent.getAction())) {
                Logger.d(TAG, "logout");
                showCurrentMember();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setTitle(GlobalSettings.INSTANCE.getHospitalName());
        // The fragment is added only when the container is empty, so a recreated activity keeps
        // its restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.home_fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_fragment_container, new HomeFragment()).commit();
        }
        showCurrentMember();
    }

    @Override
    protected void initEvents() {
        IntentFilter filter = new IntentFilter("com.peldalin.phr.ACTION_BORADCAST_LOGOUT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 其他界面以 CLEAR_TOP|SINGLE_TOP 回到首页
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls see the newest launch rather
        // than the first.
        setIntent(intent);
        showCurrentMember();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 个人中心、家庭成员切换后回来时刷新
        showCurrentMember();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves the subtitle as it was; onResume refreshes it in either case.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            showCurrentMember();
        }
    }

    /**
     * 副标题：已登录时为当前就诊人，未登录为“未登录”
     */
    private void showCurrentMember() {
        T_Phr_BaseInfo member = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        if (GlobalSettings.INSTANCE.isIsLogined() && member != null) {
            String name = member.getName();
            // A missing name, an empty one, or the literal text "null" falls back to the member's
            // phone number.
            if (name == null || name.length() == 0 || "null".equalsIgnoreCase(name)) {
                name = member.getSelfPhone();
            }
            getSupportActionBar().setSubtitle(getString(R.string.text_current_family_member, name));
        } else {
            getSupportActionBar().setSubtitle("未登录");
        }
    }
}
