/*
 * Holds a single Token string that is exposed only through a getter.
 */
package com.peldalin.selfplatform.module.net.connector.implement.gResponse;

public class GAuth {
    String Token;//授权码

    public String getToken() {
        return Token;
    }
}
