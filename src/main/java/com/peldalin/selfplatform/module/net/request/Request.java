/*
 * Generic envelope that pairs a THeader with a body of type T. The header starts as a fresh empty
 * THeader, so getHeader is non-null until setHeader replaces it. The body stays null until it is
 * set.
 */
package com.peldalin.selfplatform.module.net.request;

public class Request<T> {
    private THeader header = new THeader();
    private T body;
    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }


    public THeader getHeader() {
        return header;
    }

    public void setHeader(THeader header) {
        this.header = header;
    }

}
