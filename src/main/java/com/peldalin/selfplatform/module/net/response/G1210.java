/*
 * Pairs a doctor category ID with its name; the ID is the kind of value that T1211's TypeID filter
 * carries.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Doctor category (号别) (1210).
 */
public class G1210 {
    //号别ID
    private String TypeID;

    //号别名称
    private String TypeName;

    public String getTypeID() {
        return TypeID;
    }

    public String getTypeName() {
        return TypeName;
    }
}
