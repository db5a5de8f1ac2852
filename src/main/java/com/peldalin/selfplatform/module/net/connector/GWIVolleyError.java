/*
 * Volley error that also carries an integer status; the single-argument constructor stores -1 when
 * no status is known.
 */
package com.peldalin.selfplatform.module.net.connector;

import com.android.volley.VolleyError;

public class GWIVolleyError extends VolleyError {
    private int mStatus;

    public GWIVolleyError(int status, Throwable cause) {
        super(cause);
        this.mStatus = status;
    }

    public GWIVolleyError(Throwable cause) {
        this(-1, cause);
    }

    public int getStatus() {
        return mStatus;
    }
}
