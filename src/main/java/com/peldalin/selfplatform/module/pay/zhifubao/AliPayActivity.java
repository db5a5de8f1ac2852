/*
 * 替身（stand-in）：这里没有真正的支付宝。本界面不联系任何支付服务，只显示订单，并总是回答“未支付”。
 * 它没有任何办法把订单置为已支付：没有按钮、应用设置、日期或启动参数能做到；
 * 只有测试自己调用网关替身的 GatewayServer.payOrder(订单号) 才会把订单置为已支付。
 */
package com.peldalin.selfplatform.module.pay.zhifubao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付宝支付（替身）：显示订单号、商品、金额、卡号和姓名，支付结果为“未支付”。
 * 也是其他支付替身（ExternalPartner、WXPayActivity）共用的界面，WebActivity 共用 orderLines
 */
public class AliPayActivity extends BaseActivity {

    /**
     * Filled once in initViews with the joined order lines.
     */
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

        // With no extras an empty Bundle is used, so the screen shows only the order line as
        // "订单号：null" and skips every other line.
        Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // Lines are joined with newlines into one text view; subclasses change the lines by
        // overriding orderLines(Bundle).
        mTvOrder.setText(TextUtils.join("\n", orderLines(bundle)));
        // The note always says that the order stays unpaid; only the payment name changes between
        // subclasses.
        mTvNote.setText("本机没有接入" + payName() + "，订单保持未支付。");
    }

    /** 界面上的订单各行（WXPayActivity 加预支付号） */
    protected List<String> orderLines(Bundle bundle) {
        // This screen always includes the payee and name lines.
        return orderLines(bundle, true);
    }

    /** 说明文字中的支付方式名称 */
    protected String payName() {
        return "支付宝";
    }

    /** 订单各行：订单号、商品、收款方、金额、卡号、姓名；withPayee 为 false 时（WebActivity）不含收款方和姓名 */
    public static List<String> orderLines(Bundle bundle, boolean withPayee) {
        // Read as Serializable, so the caller must have put a Product under "Product"; a missing
        // entry gives null.
        Product product = (Product) bundle.getSerializable("Product");
        List<String> lines = new ArrayList<String>();
        // The order line always comes first, even when OrderNo is missing; WXPayActivity relies on
        // this when it inserts at index 1.
        lines.add("订单号：" + bundle.getString("OrderNo"));
        // Without a product, the subject, payee and amount lines are all left out.
        if (product != null) {
            lines.add("商品：" + product.getSubject());
            if (withPayee) {
                lines.add("收款方：" + product.getBody());
            }
            // The price is shown as given after the yuan sign, e.g. price "12.50" gives
            // "金额：￥12.50".
            lines.add("金额：￥" + product.getPrice());
        }
        if (bundle.getString("CardValue") != null) {
            lines.add("卡号：" + bundle.getString("CardValue"));
        }
        // With every field present and withPayee true there are six lines; with withPayee false
        // the payee and name lines drop, leaving four.
        if (withPayee && bundle.getString("Name") != null) {
            lines.add("姓名：" + bundle.getString("Name"));
        }
        return lines;
    }

    @Override
    protected void initEvents() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the screen; nothing about the order changes.
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
}
