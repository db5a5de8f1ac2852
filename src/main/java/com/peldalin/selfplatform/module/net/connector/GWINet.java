/*
 * Keeps one process-wide Volley RequestQueue, bound to the Context held by GlobalSettings, through
 * which NetworkManager queues its GWI requests.
 */
package com.peldalin.selfplatform.module.net.connector;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.peldalin.selfplatform.GlobalSettings;

/**
 * GWI 加密通道入口：一个应用级的 Volley 请求队列（用 GlobalSettings 保存的 Application Context）。
 * GlobalSettings.INSTANCE.init(context) 须已调用（BaseActivity.onCreate）。
 */
public final class GWINet {
    private static GWINet sInstance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private GWINet(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Synchronized so concurrent callers share one instance; the Context is compared by reference,
     * so a different Context replaces the queue.
     */
    public static synchronized GWINet connect() {
        Context context = GlobalSettings.INSTANCE.getContext();
        if (sInstance == null || sInstance.mContext != context) {
            // 只在换了 Application 时重建（如每个测试用例一个新的 Application）
            if (sInstance != null) {
                // The old queue is stopped so its dispatcher threads do not outlive it.
                sInstance.mRequestQueue.stop();
            }
            sInstance = new GWINet(context);
        }
        return sInstance;
    }

    /**
     * Returns a new NetworkCreator on each call, reading the GWI URL at that moment, so a changed
     * URL applies to later requests.
     */
    public NetworkCreator createRequest() {
        return new NetworkCreator(mContext, GlobalSettings.INSTANCE.getGwiUrl());
    }

    public void cancelRequest(String tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Package-private, so requests are only queued from inside the connector package.
     */
    void addRequest(Request<?> request) {
        mRequestQueue.add(request);
    }
}
