/*
 * Hosts ChargeListFragment, which loads the current member's bound cards and payment orders
 * itself. The fragment is placed only on first creation, since a recreated activity gets it back
 * from the fragment manager. After a successful return from card binding, a new instance replaces
 * it so the list loads again.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.ChargeListFragment;

/**
 * 缴费记录：当前就诊人各张诊疗卡的支付订单（ChargeListFragment，1016）
 */
public class PayRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_record);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();
        if (savedInstanceState == null) {
            showChargeList();
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 放入（或换上）新的订单列表，它自己加载绑定的卡和订单
     */
    private void showChargeList() {
        // replace rather than add, so a second call swaps the old fragment out instead of stacking
        // another on top of it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pay_record_content, new ChargeListFragment())
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从列表的“立即绑定”绑卡回来后重新加载
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only a RESULT_OK return reloads; a cancelled binding keeps the current list.
            showChargeList();
        }
    }

    @Override
    public void onBackPressed() {
        // Called after super so the exit animation applies to this finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
