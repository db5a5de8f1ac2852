/*
 * Response data that adds one integer, MobilePhoneExist, to the fields inherited from GBase.
 */
package com.peldalin.selfplatform.module.net.connector.implement.gResponse;

//手机号是否注册
public class G5117 extends GBase {
    private int MobilePhoneExist;

    public int getMobilePhoneExist() {
        return MobilePhoneExist;
    }
}
