/*
 * Shows the current family member's check orders and prescriptions, grouped in an expandable list.
 * Loading runs in two chained requests: first the member's bound cards, then the orders for the
 * first non-null card. If the member has no card, a dialog offers binding. A successful bind comes
 * back through onActivityResult with request code 1 and restarts the chain. mChecks is the list
 * the adapter was built with, and results reach it through the adapter's addAll.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1615;
import com.peldalin.selfplatform.ui.adapter.ECheckNavAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 检查导航：当前就诊人就诊卡上的检查单、处方（1615），按执行科室和挂号分组；点一张进入缴费明细
 */
public class ECheckNavActivity extends BaseActivity {
    public static final String TAG = ECheckNavActivity.class.getSimpleName();
    private View mLoadingView;
    private ExpandableListView mCheckListView;
    private TextView mEmptyText;
    /**
     * Backing list handed to the adapter; new results go in through mAdapter.addAll rather than by
     * replacing this field.
     */
    private List<G1615> mChecks;
    private ECheckNavAdapter mAdapter;
    /**
     * Captured once in onCreate, so a reload after binding queries the same member even if the
     * global current member has changed meanwhile.
     */
    private T_Phr_BaseInfo mMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_check_nav);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        initViews();
        initEvents();
        loadCardBindingAsync(mMember);
    }

    @Override
    protected void initViews() {
        mLoadingView = findViewById(R.id.loadingview);
        mCheckListView = (ExpandableListView) findViewById(R.id.e_check_nav_list);
        mEmptyText = (TextView) findViewById(R.id.e_check_nav_empty);
        mChecks = new ArrayList<>();
        mAdapter = new ECheckNavAdapter(this, mChecks);
        mCheckListView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        // 点击检查单由适配器里的二级列表处理（打开PayDetailActivity）
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 绑卡回来后重新加载
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request code 1 matches the openActivityForResult call in the no-card dialog; a
            // cancelled bind does not reload.
            loadCardBindingAsync(mMember);
        }
    }

    /**
     * 加载绑定的就诊卡
     * @param memberInfo 就诊人信息
     */
    private void loadCardBindingAsync(T_Phr_BaseInfo memberInfo) {
        ApiCodeTemplate.loadBindedCardAsync(this, mLoadingView, TAG, memberInfo, new RequestCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
                // A null or empty card list is treated the same way: the user either binds a card
                // now or sees the no-card message in the empty view.
                if (result == null || result.isEmpty()) {
                    CommonUtils.showNoCardDialog(ECheckNavActivity.this, new INoCardCallback() {
                        @Override
                        public void isBindNow(boolean isBind) {
                            if (isBind) {
                                openActivityForResult(HosCardOperationActivity.class, 1);
                            } else {
                                mEmptyText.setText(R.string.msg_empty_no_card);
                                mEmptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    for (ExT_Phr_CardBindRec cardInfo : result) {
                        if (cardInfo != null) {
                            loadECheckNavAsync(cardInfo);
                            // Only the first non-null card is queried; the return stops the loop,
                            // so later cards are never loaded.
                            return;
                        }
                    }
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(ECheckNavActivity.this, (Exception) error.getException());
            }
        });
    }

    /**
     * 加载就诊卡的检查单、处方，并展开全部科室
     */
    private void loadECheckNavAsync(ExT_Phr_CardBindRec cardInfo) {
        ApiCodeTemplate.loadECheckNavAsync(TAG, mLoadingView, cardInfo, new RequestCallback<List<G1615>>() {
            @Override
            public void onRequestSuccess(List<G1615> result) {
                List<G1615> checks = new ArrayList<>();
                if (result != null) {
                    // Null entries are stripped before copying so the adapter never receives null
                    // orders.
                    CommonUtils.removeNull(result);
                    checks.addAll(result);
                }
                mAdapter.addAll(checks);
                // Every group is expanded so all departments show their orders without extra taps;
                // this must run after addAll so getGroupCount reflects the new data.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mCheckListView.expandGroup(i);
                }
                // The empty view is attached only after the first load, so the empty message does
                // not flash while the request is still running.
                mCheckListView.setEmptyView(mEmptyText);
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(ECheckNavActivity.this, (Exception) error.getException());
            }
        });
    }
}
