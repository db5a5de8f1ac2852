/*
 * Collects a GWI call's settings in a Builder, then turns them into one GWIEncyptedRequest in
 * execute and queues it on GWINet's shared queue. Callers first use the concrete setters (base
 * URL, context, method, headers, body), which return Builder. They then use the
 * INetworkManagerBuilder methods, which return only the interface, and finish with execute.
 * Loading UI is shown before the request is queued and hidden by whichever Volley listener fires,
 * just before the caller's callback runs.
 */
package com.peldalin.selfplatform.module.net.connector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldalin.selfplatform.module.net.connector.implement.GWIEncyptedRequest;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 组装并发送 GWIEncyptedRequest
 */
public class NetworkManager {

    public interface INetworkManagerBuilder {
        /**
         * 走 GWI 加密通道（目前唯一的通道）
         */
        INetworkManagerBuilder fromGWI();

        INetworkManagerBuilder setLoadingView(View loadingView);

        INetworkManagerBuilder setLoadingMessage(String message);

        INetworkManagerBuilder showLoadingDlg(Activity activity, boolean cancelable);

        /**
         * 单个对象用 GResponse&lt;X&gt;，列表用 List&lt;X&gt;
         */
        INetworkManagerBuilder mappingInto(TypeToken<?> typeToken);

        <T> void execute(String tag, RequestCallback<T> callback);
    }

    /**
     * Field values are read only when execute builds the request, so a setter called afterwards
     * does not change a request already sent.
     */
    public static class Builder implements INetworkManagerBuilder {
        private String mBaseUrl;
        private Context mContext;
        /**
         * POST unless setMethod is called.
         */
        private int mMethod = Request.Method.POST;
        private HashMap<String, String> mHeaders;
        private TRequest<?> mBody;
        /**
         * Stays null if mappingInto is never called, and is then handed to GWIEncyptedRequest as
         * null.
         */
        private Type mResType;
        private View mLoadingView;
        private String mLoadingMessage;
        private Activity mDlgActivity;
        private boolean mDlgCancelable;

        public Builder() {
        }

        /**
         * The concrete setters return Builder so they can be chained before the interface methods;
         * after any interface method, the chain only sees INetworkManagerBuilder.
         */
        public Builder setBaseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setMethod(int method) {
            mMethod = method;
            return this;
        }

        public Builder setHeaders(HashMap<String, String> headers) {
            mHeaders = headers;
            return this;
        }

        public Builder setBodyData(TRequest<?> body) {
            mBody = body;
            return this;
        }

        @Override
        public INetworkManagerBuilder fromGWI() {
            return this;
        }

        @Override
        public INetworkManagerBuilder setLoadingView(View loadingView) {
            mLoadingView = loadingView;
            return this;
        }

        @Override
        public INetworkManagerBuilder setLoadingMessage(String message) {
            mLoadingMessage = message;
            return this;
        }

        @Override
        public INetworkManagerBuilder showLoadingDlg(Activity activity, boolean cancelable) {
            mDlgActivity = activity;
            mDlgCancelable = cancelable;
            return this;
        }

        @Override
        public INetworkManagerBuilder mappingInto(TypeToken<?> typeToken) {
            // Only the reflected Type is kept; generic arguments such as List<G1210> survive
            // because callers pass an anonymous TypeToken subclass.
            mResType = typeToken.getType();
            return this;
        }

        @Override
        public <T> void execute(String tag, final RequestCallback<T> callback) {
            // No dialog is created when no Activity was given or it is already finishing, so
            // nothing is shown on a window that is going away.
            final ProgressDialog dialog = mDlgActivity == null || mDlgActivity.isFinishing()
                    ? null : new ProgressDialog(mDlgActivity);
            // Copied into a final local because the anonymous listeners below capture it.
            final View loadingView = mLoadingView;

            final GWIEncyptedRequest<T> request = new GWIEncyptedRequest<T>(mMethod, mHeaders, mBaseUrl, mBody,
                    mResType, new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    // On both paths the loading UI is hidden before the callback runs; errors
                    // reach the callback wrapped in a RequestError.
                    hideLoading(dialog, loadingView);
                    callback.onRequestSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading(dialog, loadingView);
                    callback.onRequestError(new RequestError(error));
                }
            });
            // The tag lets GWINet.cancelRequest(tag) cancel this request together with any others
            // that share the tag.
            request.setTag(tag);

            if (dialog != null) {
                dialog.setMessage(mLoadingMessage);
                dialog.setCancelable(mDlgCancelable);
                // Only the back key can cancel the dialog, and only when mDlgCancelable is true.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Volley delivers neither listener for a cancelled request, so the
                        // callback gets no call after a user cancel.
                        request.cancel();
                    }
                });
                dialog.show();
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Queued only after the loading UI is shown, so the hide in a listener comes after the
            // show.
            GWINet.connect().addRequest(request);
        }

        private static void hideLoading(ProgressDialog dialog, View loadingView) {
            // The isShowing check keeps a dismissed or never-shown dialog from being dismissed
            // again.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 窗口已随 Activity 销毁
                }
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
