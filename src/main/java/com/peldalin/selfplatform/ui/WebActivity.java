/*
 * 替身（stand-in）：这里没有真正的银行网页支付（支付方式 "14"）。页面在本机生成（不访问任何地址），
 * 只显示订单，并总是回答“未支付”。它没有任何办法把订单置为已支付：没有按钮、应用设置、日期或启动参数能做到；
 * 只有测试自己调用网关替身的 GatewayServer.payOrder(订单号) 才会把订单置为已支付。
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.pay.zhifubao.AliPayActivity;
import com.peldalin.selfplatform.ui.base.BaseActivity;

/**
 * 银行网页支付（替身）：在 WebView 中显示本机生成的支付页，内容为订单和“未支付”
 */
public class WebActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mWebView = (WebView) findViewById(R.id.web_view);

        // With no extras an empty Bundle is used, so orderLines always gets a non-null argument.
        Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"/></head><body>");
        html.append("<h3>网上支付</h3>");
        // Each order line is HTML-escaped before it is wrapped in a paragraph, so characters such
        // as < or & in order data show as text.
        for (String line : AliPayActivity.orderLines(bundle, false)) {
            html.append("<p>").append(TextUtils.htmlEncode(line)).append("</p>");
        }
        html.append("<p><b>支付结果：未支付</b></p>");
        html.append("<p>本机没有接入银行网页支付，订单保持未支付。</p>");
        html.append("</body></html>");
        // A null base URL and history URL load the page as local data with no origin. The UTF-8
        // encoding matches the meta charset.
        mWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
    }

    @Override
    protected void initEvents() {
    }
}
