/*
 * Runs an AsyncCallback's callAsync on a shared cached thread pool, then delivers onPostCall or
 * onCallFailed on the main thread through a Handler bound to the main Looper. The public methods
 * show progress UI first, either a ProgressDialog or a loading View. They pass execute a Runnable
 * that hides that UI. execute runs this Runnable first on the main thread, then checks a
 * one-element canceled flag shared with the dialog's cancel listener. A canceled task therefore
 * hides its UI but receives no callback.
 */
package com.peldalin.selfplatform.module.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行 AsyncCallback.callAsync，在主线程回调 onPostCall / onCallFailed
 */
public final class AsyncTasks {
    /**
     * The cached pool reuses idle threads and adds new ones for concurrent tasks, keeping
     * callAsync off the UI thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private AsyncTasks() {
    }

    /**
     * 显示进度对话框执行；cancelable 为 true 时用户取消后不再回调
     */
    public static <T> void doAsyncTask(Activity activity, CharSequence message, final AsyncCallback<T> callback,
                                       boolean cancelable) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // A one-element array lets the cancel listener and the posted Runnable share a mutable
        // flag; both run on the main thread.
        final boolean[] canceled = {false};
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                canceled[0] = true;
            }
        });
        dialog.show();
        execute(callback, new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // 窗口已随 Activity 销毁
                    }
                }
            }
        }, canceled);
    }

    /**
     * 执行期间显示 loadingView
     */
    public static <T> void doAsyncTask(View loadingView, AsyncCallback<T> callback) {
        doSilAsyncTask(loadingView, callback);
    }

    /**
     * 不弹对话框，执行期间只显示 loadingView（可为 null）
     */
    public static <T> void doSilAsyncTask(final View loadingView, AsyncCallback<T> callback) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Passes a canceled flag that nothing sets, so the result or failure is always delivered.
        execute(callback, new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, new boolean[]{false});
    }

    private static <T> void execute(final AsyncCallback<T> callback, final Runnable onFinish,
                                    final boolean[] canceled) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception failure = null;
                try {
                    // Any Exception thrown here is caught and later delivered through
                    // onCallFailed.
                    result = callback.callAsync();
                } catch (Exception e) {
                    failure = e;
                }
                final T finalResult = result;
                final Exception finalFailure = failure;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // onFinish runs before the cancel check, so the progress UI is hidden even
                        // when the user canceled.
                        onFinish.run();
                        if (canceled[0]) {
                            return;
                        }
                        if (finalFailure != null) {
                            callback.onCallFailed(finalFailure);
                        } else {
                            callback.onPostCall(finalResult);
                        }
                    }
                });
            }
        });
    }
}
