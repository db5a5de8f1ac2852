/*
 * Generic envelope that Gson fills from the "Response" JSON, with a GHeader and a typed Body.
 */
package com.peldalin.selfplatform.module.net.connector.implement;

/**
 * Response data model
 */
public class GResponse<R> {
    GHeader Header;
    R Body;

    public GHeader getHeader() {
        return Header;
    }

    public R getBody() {
        return Body;
    }
}
