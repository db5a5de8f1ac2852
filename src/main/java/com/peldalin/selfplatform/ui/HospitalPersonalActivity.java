/*
 * Personal-centre screen that shows the current family member's name and routes each menu entry to
 * its screen. Every click first checks the login flag in GlobalSettings and sends a logged-out
 * user to LoginActivity instead. The family-management entry is hidden when the hospital
 * parameters lack the "HasFamilyManagement" function. Logout is confirmed in a dialog. It then
 * clears the demo data and the user, login flag and family account in GlobalSettings, sends a
 * local logout broadcast and closes this screen.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.DemoGenerator;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

public class HospitalPersonalActivity extends BaseActivity {

    private TextView mUser;
    View mFamilyManageDivider;
    View mFamilyManageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hos_personal);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The name is re-read on every onStart, so a name edited on another screen shows up when
		// the user returns here.
		T_Phr_BaseInfo familyMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
		// A name that is empty, or the literal text "null" in any letter case, falls back to the
		// placeholder label; any other name is shown as is.
		if(!TextUtils.isEmpty(familyMember.getName()) && !"null".equalsIgnoreCase(familyMember.getName())){
			mUser.setText(GlobalSettings.INSTANCE.getCurrentFamilyAccount().getName());
		} else {
			if(!TextUtils.isEmpty(familyMember.getSelfPhone()) && !"null".equalsIgnoreCase(familyMember.getSelfPhone())){
                mUser.setText("用户");
			} else {
                mUser.setText("用户");
			}
		}
	}

	@Override
	protected void initViews() {
		mUser = (TextView) findViewById(R.id.hos_personal_user);
        mFamilyManageDivider = findViewById(R.id.hos_personal_family_manage_divider);
        mFamilyManageLayout = findViewById(R.id.hos_personal_family_manage);
        // The divider and the entry are hidden together, so no lone divider is left behind when
        // the function is off.
        if (!HospitalParams.hasFunction(GlobalSettings.INSTANCE.getHospitalParams(), "HasFamilyManagement")) {
        	mFamilyManageDivider.setVisibility(View.GONE);
        	mFamilyManageLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvents() {

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-right animation is applied after super.onBackPressed() has started finishing
		// the activity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// After finishing with the slide-right animation, the switch falls through to the
			// super call, which still gets the item.
			finish(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {

		// This check runs before any id is looked at, so every entry here, including settings and
		// logout, needs a logged-in user.
		if (!GlobalSettings.INSTANCE.isIsLogined()) {
			openActivity(LoginActivity.class);
			return;
		}

		int id = v.getId();
		if (id == R.id.hos_personal_modify_userinfo) {
			openActivity(HosPersonalInfoActivity.class);

		} else if (id == R.id.hos_personal_modify_pwd) {
			openActivity(PasswordModifiyActivity.class);

		} else if (id == R.id.hos_personal_bind) {
			openActivity(HosCardOperationActivity.class);

		} else if (id == R.id.hos_personal_check_report) {
			openActivity(ReportActivity.class);

		} else if (id == R.id.hos_personal_outpatient_fee) {
			openActivity(PayActivity.class);

		} else if (id == R.id.hos_personal_register_fee) {
			openActivity(RegisterInfoActivity.class);

		} else if (id == R.id.hos_personal_logout) {
				showLogoutDialog();
			} else if (id == R.id.hos_personal_family_manage) {
			openActivity(FamilyManageActivity.class);
		} else if (id == R.id.personal_setting) {
			openActivity(SettingActivity.class);
		}
	}

	private void showLogoutDialog() {

		// The dialog is declared final so that both button listeners can dismiss this same
		// instance.
		final BaseDialog logoutDialog = new BaseDialog(this);

		logoutDialog.showHeader(true);
		logoutDialog.showFooter(true);
		logoutDialog.setTitle("用户注销");
		logoutDialog.setContent("你确定要注销吗？");
		logoutDialog.setTwoButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog and leaves the login state untouched.
						logoutDialog.dismiss();
					}
				}, "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // 清除模拟数据
                        DemoGenerator.logout();
						// The global session is nulled before the broadcast is sent, so any
						// receiver that handles the logout already finds no current user or family
						// account.
						GlobalSettings.INSTANCE.setCurrentUser(null);
						GlobalSettings.INSTANCE.setIsLogined(false);
						GlobalSettings.INSTANCE.setCurrentFamilyAccount(null);
						logoutDialog.dismiss();

						// 将结果广播出去
						Intent intent = new Intent();
						// Only receivers registered through LocalBroadcastManager in this process,
						// for this exact action string, receive this intent.
						intent.setAction("com.peldalin.phr.ACTION_BORADCAST_LOGOUT");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
						finish();
					}
				});
		logoutDialog.show();
	}
}
