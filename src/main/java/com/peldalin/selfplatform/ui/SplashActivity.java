/*
 * Startup screen that restores a saved login, then loads hospital parameters before opening
 * HomeActivity. restoreLogin runs synchronously from the local database and sets GlobalSettings
 * only when both the user and the family account exist. loadHospitalParams sends request 1014 with
 * a header built field by field. It turns the returned Item entries into a code-to-value map and
 * merges that into the hospital parameter map of GlobalSettings. Success and failure both end in
 * goHome, which opens the home screen and finishes this one.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1014;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 启动页：加载医院参数（1014），恢复上次的登录，然后进入首页。
 * 首页可匿名使用（只有需要登录的功能才要求登录），所以不论是否登录都直接进入首页。
 */
public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        initViews();
        initEvents();

        // Login is restored synchronously first, before the parameter request is started.
        restoreLogin();
        loadHospitalParams();
    }

    @Override
    protected void initViews() {
        mLoadingView = findViewById(R.id.splash_loading);
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 恢复本地保存的登录用户与当前家庭成员
     */
    private void restoreLogin() {
        T_UserInfo user = DBController.INSTANCE.getUser();
        T_Phr_BaseInfo familyAccount = DBController.INSTANCE.getFamilyAccount();
        // Both records must exist. If either is missing, nothing in GlobalSettings is changed
        // here.
        if (user != null && familyAccount != null) {
            GlobalSettings.INSTANCE.setCurrentUser(user);
            GlobalSettings.INSTANCE.setCurrentFamilyAccount(familyAccount);
            GlobalSettings.INSTANCE.setIsLogined(true);
        }
    }

    /**
     * 查询全部医院参数（ParameterCode 为空）放入 GlobalSettings
     */
    private void loadHospitalParams() {
        doProgressAsyncTask(mLoadingView, new AsyncCallback<Map<String, String>>() {

            @Override
            public Map<String, String> callAsync() throws Exception {
                // Function code, app type code, app code and request time are filled one by one.
                // The time uses the pattern yyyy-MM-dd HH:mm:ss.
                Request<T1014> request = new Request<T1014>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(1014);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                request.setBody(new T1014());
                request.getBody().setHospCode(WebUtil.HOSP_CODE);

                JSONObject items = WebUtil.httpExecute(request, true);
                // 只有一个参数时 Item 是单个对象
                JSONArray array = items.optJSONArray("Item");
                if (array == null) {
                    array = new JSONArray();
                    if (items.optJSONObject("Item") != null) {
                        array.put(items.getJSONObject("Item"));
                    }
                }
                Map<String, String> params = new HashMap<String, String>();
                // Example: Items [{ParameterCode:A, ParameterValue:1}, {ParameterCode:B}] give
                // {A=1, B=""}. getString throws when a code is missing, which fails the whole
                // load, and a repeated code keeps the last value.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject param = array.getJSONObject(i);
                    params.put(param.getString("ParameterCode"), param.optString("ParameterValue", ""));
                }
                return params;
            }

            @Override
            public void onPostCall(Map<String, String> params) {
                // putAll merges, so keys already present that are not returned are kept, and
                // returned keys overwrite old values.
                GlobalSettings.INSTANCE.getHospitalParams().putAll(params);
                goHome();
            }

            @Override
            public void onCallFailed(Exception e) {
                // 参数没加载到也进入首页（只显示个人中心），提示原因
                Logger.e(TAG, "loadHospitalParams failed: " + e);
                // An exception with no message falls back to the generic service-disconnected
                // string before the screen still moves on.
                if (e.getLocalizedMessage() != null)
                    showToast(e.getLocalizedMessage());
                else
                    showToast(R.string.msg_service_disconnected);
                goHome();
            }
        });
    }

    private void goHome() {
        openActivity(HomeActivity.class);
        // Finishing after the open takes the splash off the back stack, so Back from the home
        // screen does not return here.
        finish();
    }
}
