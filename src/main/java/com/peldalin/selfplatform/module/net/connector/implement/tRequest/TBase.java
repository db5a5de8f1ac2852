/*
 * Mutable request body for the platform (5xxx) interfaces, filled through setters. Fields never
 * set stay null. Only UserInfo has a getter, which TRequest.commonUserValidation uses to fill the
 * user entity in place.
 */
package com.peldalin.selfplatform.module.net.connector.implement.tRequest;

import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_UserInfo;

/**
 * 平台接口（5xxx）请求体
 */
public class TBase {
    /**
     * Created on demand by commonUserValidation when still null. Its account fields are then
     * overwritten there.
     */
    private T_UserInfo UserInfo;//用户信息实体
    private T_Phr_BaseInfo Phr_BaseInfo;//基本健康信息实体
    private String HospitalCode;//医院编码
    private T_Phr_CardBindRec Phr_CardBindRec;//就诊卡绑定记录
    private T_Phone_AuthCode PhoneAuth;//验证码
    private String NewPwd;//新密码（MD5）

    public T_UserInfo getUserInfo() {
        return UserInfo;
    }

    /**
     * Replaces the whole entity, so a later commonUserValidation call copies its account fields
     * into this object.
     */
    public void setUserInfo(T_UserInfo userInfo) {
        UserInfo = userInfo;
    }

    public void setPhr_BaseInfo(T_Phr_BaseInfo phr_BaseInfo) {
        Phr_BaseInfo = phr_BaseInfo;
    }

    public void setHospitalCode(String hospitalCode) {
        HospitalCode = hospitalCode;
    }

    public void setPhr_CardBindRec(T_Phr_CardBindRec phr_CardBindRec) {
        Phr_CardBindRec = phr_CardBindRec;
    }

    public void setPhoneAuth(T_Phone_AuthCode phoneAuth) {
        PhoneAuth = phoneAuth;
    }

    public void setNewPwd(String newPwd) {
        NewPwd = newPwd;
    }
}
