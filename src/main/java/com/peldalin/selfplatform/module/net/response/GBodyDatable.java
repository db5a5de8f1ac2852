package com.peldalin.selfplatform.module.net.response;

/**
 * Base of the queue entries (G1216, G1613): holds their Date and orders them by it (text order, so
 * "yyyy-MM-dd HH:mm:ss" sorts by time); entries without a date come last.
 */
public abstract class GBodyDatable implements Comparable<GBodyDatable> {
    //日期
    private String Date;

    public String getDate() {
        return Date;
    }

    @Override
    public int compareTo(GBodyDatable another) {
        String other = another.getDate();
        if (Date == null) {
            return other == null ? 0 : 1;
        }
        if (other == null) {
            return -1;
        }
        return Date.compareTo(other);
    }
}
