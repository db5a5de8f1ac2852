/*
 * A base class for activities. onCreate initialises the global settings before the framework
 * restores state and then registers the activity with AppManager. onDestroy drops pending Handler
 * work and unregisters the activity. Subclasses use its helpers to open activities with a left
 * slide, show toasts, and run AsyncTasks jobs behind a modal progress dialog or a loading view.
 * The home and change-patient action bar items stay off until addHomeButton or
 * addChangeFamilyButton sets a flag and rebuilds the menu. onOptionsItemSelected then handles Up,
 * home and change-patient.
 */
package com.peldalin.selfplatform.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.AppManager;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.ui.FamilyExchangeActivity;

/**
 * 所有界面的基类：跳转（带滑动动画）、提示、三种异步任务、返回/首页/切换就诊人菜单，以及AppManager登记。
 * 子类在onCreate中自行调用initViews()和initEvents()。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Class name used when GlobalSettings returns no home activity.
     */
    private static final String DEFAULT_HOME_ACTIVITY = "com.peldalin.selfplatform.ui.HomeActivity";

    /** 子类按需创建（有的子类先判断是否为null），这里不预先创建。 */
    protected Handler mHandler;

    /**
     * Read only in onCreateOptionsMenu, so a change takes effect only after the menu is
     * invalidated, which the add methods do.
     */
    private boolean mShowHomeButton;
    private boolean mShowChangeFamilyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先初始化全局设置：super.onCreate可能恢复用到它的Fragment
        GlobalSettings.INSTANCE.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // A null token removes every callback and message, so delayed work a subclass posted
            // does not run after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    public void openActivity(Class<?> clz) {
        // Null extras give a plain intent with no extras.
        openActivity(clz, null);
    }

    public void openActivity(Class<?> clz, Bundle extras) {
        Intent intent = new Intent(this, clz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Called straight after startActivity so the left-slide animation replaces the default one
        // for this transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void openActivityForResult(Class<?> clz, int requestCode) {
        // This variant carries no extras. The result arrives in onActivityResult with the given
        // requestCode.
        startActivityForResult(new Intent(this, clz), requestCode);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showLongToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public void finish(int enterAnim, int exitAnim) {
        finish();
        // Called after finish so the given pair replaces the default closing animation. Callers
        // here pass the push_right pair to reverse openActivity's slide.
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** 在ActionBar上加“首页”按钮：回到首页，并清掉首页之上的界面。 */
    protected void addHomeButton() {
        mShowHomeButton = true;
        // Causes onCreateOptionsMenu to run again, so the new flag takes effect.
        supportInvalidateOptionsMenu();
    }

    /** 在ActionBar上显示当前就诊人的姓名，点击后切换就诊人。 */
    protected void addChangeFamilyButton() {
        mShowChangeFamilyButton = true;
        supportInvalidateOptionsMenu();
    }

    /** 不可取消的进度对话框中执行异步任务。 */
    public <T> void doForcableAsyncTask(Context ctx, CharSequence message, AsyncCallback<T> callback) {
        // false makes the progress dialog non-cancellable; doCancellableAsyncTask passes true.
        AsyncTasks.doAsyncTask(toActivity(ctx), message, callback, false);
    }

    /** 可取消的进度对话框中执行异步任务。 */
    public <T> void doCancellableAsyncTask(Context ctx, CharSequence message, AsyncCallback<T> callback) {
        AsyncTasks.doAsyncTask(toActivity(ctx), message, callback, true);
    }

    /** 执行期间显示loadingView。 */
    public <T> void doProgressAsyncTask(View loadingView, AsyncCallback<T> callback) {
        AsyncTasks.doAsyncTask(loadingView, callback);
    }

    private Activity toActivity(Context ctx) {
        // A Context that is not an Activity, such as the application context, falls back to this
        // activity so the progress dialog has a window to attach to.
        return ctx instanceof Activity ? (Activity) ctx : this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mShowChangeFamilyButton) {
            // With no current family account, no item is added even when the flag is set.
            T_Phr_BaseInfo member = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
            if (member != null) {
                // 没有姓名时显示手机号，与就诊人管理界面一致
                String name = member.getName() != null ? member.getName() : member.getSelfPhone();
                // The change-patient item is added before the home item, which sets their order in
                // the action bar.
                MenuItem item = menu.add(Menu.NONE, R.id.menu_base_change_family, Menu.NONE, name);
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                        | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
        if (mShowHomeButton) {
            MenuItem item = menu.add(Menu.NONE, R.id.menu_base_home, Menu.NONE, R.string.base_menu_home);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                    | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow finishes with the right-slide pair, reversing the left slide used to open
        // screens.
        if (id == android.R.id.home) {
            // 多数子类已自行finish后再调用super，这里不再重复
            if (!isFinishing()) {
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
            return true;
        } else if (id == R.id.menu_base_home) {
            goHome();
            return true;
        } else if (id == R.id.menu_base_change_family) {
            openFamilyExchange();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goHome() {
        String home = GlobalSettings.INSTANCE.getHomeActivity();
        if (home == null) {
            home = DEFAULT_HOME_ACTIVITY;
        }
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), home);
        // CLEAR_TOP removes the activities above an existing home instance, and SINGLE_TOP
        // delivers the intent to that instance instead of creating a new one. This activity is
        // also finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void openFamilyExchange() {
        // Protected, so a subclass can send the change-patient item somewhere else.
        openActivity(FamilyExchangeActivity.class);
    }
}
