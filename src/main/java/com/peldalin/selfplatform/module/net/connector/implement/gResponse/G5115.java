/*
 * Response data that adds one T_Phone_AuthCode record, read-only through its getter, to the user
 * and health-info fields inherited from GBase.
 */
package com.peldalin.selfplatform.module.net.connector.implement.gResponse;

import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;

//获取验证码
public class G5115 extends GBase {
    private T_Phone_AuthCode PhoneAuth;

    public T_Phone_AuthCode getPhoneAuth() {
        return PhoneAuth;
    }
}
