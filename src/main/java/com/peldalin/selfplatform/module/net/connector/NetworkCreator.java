/*
 * Keeps the context and base URL shared by its requests and starts NetworkManager builders for
 * POST calls. postGWI fills in the URL, context, method and body, and the caller finishes and
 * sends the returned builder.
 */
package com.peldalin.selfplatform.module.net.connector;

import android.content.Context;

import com.android.volley.Request.Method;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;

public final class NetworkCreator {
    private static final String TAG = NetworkCreator.class.getSimpleName();
    private final Context context;
    private final String baseUrl;

    /**
     * Package-private, so only code in this package can create a creator.
     */
    NetworkCreator(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    /**
     * Send Post request
     *
     * @param params post request params
     * @param body   post request body
     * @return Builder
     */
    public NetworkManager.INetworkManagerBuilder postGWI(NetHeader params, TRequest<?> body) {
        // The two branches differ only in headers: a null params never calls setHeaders, while a
        // non-null one passes its map as it is.
        return params == null
                ? new NetworkManager.Builder().setBaseUrl(baseUrl)
                .setContext(context).setMethod(Method.POST)
                .setBodyData(body)
                : new NetworkManager.Builder().setBaseUrl(baseUrl).setContext(context)
                .setMethod(Method.POST)
                .setHeaders(params.getHeaders()).setBodyData(body);
    }
}
