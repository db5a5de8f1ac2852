/*
 * Builds a new HttpClient with fixed connect and read timeouts and UTF-8 content for the bank
 * payment page request.
 */
package com.peldalin.selfplatform.module.pay.boc;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 访问中国银行支付页的 HttpClient。SelfAsyncTask 每次请求后都会关闭连接管理器，所以每次返回新的实例
 */
public class DemoHttp {

    /**
     * Both timeouts are in milliseconds: 15 s to connect here and 30 s per read below.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int SO_TIMEOUT = 30000;

    private DemoHttp() {
    }

    public static HttpClient getCustomClient(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // A new client is made on every call; nothing is cached or shared between calls.
        return new DefaultHttpClient(params);
    }
}
