/*
 * Shows the hospital name, address and traffic guide, with a button that hands the address to a
 * map app, and hosts the department position list below them. The hospital info is read from the
 * app memory cache when present. Otherwise one request fetches it, shows the first entry and
 * stores it in the cache under a key that another screen also uses. The position fragment is added
 * only on first creation, because the fragment manager restores it after recreation.
 */
package com.peldalin.selfplatform.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.cache.AppMemoryCache;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1013;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.DepartPositionFramgment;

import java.util.List;

/**
 * 地图导航（首页，无需登录）：医院地址和交通指南，可交给手机上的地图应用导航；下方列出各科室位置。
 * 医院信息与医院介绍共用缓存 key_cache_hospital_info。
 */
public class MapNavActivity extends BaseActivity {

    private static final String TAG = MapNavActivity.class.getSimpleName();

    private TextView mTvHosName;
    private TextView mTvAddress;
    private TextView mTvTraffic;
    private Button mBtnOpenMap;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_nav);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();

        // Skipped on recreation, because replacing it again would throw away the restored fragment
        // instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.map_nav_depart_positions, new DepartPositionFramgment()).commit();
        }
        // Runs on every creation, including recreation, and returns at once from the cache after
        // the first successful load.
        loadHospitalInfoAsync();
    }

    @Override
    protected void initViews() {
        mTvHosName = (TextView) findViewById(R.id.map_nav_hos_name);
        mTvAddress = (TextView) findViewById(R.id.map_nav_address);
        mTvTraffic = (TextView) findViewById(R.id.map_nav_traffic);
        mBtnOpenMap = (Button) findViewById(R.id.map_nav_open_map);
        mLoadingView = findViewById(R.id.map_nav_loading);
    }

    @Override
    protected void initEvents() {
        mBtnOpenMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
    }

    /**
     * 以地址搜索的方式交给地图应用（geo:0,0?q=地址）
     */
    private void openMap() {
        // The point 0,0 with q makes the map app search for the address; Uri.encode escapes it,
        // for example a space becomes %20.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(mTvAddress.getText().toString())));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles geo URIs; a toast is shown instead of a crash.
            showToast(R.string.hosp_no_map_app);
        }
    }

    private void setValue(G1013.HospitalInfo info) {
        mTvHosName.setText(info.getHospitalName());
        mTvAddress.setText(info.getAddress());
        // A null traffic guide is shown as empty; otherwise the text goes through TextUtil.toDBC
        // before display.
        mTvTraffic.setText(info.getTrafficGuide() == null ? "" : TextUtil.toDBC(info.getTrafficGuide()));
        // The map button is enabled only for a non-empty address, since openMap builds its query
        // from the address text.
        mBtnOpenMap.setEnabled(info.getAddress() != null && info.getAddress().length() > 0);
    }

    private void loadHospitalInfoAsync() {
        AppMemoryCache cache = GlobalSettings.INSTANCE.getAppMemoryCache();
        // On a cache hit the info is shown without any request or loading view.
        if (cache.containsKey("key_cache_hospital_info")) {
            setValue((G1013.HospitalInfo) cache.get("key_cache_hospital_info"));
            return;
        }
        ApiCodeTemplate.loadHospitalInfoAsync(TAG, mLoadingView, new RequestCallback<List<G1013.HospitalInfo>>() {
            @Override
            public void onRequestSuccess(List<G1013.HospitalInfo> data) {
                // A null or empty result is treated as a service failure; nothing is cached, so
                // the next visit requests again.
                if (data == null || data.isEmpty()) {
                    showToast(R.string.msg_service_disconnected);
                    return;
                }
                // Only the first entry is shown and cached.
                G1013.HospitalInfo hospital = data.get(0);
                setValue(hospital);
                GlobalSettings.INSTANCE.getAppMemoryCache().put("key_cache_hospital_info", hospital);
            }

            @Override
            public void onRequestError(RequestError error) {
                // Nothing is cached on error, so a later visit requests again.
                CommonUtils.showError(MapNavActivity.this, (Exception) error.getException());
            }
        });
    }
}
