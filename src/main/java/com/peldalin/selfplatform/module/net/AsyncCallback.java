/*
 * Contract for async work: a callAsync that may throw, plus handlers for the result or the
 * failure.
 */
package com.peldalin.selfplatform.module.net;

public interface AsyncCallback<Result> {
    Result callAsync() throws Exception;
    void onCallFailed(Exception e);
    void onPostCall(Result result);
}
