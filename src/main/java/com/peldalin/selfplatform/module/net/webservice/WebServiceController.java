/*
 * Offers blocking calls to get a phone validation code and to list, bind and unbind hospital
 * cards. Each call builds a TRequest with a common header and a TBase body and sends it through
 * WebUtil.httpExecute. The code request parses its reply with a Gson set up for the gateway's date
 * form. Binding and unbinding share cardRequest, which reads the current user and hospital code
 * from GlobalSettings, so those settings must be filled before either call.
 */
package com.peldalin.selfplatform.module.net.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.BaseRequest;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5115;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TBase;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;

import java.util.Date;
import java.util.List;

/**
 * 旧的同步接口，与 ApiCodeTemplate 使用同一网关（在后台线程调用）
 */
public final class WebServiceController {
    /**
     * DotNetDateAdapter is registered so that Date fields in replies parse in the gateway's date
     * form instead of Gson's default.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new BaseRequest.DotNetDateAdapter()).create();

    /**
     * No instances are made; every member is static.
     */
    private WebServiceController() {
    }

    public static T_Phone_AuthCode getValidationCode(String phone) throws Exception {
        TRequest<TBase> request = new TRequest<TBase>();
        TRequest.commonHeader(request, 5115, true);
        request.setBody(new TBase());
        T_Phone_AuthCode phoneAuth = new T_Phone_AuthCode();
        phoneAuth.setPhoneNumber(phone);
        request.getBody().setPhoneAuth(phoneAuth);
        // The raw reply text is parsed as G5115 and only its phone auth record is returned; this
        // call passes false to httpExecute, while the card calls pass true.
        return GSON.fromJson(WebUtil.httpExecute(request, false).toString(), G5115.class).getPhoneAuth();
    }

    public static List<ExT_Phr_CardBindRec> getCarBindingRecs(T_Phr_BaseInfo member) throws Exception {
        return ApiCodeTemplate.getBindedCard(member);
    }

    public static boolean bindCard(ExT_Phr_CardBindRec rec) throws Exception {
        // The reply is never read, so true comes back whenever httpExecute returns, and only a
        // thrown exception reports a failure.
        WebUtil.httpExecute(cardRequest(ApiCodeTemplate.FUN_BIND_CARD, rec), true);
        return true;
    }

    public static boolean unBindCard(ExT_Phr_CardBindRec rec) throws Exception {
        WebUtil.httpExecute(cardRequest(ApiCodeTemplate.FUN_UNBIND_CARD, rec), true);
        return true;
    }

    /**
     * 成员取自绑卡记录的 EhrId，用户为当前登录用户
     */
    private static TRequest<TBase> cardRequest(int funCode, ExT_Phr_CardBindRec rec) {
        // This is null when nobody is logged in, and the body's user ID below is then null too.
        T_UserInfo user = GlobalSettings.INSTANCE.getCurrentUser();
        TRequest<TBase> request = new TRequest<TBase>();
        TRequest.commonHeader(request, funCode, true);
        request.setBody(new TBase());
        TRequest.commonUserValidation(request, user);
        T_Phr_BaseInfo baseInfo = new T_Phr_BaseInfo();
        baseInfo.setEhrID(rec.getEhrId());
        baseInfo.setUserId(user == null ? null : user.getUserId());
        request.getBody().setPhr_BaseInfo(baseInfo);
        // The hospital code comes from global settings, not from the card record.
        request.getBody().setHospitalCode(GlobalSettings.INSTANCE.getHospCode());
        request.getBody().setPhr_CardBindRec(rec);
        return request;
    }
}
