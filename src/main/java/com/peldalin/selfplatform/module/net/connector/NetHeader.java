/*
 * Holds request headers, which the connector package reads through a package-private getter.
 */
package com.peldalin.selfplatform.module.net.connector;

import java.util.HashMap;

/**
 * Request Header
 */
public final class NetHeader {
    private HashMap<String, String> headers;

    HashMap<String, String> getHeaders() {
        return headers;
    }
}
