/*
 * Callback that receives either a typed successful response or a RequestError.
 */
package com.peldalin.selfplatform.module.net.connector;

public interface RequestCallback<T> {
    void onRequestSuccess(T response);
    void onRequestError(RequestError requestError);
}
