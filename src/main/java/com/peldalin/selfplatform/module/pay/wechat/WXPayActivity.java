/*
 * 替身（stand-in）：这里没有真正的微信支付。本界面不联系任何支付服务，只显示订单（含预支付号），并总是回答“未支付”。
 * 它没有任何办法把订单置为已支付：没有按钮、应用设置、日期或启动参数能做到；
 * 只有测试自己调用网关替身的 GatewayServer.payOrder(订单号) 才会把订单置为已支付。
 */
package com.peldalin.selfplatform.module.pay.wechat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.pay.zhifubao.Product;
import com.peldalin.selfplatform.ui.base.BaseActivity;

/**
 * 微信支付（替身）：显示订单号、预支付号、商品、金额、卡号和姓名，支付结果为“未支付”
 */
public class WXPayActivity extends BaseActivity {

    private TextView mTvOrder;
    private TextView mTvNote;
    private Button mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stand_in);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mTvOrder = (TextView) findViewById(R.id.pay_stand_in_order);
        mTvNote = (TextView) findViewById(R.id.pay_stand_in_note);
        mBtnBack = (Button) findViewById(R.id.pay_stand_in_back);

        Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Product product = (Product) bundle.getSerializable("Product");
        StringBuilder text = new StringBuilder();
        text.append("订单号：").append(bundle.getString("OrderNo"));
        text.append("\n预支付号：").append(bundle.getString("PrepayId"));
        if (product != null) {
            text.append("\n商品：").append(product.getSubject());
            text.append("\n收款方：").append(product.getBody());
            text.append("\n金额：￥").append(product.getPrice());
        }
        if (bundle.getString("CardValue") != null) {
            text.append("\n卡号：").append(bundle.getString("CardValue"));
        }
        if (bundle.getString("Name") != null) {
            text.append("\n姓名：").append(bundle.getString("Name"));
        }
        mTvOrder.setText(text);
        mTvNote.setText("本机没有接入微信支付，订单保持未支付。");
    }

    @Override
    protected void initEvents() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
