/*
 * Lists the family accounts of the signed-in user and lets the user add one through the options
 * menu. onCreate builds the views, registers for EventBus events and fetches the accounts with a
 * 5113 request whose body carries the current user's info. The response is mapped into a list of
 * T_Phr_BaseInfo that refills the list the adapter was built with. A member event rebuilds the
 * menu, refreshes the header name and fetches the list again after a delay.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TBase;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.ui.adapter.FamilyManageAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭管理
 */

public class FamilyManageActivity extends BaseActivity {
    /**
     * Tag passed along with the member request.
     */
    private final static String TAG = FamilyManageActivity.class.getSimpleName();
    ListView mLvMembers;
    FamilyManageAdapter mAdapter;
    TextView mTvCurFamilyMember;
    View mLoadingView;
    TextView mEmptyText;
    /**
     * The list instance given to the adapter in initViews; it is refilled in place on each
     * successful load.
     */
    List<T_Phr_BaseInfo> mMemberList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faimily_manage);

        // 显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        addChangeFamilyButton();
        initViews();
        initEvents();
        EventBus.getDefault().register(this);
        // Called after initViews, since the callback writes to the list and adapter created there.
        loadFamilyMemberNewAsync();

    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*绑定菜单并初始化菜单*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_family_add, menu);
        // The add item sits in the action bar when there is room, otherwise in the overflow menu.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_family_add_new), MenuItemCompat
                .SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the add screen; the item is still passed on to the base class, whose result is
        // returned.
        if (item.getItemId() == R.id.menu_family_add_new) {
            openActivity(FamilyAddNewActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        mTvCurFamilyMember = (TextView) findViewById(R.id.family_manager_current_member);
        mLvMembers = (ListView) findViewById(android.R.id.list);
        mLoadingView = findViewById(R.id.loadingview);
        mEmptyText = ((TextView) findViewById(R.id.empty_text));
        mMemberList = new ArrayList<T_Phr_BaseInfo>();

        mAdapter = new FamilyManageAdapter(this, mMemberList);
        mLvMembers.setAdapter(mAdapter);

        mLvMembers.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLvMembers.setEmptyView(mEmptyText);

        /*加载当前家庭账号的姓名*/
        T_Phr_BaseInfo member = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // Shares one helper with the event handler, which calls it again after the current account
        // changes.
        updatefamilyName(member);
    }

    private void updatefamilyName(T_Phr_BaseInfo member) {
        // Only a null name falls back to the phone number; an empty name is shown as it is.
        if (member.getName() != null) {
            mTvCurFamilyMember.setText(String.format(getString(R.string.text_current_family_member), member.getName()));
        } else {
            mTvCurFamilyMember.setText(String.format(getString(R.string.text_current_family_member), member.getSelfPhone()));
        }
    }

    /**
     * 收到就诊人事件后，刷新菜单并重新加载就诊人的列表
     *
     * @param member 触发的就诊人事件
     */
    public void onEvent(T_Phr_BaseInfo member) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // After 600 ms the options menu is rebuilt, the header shows the current member and the
        // member list is reloaded. Each event schedules its own run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.invalidateOptionsMenu(FamilyManageActivity.this);
                updatefamilyName(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
                loadFamilyMemberNewAsync();
            }
        }, 600L);
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 加载家庭账号。
     */
    private void loadFamilyMemberNewAsync() {
        // The body and an empty T_UserInfo are set before the id is written, because that write
        // goes through getBody().getUserInfo() and needs both to exist.
        final TRequest<TBase> request = new TRequest<TBase>();
        TRequest.commonHeader(request, 5113, true);
        /** body里必须携带用户账户信息*/
        request.setBody(new TBase());
        request.getBody().setUserInfo(new T_UserInfo());
        // The current user comes from GlobalSettings; the id copied into the body comes from the
        // same object.
        T_UserInfo userInfo = GlobalSettings.INSTANCE.getCurrentUser();
        TRequest.commonUserValidation(request, userInfo);
        request.getBody().getUserInfo().setUserId(userInfo.getUserId());

        // The loading view is attached to the request, and the TypeToken gives the generic type
        // the response is mapped into.
        GWINet.connect()
                .createRequest()
                .postGWI(null, request)
                .fromGWI()
                .setLoadingView(mLoadingView)
                .mappingInto(new TypeToken<List<T_Phr_BaseInfo>>() {
                })
                .execute(TAG,
                        new RequestCallback() {

                            @Override
                            public void onRequestSuccess(Object o) {
                                // The raw callback delivers an Object, which is cast to the list
                                // type named by the TypeToken.
                                List<T_Phr_BaseInfo> result = (List<T_Phr_BaseInfo>) o;
                                mMemberList.clear();// 先清空，再加载
                                if (result != null && !result.isEmpty()) {
                                    mMemberList.addAll(result);
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onRequestError(RequestError error) {
                                CommonUtils.showError(FamilyManageActivity.this,
                                        (Exception) error.getException());
                            }
                        });

    }


}
