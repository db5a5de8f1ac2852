/*
 * Generic envelope pairing a header with a typed body, and two static helpers that fill it before
 * sending. commonHeader stamps the function code, app codes, terminal number and current time onto
 * the header. commonUserValidation makes sure a TBase body and its user entity exist, then copies
 * account fields into them. The two helpers touch different parts and can be called in either
 * order.
 */
package com.peldalin.selfplatform.module.net.connector.implement.tRequest;

import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.T_UserInfo;

import java.util.Date;

/**
 * GWI 请求：{"Header":{...},"Body":{...}}
 *
 * @param <T> body
 */
public class TRequest<T> {
    /**
     * Created eagerly so commonHeader can write into it without a null check. Body starts null.
     */
    private THeader Header = new THeader();
    private T Body;

    public THeader getHeader() {
        return Header;
    }

    public T getBody() {
        return Body;
    }

    public void setBody(T body) {
        Body = body;
    }

    /**
     * 填写公共请求头
     *
     * @param request  请求
     * @param funCode  接口操作类型
     * @param platform true 为平台接口（5xxx），false 为医院接口
     */
    public static void commonHeader(TRequest<?> request, int funCode, boolean platform) {
        THeader header = request.getHeader();
        header.setFunCode(funCode);
        header.setAppCode("2");
        // A platform call sends "phr", and a hospital call sends "9".
        header.setAppTypeCode(platform ? "phr" : "9");
        header.setTerminalNo(GlobalSettings.INSTANCE.getTerminalNO());
        // The timestamp is when commonHeader runs, not when Volley actually sends the request.
        header.setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
    }

    /**
     * body里携带当前用户的账户信息，供平台校验（密码为登录时保存的MD5）
     */
    public static void commonUserValidation(TRequest<TBase> request, T_UserInfo user) {
        // Body and user entity are created lazily, so this works on a fresh request with no body
        // set.
        if (request.getBody() == null) {
            request.setBody(new TBase());
        }
        if (request.getBody().getUserInfo() == null) {
            request.getBody().setUserInfo(new T_UserInfo());
        }
        // With a null user the body keeps an empty or existing entity. Otherwise exactly these
        // five fields are copied, and the entity's other fields stay as they were.
        if (user != null) {
            T_UserInfo userInfo = request.getBody().getUserInfo();
            userInfo.setUserId(user.getUserId());
            userInfo.setUserCode(user.getUserCode());
            userInfo.setMobilePhone(user.getMobilePhone());
            userInfo.setUserPwd(user.getUserPwd());
            userInfo.setEhrId(user.getEhrId());
        }
    }
}
