/*
 * Holds one bookable date and implements Parcelable so lists of dates can travel between Android
 * components. The single field is written and read back as one string.
 */
package com.peldalin.selfplatform.module.net.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bookable date (1412), yyyy-MM-dd.
 */
public class G1412 implements Parcelable {
    //预约日期
    private String OrderDate;

    public String getOrderDate() {
        return OrderDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only value written, and createFromParcel reads exactly one string back. Both
        // sides must change together if a field is added.
        dest.writeString(OrderDate);
    }

    public static final Parcelable.Creator<G1412> CREATOR = new Parcelable.Creator<G1412>() {
        @Override
        public G1412 createFromParcel(Parcel source) {
            G1412 g = new G1412();
            g.OrderDate = source.readString();
            return g;
        }

        @Override
        public G1412[] newArray(int size) {
            return new G1412[size];
        }
    };
}
