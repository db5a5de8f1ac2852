/*
 * Shows a bank payment page in a WebView and turns the page's return link into a result screen.
 * onCreate reads the payer's name, card number and charge and makes an order number from the
 * current time. It then finds the views, installs the URL interceptor and starts the page request,
 * in that order. When the WebView is about to load an address starting with RETURN_URL, showResult
 * copies that address's query parameters into BocSuccessActivity and closes this screen.
 */
package com.peldalin.selfplatform.module.pay.boc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 中国银行网上支付：用 SelfAsyncTask 取银行支付页（地址为设置 boc_pay_url）显示在 WebView 中；
 * 页面的“返回商户”链接带回支付结果，打开 BocSuccessActivity。
 * 调用方传入 name、cardNum、chargeNum（旧挂号确认界面传的 chargeNum 是 double，这里按文字读取）。
 */
public class BocWebActivity extends BaseActivity {

    /** 银行页面返回商户时的地址，由本界面拦截 */
    private static final String RETURN_URL = "phrboc://result";

    /**
     * Found in initViews and also handed to SelfAsyncTask, which shows the fetched page in it.
     */
    private WebView mWebView;
    private String mName;
    private String mCardNum;
    /**
     * The charge as text, whatever type the caller put in the extras.
     */
    private String mChargeNum;
    /**
     * The local order number, used as the fallback when the return link carries none.
     */
    private String mOrderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boc_web);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An empty Bundle is used when no extras were passed, so the reads below give null instead
        // of throwing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        mName = extras.getString("name");
        mCardNum = extras.getString("cardNum");
        // extras.get accepts any type, so a double 12.5 becomes "12.5", a String passes through
        // unchanged, and a missing key stays null rather than becoming the text "null".
        mChargeNum = extras.get("chargeNum") == null ? null : String.valueOf(extras.get("chargeNum"));
        // The result is "BOC" followed by the 14 digits of the current local time.
        mOrderNum = "BOC" + CommonUtils.phareDateFormat("yyyyMMddHHmmss", new Date());

        // Order matters: the WebView must be found before its client is set, and the client must
        // be in place before the page loads, or the return link would load instead of being
        // caught.
        initViews();
        initEvents();
        loadPayPage();
    }

    @Override
    protected void initViews() {
        mWebView = (WebView) findViewById(R.id.boc_web_view);
    }

    @Override
    protected void initEvents() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the return address is consumed; returning false lets the WebView load every
                // other address itself.
                if (url != null && url.startsWith(RETURN_URL)) {
                    showResult(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 取银行支付页。SelfAsyncTask 把参数原样拼在地址后面，所以这里先做 URL 编码
     */
    private void loadPayPage() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each value is encoded before it is added, and a null value is sent as an empty string.
        params.add(new BasicNameValuePair("orderNum", encode(mOrderNum)));
        params.add(new BasicNameValuePair("cardNum", encode(mCardNum)));
        params.add(new BasicNameValuePair("name", encode(mName)));
        params.add(new BasicNameValuePair("chargeNum", encode(mChargeNum)));
        params.add(new BasicNameValuePair("returnUrl", encode(RETURN_URL)));
        new SelfAsyncTask(mWebView, this).execute(getString(R.string.boc_pay_url), params);
    }

    private void showResult(Uri result) {
        Intent intent = new Intent(this, BocSuccessActivity.class);
        // orderStatus is passed on unchecked and is null when the link lacks it.
        intent.putExtra("orderStatus", result.getQueryParameter("orderStatus"));
        // The bank's order number is preferred; the local one is used when the link has none.
        intent.putExtra("orderNum", result.getQueryParameter("orderNum") != null
                ? result.getQueryParameter("orderNum") : mOrderNum);
        intent.putExtra("cardNum", mCardNum);
        intent.putExtra("name", mName);
        intent.putExtra("chargeNum", mChargeNum);
        startActivity(intent);
        // Closing this screen keeps Back from returning to the bank page.
        finish(R.anim.push_right_in, R.anim.push_right_out);
    }

    private static String encode(String value) {
        try {
            // Uses form encoding, so spaces become plus signs, e.g. "a b" is sent as "a+b".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this branch is not expected to run.
            return "";
        }
    }
}
