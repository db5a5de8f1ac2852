/*
 * Holds a campus code, name and address, and implements Parcelable so instances can be passed
 * between Android components. writeToParcel and CREATOR must handle the three fields in the same
 * order, because a Parcel is read back by position.
 */
package com.peldalin.selfplatform.module.net.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sub-hospital (campus) (1017).
 */
public class G1017 implements Parcelable {
    //分院编码
    private String SubHospCode;

    //分院名称
    private String HospName;

    //地址
    private String Address;

    public String getSubHospCode() {
        return SubHospCode;
    }

    public String getHospName() {
        return HospName;
    }

    public String getAddress() {
        return Address;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so it reports no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is SubHospCode, HospName, Address, and createFromParcel reads in exactly
        // this order. Adding or reordering a field means changing both places.
        dest.writeString(SubHospCode);
        dest.writeString(HospName);
        dest.writeString(Address);
    }

    public static final Parcelable.Creator<G1017> CREATOR = new Parcelable.Creator<G1017>() {
        @Override
        public G1017 createFromParcel(Parcel source) {
            G1017 g = new G1017();
            g.SubHospCode = source.readString();
            g.HospName = source.readString();
            g.Address = source.readString();
            return g;
        }

        @Override
        public G1017[] newArray(int size) {
            return new G1017[size];
        }
    };
}
