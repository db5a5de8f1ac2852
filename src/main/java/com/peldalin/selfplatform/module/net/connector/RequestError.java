/*
 * Turns a failed request into one uniform error object. A NetworkResponse keeps its status code
 * and headers and is wrapped in a ParseError, while an exception gets code -1 and no headers.
 */
package com.peldalin.selfplatform.module.net.connector;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.Map;

public final class RequestError {
    final int errorType;
    final int errorCode;
    final Map<String, String> headers;
    final Object exception;

    public RequestError(NetworkResponse response) {
        // Responses are tagged 4097 and exceptions 4098, which lets later code tell the two
        // sources apart.
        this.errorType = 4097;
        this.errorCode = response.statusCode;
        this.headers = response.headers;
        this.exception = new ParseError(response);
    }

    public RequestError(Exception e) {
        this.errorType = 4098;
        this.errorCode = -1;
        this.headers = null;
        this.exception = e;
    }

    public RequestError(VolleyError e) {
        this.errorType = 4098;
        this.errorCode = -1;
        this.headers = null;
        this.exception = e;
    }

    public Object getException() {
        return exception;
    }
}
