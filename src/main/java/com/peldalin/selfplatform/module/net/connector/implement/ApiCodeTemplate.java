/*
 * Most public methods build one gateway call as a TRequest and send it, either through post() and
 * Volley or by blocking on the caller's thread. Request bodies come from the private builders at
 * the end. platformRequest, phoneRequest and cardRequest serve the user platform, hisRequest and
 * mapRequest serve hospital functions, and cardQuery, registRequest and similar helpers are
 * layered on them. Asynchronous calls run post(), which picks the loading UI, then mappingInto
 * with the reply type, then execute with the caller's tag, so GWINet.cancelRequest(tag) can reach
 * them. Blocking calls go through executeList, executeObject or WebUtil.httpExecute and throw on
 * failure; some first reshape replies whose lists may arrive as a single object.
 */
package com.peldalin.selfplatform.module.net.connector.implement;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_HealthEdu_Datum;
import com.peldalin.selfplatform.db.gen.T_Phone_AuthCode;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.beans.KBDisease;
import com.peldalin.selfplatform.module.net.beans.KBDrug;
import com.peldalin.selfplatform.module.net.beans.KBTest;
import com.peldalin.selfplatform.module.net.beans.KBTreatmentDetails;
import com.peldalin.selfplatform.module.net.beans.OrderParamater;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.NetworkManager;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5110;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5115;
import com.peldalin.selfplatform.module.net.connector.implement.gResponse.G5117;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TBase;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.OrderInfo;
import com.peldalin.selfplatform.module.net.request.PayInfo;
import com.peldalin.selfplatform.module.net.request.T1011;
import com.peldalin.selfplatform.module.net.request.T1017;
import com.peldalin.selfplatform.module.net.request.T1033;
import com.peldalin.selfplatform.module.net.request.T1034;
import com.peldalin.selfplatform.module.net.request.T1210;
import com.peldalin.selfplatform.module.net.request.T1211;
import com.peldalin.selfplatform.module.net.request.T1214;
import com.peldalin.selfplatform.module.net.request.T1410;
import com.peldalin.selfplatform.module.net.request.T1414;
import com.peldalin.selfplatform.module.net.request.T1611;
import com.peldalin.selfplatform.module.net.request.T1710;
import com.peldalin.selfplatform.module.net.request.T1911;
import com.peldalin.selfplatform.module.net.request.T2011;
import com.peldalin.selfplatform.module.net.request.T2110;
import com.peldalin.selfplatform.module.net.request.T2511;
import com.peldalin.selfplatform.module.net.request.TBody;
import com.peldalin.selfplatform.module.net.request.UserInfo;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1013;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1019;
import com.peldalin.selfplatform.module.net.response.G1033;
import com.peldalin.selfplatform.module.net.response.G1034;
import com.peldalin.selfplatform.module.net.response.G1210;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1213;
import com.peldalin.selfplatform.module.net.response.G1214;
import com.peldalin.selfplatform.module.net.response.G1216;
import com.peldalin.selfplatform.module.net.response.G1310;
import com.peldalin.selfplatform.module.net.response.G1412;
import com.peldalin.selfplatform.module.net.response.G1414;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.module.net.response.G1510;
import com.peldalin.selfplatform.module.net.response.G1611;
import com.peldalin.selfplatform.module.net.response.G1612;
import com.peldalin.selfplatform.module.net.response.G1613;
import com.peldalin.selfplatform.module.net.response.G1615;
import com.peldalin.selfplatform.module.net.response.G1910;
import com.peldalin.selfplatform.module.net.response.G1911;
import com.peldalin.selfplatform.module.net.response.G2011;
import com.peldalin.selfplatform.module.net.response.G2210;
import com.peldalin.selfplatform.module.net.response.G2510;
import com.peldalin.selfplatform.module.net.response.G2511;
import com.peldalin.selfplatform.module.net.response.OrderResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 各业务接口的请求模板。xxxAsync 走 GWINet（Volley，主线程回调）；
 * 其余为同步方法（在后台线程调用），经 WebUtil.httpExecute 走同一网关。
 */
public final class ApiCodeTemplate {
    // 功能号
    public static final int FUN_APPOINT_DOCTOR_CATEGORY = 1410;
    /**
     * These function codes are used by name, but many calls pass their code as a literal instead
     * (5110, 1011, 1612 and others), so a code change has to be made at both kinds of site.
     */
    public static final int FUN_APPOINT_DEPART = 1411;
    public static final int FUN_REGIST_DOCTORS = 1217;
    public static final int FUN_REGISTER_ACCOUNT = 5111;
    public static final int FUN_RESET_PASSWORD = 5112;
    public static final int FUN_MODIFY_FAMILY = 5114;
    public static final int FUN_DELETE_FAMILY = 5116;
    public static final int FUN_ADD_FAMILY = 5118;
    public static final int FUN_MODIFY_PASSWORD = 5119;
    public static final int FUN_BIND_CARD = 5311;
    public static final int FUN_UNBIND_CARD = 5312;
    public static final int FUN_HEALTH_EDU = 1018;
    public static final int FUN_SMART_TREAT = 1019;
    public static final int FUN_KB_DISEASE = 1020;
    public static final int FUN_KB_DRUG = 1021;
    public static final int FUN_KB_TREATMENT = 1022;
    public static final int FUN_KB_TEST = 1023;
    public static final int FUN_DEPART_QUEUE = 1215;

    /**
     * Shared by createOrderAsync, which serialises the embedded business request with it, and by
     * the blocking paths that map reply JSON. A change to this Gson therefore affects both the
     * outgoing BusinessRequestData and the parsed replies.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new BaseRequest.DotNetDateAdapter()).create();

    private ApiCodeTemplate() {
    }

    /* ---------------------------- 平台：用户、家庭成员、就诊卡 ---------------------------- */

    public static void loginAsync(Context context, String tag, String username, String password,
                                  RequestCallback<G5110> callback) {
        // Built by hand rather than with platformRequest, so no commonUserValidation is applied;
        // the body carries only the typed phone number and the MD5 of the password.
        TRequest<TBase> request = new TRequest<TBase>();
        TRequest.commonHeader(request, 5110, true);
        request.setBody(new TBase());
        T_UserInfo userInfo = new T_UserInfo();
        userInfo.setMobilePhone(username);
        // Passwords are MD5-hashed the same way in phoneRequest and modifyPasswordAsync, so each
        // path sends the hash rather than the typed text.
        userInfo.setUserPwd(MD5Util.string2MD5(password));
        request.getBody().setUserInfo(userInfo);
        post(context, null, request).mappingInto(new TypeToken<GResponse<G5110>>() {
        }).execute(tag, callback);
    }

    public static void getValidationCodeAsync(Context context, String tag, String phone,
                                              final RequestCallback<T_Phone_AuthCode> callback) {
        TRequest<TBase> request = new TRequest<TBase>();
        TRequest.commonHeader(request, 5115, true);
        request.setBody(new TBase());
        T_Phone_AuthCode phoneAuth = new T_Phone_AuthCode();
        phoneAuth.setPhoneNumber(phone);
        request.getBody().setPhoneAuth(phoneAuth);
        post(context, null, request).mappingInto(new TypeToken<GResponse<G5115>>() {
        }).execute(tag, new RequestCallback<G5115>() {
            @Override
            public void onRequestSuccess(G5115 response) {
                // The caller gets only the PhoneAuth record; a null G5115 reply is passed on as
                // null instead of failing, and errors are forwarded unchanged.
                callback.onRequestSuccess(response == null ? null : response.getPhoneAuth());
            }

            @Override
            public void onRequestError(RequestError requestError) {
                callback.onRequestError(requestError);
            }
        });
    }

    /**
     * 手机号是否已注册（MobilePhoneExist 1 为已注册）
     */
    public static void checkMobilePhoneExistAsync(Context context, String tag, String phone,
                                                  RequestCallback<G5117> callback) {
        // Same body as getValidationCodeAsync (a PhoneAuth holding only the number); only the
        // function code differs, 5117 instead of 5115.
        TRequest<TBase> request = new TRequest<TBase>();
        TRequest.commonHeader(request, 5117, true);
        request.setBody(new TBase());
        T_Phone_AuthCode phoneAuth = new T_Phone_AuthCode();
        phoneAuth.setPhoneNumber(phone);
        request.getBody().setPhoneAuth(phoneAuth);
        post(context, null, request).mappingInto(new TypeToken<GResponse<G5117>>() {
        }).execute(tag, callback);
    }

    /**
     * 注册新用户：手机号、密码（MD5）和短信验证码，返回新用户及其本人信息
     */
    public static void registerAsync(Context context, String tag, String phone, String password, String authCode,
                                     RequestCallback<G5110> callback) {
        // phoneRequest fills UserInfo and PhoneAuth from the same phone; registering and
        // resetPasswordAsync build identical requests apart from the function code.
        post(context, null, phoneRequest(FUN_REGISTER_ACCOUNT, phone, password, authCode))
                .mappingInto(new TypeToken<GResponse<G5110>>() {
                }).execute(tag, callback);
    }

    /**
     * 凭短信验证码重设密码
     */
    public static void resetPasswordAsync(Context context, String tag, String phone, String password,
                                          String authCode, RequestCallback<G5110> callback) {
        post(context, null, phoneRequest(FUN_RESET_PASSWORD, phone, password, authCode))
                .mappingInto(new TypeToken<GResponse<G5110>>() {
                }).execute(tag, callback);
    }

    /**
     * 修改当前用户的密码：以输入的原密码校验用户
     */
    public static void modifyPasswordAsync(Context context, String tag, String oldPassword, String newPassword,
                                           RequestCallback<G5110> callback) {
        // platformRequest has already attached the current user's validation. The UserPwd on that
        // UserInfo is then replaced by the MD5 of the typed old password, and the MD5 of the new
        // password goes into NewPwd.
        TRequest<TBase> request = platformRequest(FUN_MODIFY_PASSWORD);
        request.getBody().getUserInfo().setUserPwd(MD5Util.string2MD5(oldPassword));
        request.getBody().setNewPwd(MD5Util.string2MD5(newPassword));
        post(context, null, request).mappingInto(new TypeToken<GResponse<G5110>>() {
        }).execute(tag, callback);
    }

    public static void loadFamilyMembersAsync(Context context, String tag, View loadingView,
                                              RequestCallback<List<T_Phr_BaseInfo>> callback) {
        // Function 5113 sends nothing but the current user's validation, and the reply is mapped
        // straight into a member list.
        post(context, loadingView, platformRequest(5113)).mappingInto(new TypeToken<List<T_Phr_BaseInfo>>() {
        }).execute(tag, callback);
    }

    public static void modifyFamilyInfoAsync(Context context, String tag, T_Phr_BaseInfo member,
                                             RequestCallback<List<T_Phr_BaseInfo>> callback) {
        // The whole member record is sent. Modifying and deleteFamilyInfoAsync differ only in the
        // function code, and both replies are mapped as a member list.
        TRequest<TBase> request = platformRequest(FUN_MODIFY_FAMILY);
        request.getBody().setPhr_BaseInfo(member);
        post(context, null, request).mappingInto(new TypeToken<List<T_Phr_BaseInfo>>() {
        }).execute(tag, callback);
    }

    public static void deleteFamilyInfoAsync(Context context, String tag, T_Phr_BaseInfo member,
                                             RequestCallback<List<T_Phr_BaseInfo>> callback) {
        TRequest<TBase> request = platformRequest(FUN_DELETE_FAMILY);
        request.getBody().setPhr_BaseInfo(member);
        post(context, null, request).mappingInto(new TypeToken<List<T_Phr_BaseInfo>>() {
        }).execute(tag, callback);
    }

    public static void loadBindedCardAsync(Context context, View loadingView, String tag, T_Phr_BaseInfo member,
                                           RequestCallback<List<ExT_Phr_CardBindRec>> callback) {
        // bindedCardRequest queries function 5310 with a card record carrying only CardType 1.
        // When loadingView is null, post() falls back to a dialog if context is an Activity.
        post(context, loadingView, bindedCardRequest(member)).mappingInto(new TypeToken<List<ExT_Phr_CardBindRec>>() {
        }).execute(tag, callback);
    }

    public static void loadBindedCardAsync(Context context, String tag, T_Phr_BaseInfo member,
                                           RequestCallback<List<ExT_Phr_CardBindRec>> callback) {
        // Passes no loading view, so an Activity context gets the loading dialog instead.
        loadBindedCardAsync(context, null, tag, member, callback);
    }

    /**
     * 同步获取成员绑定的就诊卡，没有时返回空列表
     */
    public static List<ExT_Phr_CardBindRec> getBindedCard(T_Phr_BaseInfo member) throws Exception {
        // Blocking form of loadBindedCardAsync that sends the same request; results come back
        // through executeList.
        return executeList(bindedCardRequest(member), new TypeToken<List<ExT_Phr_CardBindRec>>() {
        });
    }

    public static void bindCardAsync(Context context, String tag, View loadingView, T_Phr_BaseInfo member,
                                     T_Phr_CardBindRec card, RequestCallback<List<ExT_Phr_CardBindRec>> callback) {
        // cardRequest sends only the member's UserId and EhrID, the given card and the configured
        // hospital code; unBindAsync builds the same request with FUN_UNBIND_CARD.
        post(context, loadingView, cardRequest(FUN_BIND_CARD, member, card))
                .mappingInto(new TypeToken<List<ExT_Phr_CardBindRec>>() {
                }).execute(tag, callback);
    }

    public static void unBindAsync(Context context, String tag, View loadingView, T_Phr_BaseInfo member,
                                   T_Phr_CardBindRec card, RequestCallback<List<ExT_Phr_CardBindRec>> callback) {
        post(context, loadingView, cardRequest(FUN_UNBIND_CARD, member, card))
                .mappingInto(new TypeToken<List<ExT_Phr_CardBindRec>>() {
                }).execute(tag, callback);
    }

    /* ---------------------------- 病人信息 ---------------------------- */

    public static void loadPatientInfoAsync(Context context, String tag, T_Phr_CardBindRec card,
                                            RequestCallback<G1011> callback) {
        loadPatientInfoAsync(context, tag, null, card, callback);
    }

    public static void loadPatientInfoAsync(Context context, String tag, View loadingView, T_Phr_CardBindRec card,
                                            RequestCallback<G1011> callback) {
        // The reply is a single object, so it is mapped through GResponse; card must be non-null
        // because patientRequest reads its number and type.
        post(context, loadingView, patientRequest(card)).mappingInto(new TypeToken<GResponse<G1011>>() {
        }).execute(tag, callback);
    }

    public static G1011 getPatientInfo(Context context, T_Phr_CardBindRec card) throws Exception {
        // Blocking; executeObject maps the whole reply body onto G1011, not an Item list.
        return executeObject(patientRequest(card), G1011.class);
    }

    /**
     * 本地检查：医院已查不到病人号（卡已注销），或病人号与绑卡记录不一致时返回 false；patient 为 null 时不判断
     */
    public static boolean checkMedicalCardLogout(Context context, G1011 patient, T_Phr_BaseInfo member,
                                                 T_Phr_CardBindRec card) {
        if (patient == null) {
            return true;
        }
        if (TextUtils.isEmpty(patient.getPatientID())) {
            return false;
        }
        // Otherwise the card passes when it has no stored patient number or the numbers match
        // exactly. Card "P1" with patient "P1" gives true, card "P1" with patient "P2" gives
        // false, and a card with a null PatientID gives true.
        return card == null || card.getPatientID() == null || card.getPatientID().equals(patient.getPatientID());
    }

    /* ---------------------------- 医院、院区、科室、医生 ---------------------------- */

    public static void loadHospitalInfoAsync(String tag, View loadingView,
                                             RequestCallback<List<G1013.HospitalInfo>> callback) {
        // context is null, so post() shows no dialog; loadingView is the only loading UI and may
        // itself be null.
        post(null, loadingView, hisRequest(1013, new TBody())).mappingInto(new TypeToken<List<G1013.HospitalInfo>>() {
        }).execute(tag, callback);
    }

    public static void getSubHospitalInfoAsync(Context context, String tag, RequestCallback<List<G1017>> callback) {
        // Nothing is set on the T1017 body beyond what hisRequest fills.
        post(context, null, hisRequest(1017, new T1017())).mappingInto(new TypeToken<List<G1017>>() {
        }).execute(tag, callback);
    }

    public static void loadDoctorsCategoryAsync(Context context, String tag, boolean isTypeRegist,
                                                RequestCallback<List<G1210>> callback) {
        // isTypeRegist picks function 1210 with a T1210 body, otherwise 1410 with a T1410 body;
        // both replies map to G1210, so the two category lists share one type.
        TRequest<TBody> request = isTypeRegist ? hisRequest(1210, new T1210())
                : hisRequest(FUN_APPOINT_DOCTOR_CATEGORY, new T1410());
        post(context, null, request).mappingInto(new TypeToken<List<G1210>>() {
        }).execute(tag, callback);
    }

    public static List<G1211> getRegistDepart(String date, String subHospCode, String parDeptId, String typeId)
            throws Exception {
        // Differs from getAppointDepart only in the function code, 1211 against 1411; both send
        // date, branch code, parent department and type through departRequest.
        return executeList(departRequest(1211, date, subHospCode, parDeptId, typeId), new TypeToken<List<G1211>>() {
        });
    }

    public static List<G1211> getAppointDepart(String date, String subHospCode, String parDeptId, String typeId)
            throws Exception {
        return executeList(departRequest(FUN_APPOINT_DEPART, date, subHospCode, parDeptId, typeId),
                new TypeToken<List<G1211>>() {
                });
    }

    /**
     * 平台科室列表（科室位置）
     */
    public static List<G1211> getDepartFromPhr(String subHospCode) throws Exception {
        // Function 1031 reuses the T1211 body, with only SubHospCode and a fixed Note set.
        TRequest<T1211> request = hisRequest(1031, new T1211());
        request.getBody().setSubHospCode(subHospCode);
        request.getBody().setNote("123");
        return executeList(request, new TypeToken<List<G1211>>() {
        });
    }

    /**
     * recordId 为 null 时返回全部医生
     */
    public static List<G1033> getDoctListOrDetails(String recordId) throws Exception {
        // One function serves both list and detail; a non-null recordId narrows the reply, which
        // is still read as a list.
        TRequest<T1033> request = hisRequest(1033, new T1033());
        request.getBody().setRecordId(recordId);
        return executeList(request, new TypeToken<List<G1033>>() {
        });
    }

    public static List<G1034> getDeptListOfDoct(String doctorClassId) throws Exception {
        TRequest<T1034> request = hisRequest(1034, new T1034());
        request.getBody().setDoctorClassId(doctorClassId);
        return executeList(request, new TypeToken<List<G1034>>() {
        });
    }

    /* ---------------------------- 健康宣教、智能导诊、健康百科 ---------------------------- */

    public static void loadHealthEduAsync(String tag, View loadingView,
                                          RequestCallback<List<T_HealthEdu_Datum>> callback) {
        // The education and knowledge-base loaders below all send a bare TBody holding only the
        // hospital code and terminal number. context is null in each, so only loadingView can show
        // progress.
        post(null, loadingView, hisRequest(FUN_HEALTH_EDU, new TBody()))
                .mappingInto(new TypeToken<List<T_HealthEdu_Datum>>() {
                }).execute(tag, callback);
    }

    public static void loadSmartTreatAsync(String tag, View loadingView, RequestCallback<List<G1019>> callback) {
        post(null, loadingView, hisRequest(FUN_SMART_TREAT, new TBody())).mappingInto(new TypeToken<List<G1019>>() {
        }).execute(tag, callback);
    }

    public static void loadDiseaseLibraryAsync(String tag, View loadingView, RequestCallback<List<KBDisease>> callback) {
        post(null, loadingView, hisRequest(FUN_KB_DISEASE, new TBody())).mappingInto(new TypeToken<List<KBDisease>>() {
        }).execute(tag, callback);
    }

    public static void loadDrugLibraryAsync(String tag, View loadingView, RequestCallback<List<KBDrug>> callback) {
        post(null, loadingView, hisRequest(FUN_KB_DRUG, new TBody())).mappingInto(new TypeToken<List<KBDrug>>() {
        }).execute(tag, callback);
    }

    public static void loadTreatmentLibraryAsync(String tag, View loadingView,
                                                 RequestCallback<List<KBTreatmentDetails>> callback) {
        post(null, loadingView, hisRequest(FUN_KB_TREATMENT, new TBody()))
                .mappingInto(new TypeToken<List<KBTreatmentDetails>>() {
                }).execute(tag, callback);
    }

    public static void loadTestLibraryAsync(String tag, View loadingView, RequestCallback<List<KBTest>> callback) {
        post(null, loadingView, hisRequest(FUN_KB_TEST, new TBody())).mappingInto(new TypeToken<List<KBTest>>() {
        }).execute(tag, callback);
    }

    /* ---------------------------- 挂号、预约 ---------------------------- */

    public static void getAppointMentDateAsync(Context context, String tag, int typeId, String deptId, String doctId,
                                               RequestCallback<List<G1412>> callback) {
        // Passes no loading view, so an Activity context gets the loading dialog instead.
        getAppointMentDateAsync(context, tag, null, typeId, deptId, doctId, callback);
    }

    public static void getAppointMentDateAsync(Context context, String tag, View loadingView, int typeId,
                                               String deptId, String doctId,
                                               RequestCallback<List<G1412>> callback) {
        // doctorRequest reads SubHospCode from WebUtil.getSubHospCode() rather than taking it as a
        // parameter, and sends typeId as text (2 becomes "2"); DoctID is added on top.
        TRequest<Map<String, Object>> request = doctorRequest(1412, typeId, deptId);
        request.getBody().put("DoctID", doctId);
        post(context, loadingView, request).mappingInto(new TypeToken<List<G1412>>() {
        }).execute(tag, callback);
    }

    /**
     * 预约号源；startDate/endDate 为 null 时不限日期
     */
    public static void loadAppointDoctorsAsync(String tag, View loadingView, int typeId, String deptId,
                                               String startDate, String endDate,
                                               RequestCallback<List<G1417>> callback) {
        // Both dates go into the map even when null. Function 1417 and FUN_REGIST_DOCTORS (1217)
        // both return a G1417 list, so the two slot lists share one type.
        TRequest<Map<String, Object>> request = doctorRequest(1417, typeId, deptId);
        request.getBody().put("StartDate", startDate);
        request.getBody().put("EndDate", endDate);
        post(null, loadingView, request).mappingInto(new TypeToken<List<G1417>>() {
        }).execute(tag, callback);
    }

    /**
     * 当日挂号号源
     */
    public static void loadRegistDoctorsAsync(String tag, View loadingView, int typeId, String deptId,
                                              RequestCallback<List<G1417>> callback) {
        post(null, loadingView, doctorRequest(FUN_REGIST_DOCTORS, typeId, deptId))
                .mappingInto(new TypeToken<List<G1417>>() {
                }).execute(tag, callback);
    }

    /**
     * 锁定号源，返回的 TranSerNo 作为挂号的 RegSourceID
     */
    public static void lockRegistRegResourceAsync(Context context, String tag, String typeId, G1417 doctor,
                                                  G1211 dept, G1011 patient, RequestCallback<G1213> callback) {
        // Uses function 1213 with the T1214 registration body and the doctor's own RegSourceID, so
        // doctor must be non-null. dept may be null, in which case fillRegister takes the doctor's
        // DeptID.
        TRequest<T1214> request = hisRequest(1213, new T1214());
        fillRegister(request.getBody(), doctor, dept, doctor.getRegSourceID());
        if (patient != null) {
            // PatientID is set only when a patient is given; the card is not sent with this
            // request.
            request.getBody().setPatientID(patient.getPatientID());
        }
        post(context, null, request).mappingInto(new TypeToken<GResponse<G1213>>() {
        }).execute(tag, callback);
    }

    /**
     * 当日挂号，就诊卡余额支付
     */
    public static void doRegistAsync(Context context, String tag, View loadingView, T_Phr_CardBindRec card,
                                     String typeId, G1011 patient, String regSourceId, G1417 doctor, G1211 dept,
                                     G1017 subHos, RequestCallback<G1214> callback) {
        // The pay mode is passed as the literal "1", whereas doOrderRegistAsync lets the caller
        // choose it.
        post(context, loadingView, registRequest(card, patient, regSourceId, doctor, dept, "1"))
                .mappingInto(new TypeToken<GResponse<G1214>>() {
                }).execute(tag, callback);
    }

    /**
     * 预约挂号；payMode "1" 就诊卡预付，"0" 到院支付
     */
    public static void doOrderRegistAsync(Context context, String tag, View loadingView, T_Phr_CardBindRec card,
                                          String typeId, String payMode, G1011 patient, String regSourceId,
                                          G1417 doctor, G1211 dept, RequestCallback<G1414> callback) {
        // The order date falls back to the slot's Date when OrderDate is null: with OrderDate null
        // and Date "d", "d" is sent.
        String orderDate = doctor.getOrderDate() != null ? doctor.getOrderDate() : doctor.getDate();
        post(context, loadingView, orderRegistRequest(card, patient, regSourceId, doctor, dept, payMode, orderDate))
                .mappingInto(new TypeToken<GResponse<G1414>>() {
                }).execute(tag, callback);
    }

    public static List<G1310> getRegisertInfo(T_Phr_CardBindRec card, String startDate, String endDate)
            throws Exception {
        // patient is null here, so patientId falls back to the card's PatientID; the dates are
        // passed through as given.
        return executeList(cardQuery(1310, card, null, startDate, endDate), new TypeToken<List<G1310>>() {
        });
    }

    public static List<G1510> getAppointInfo(T_Phr_CardBindRec card, String startDate, String endDate)
            throws Exception {
        return executeList(cardQuery(1510, card, null, startDate, endDate), new TypeToken<List<G1510>>() {
        });
    }

    /* ---------------------------- 排队 ---------------------------- */

    public static List<G1216> getQueueList(Context context, G1011 patient, T_Phr_CardBindRec card) throws Exception {
        // A fetched patient's PatientID takes precedence over the card's, and no dates are sent;
        // getDrugQueueList does the same with function 1613.
        return executeList(cardQuery(1216, card, patient, null, null), new TypeToken<List<G1216>>() {
        });
    }

    public static List<G1613> getDrugQueueList(Context context, G1011 patient, T_Phr_CardBindRec card)
            throws Exception {
        return executeList(cardQuery(1613, card, patient, null, null), new TypeToken<List<G1613>>() {
        });
    }

    /**
     * 同步获取分科排队：科室今天各号源的叫号情况（CurrentNo 当前叫号，WaitNo 已取到的号，WaitNum 候诊人数）
     */
    public static List<G1216> getDepartQueueList(String deptId, String subHospCode) throws Exception {
        // Queries by department and branch only, with no card; the map keeps these keys after
        // HospCode and TerminalNo, in insertion order.
        TRequest<Map<String, Object>> request = mapRequest(FUN_DEPART_QUEUE);
        request.getBody().put("SubHospCode", subHospCode);
        request.getBody().put("DeptID", deptId);
        return executeList(request, new TypeToken<List<G1216>>() {
        });
    }

    /* ---------------------------- 处方、缴费、订单 ---------------------------- */

    /**
     * 同步获取未缴费处方。服务器的处方列表在 Body.Items.RecipeList（一条时可为对象），
     * 明细在 RecipeDetailList.RecipeDetail，这里整理成 G1611 的结构。
     */
    public static G1611 getRecipeListAsync(T_Phr_CardBindRec card, G1011 patient) throws Exception {
        // Blocking despite its name, and card must be non-null. The reply is read as raw JSON
        // rather than through executeList because of its nested shape.
        TRequest<T1611> request = hisRequest(1611, new T1611());
        request.getBody().setCardNo(card.getCardNo());
        request.getBody().setCardType(cardType(card));
        request.getBody().setPatientID(patientId(card, patient));

        JSONObject body = WebUtil.httpExecute(request, false);
        JSONObject items = body.optJSONObject("Items");
        // RecipeList is read from Items when Items is present, otherwise from the top level. For
        // example,
        // {"Items":{"RecipeList":{"RecipeNo":"R1","RecipeDetailList":{"RecipeDetail":{...}}}}}
        // becomes {"RecipeList":[{"RecipeNo":"R1","RecipeDetailList":[{...}]}]}.
        JSONArray recipes = asArray(items != null ? items.opt("RecipeList") : body.opt("RecipeList"));
        for (int i = 0; i < recipes.length(); i++) {
            // Each entry must be a JSON object, or getJSONObject throws. A missing detail list
            // becomes an empty array, and an existing array is kept as it is.
            JSONObject recipe = recipes.getJSONObject(i);
            Object details = recipe.opt("RecipeDetailList");
            recipe.put("RecipeDetailList",
                    asArray(details instanceof JSONObject ? ((JSONObject) details).opt("RecipeDetail") : details));
        }
        // Items is dropped and the normalised list is put at the top level, so G1611 always sees
        // one shape; with no recipes, RecipeList is empty.
        body.remove("Items");
        body.put("RecipeList", recipes);
        return GSON.fromJson(body.toString(), G1611.class);
    }

    /**
     * 就诊卡余额支付处方，regIds 以 "|" 分隔
     */
    public static void doPayTreatmentOrdersAsync(Context context, String tag, View loadingView,
                                                 T_Phr_CardBindRec card, double fee, G1011 patient, String regIds,
                                                 RequestCallback<G1612> callback) {
        // Goes through payRecipeRequest with function 1612; the fee is sent as a number in
        // TotalFee.
        post(context, loadingView, payRecipeRequest(card, patient, regIds, fee))
                .mappingInto(new TypeToken<GResponse<G1612>>() {
                }).execute(tag, callback);
    }

    /**
     * 缴费明细：有缴费记录时按其 ItemID，否则按处方号
     */
    public static void loadPayRecordDetailsAsync(Context context, String tag, View loadingView, G1910 payRecord,
                                                 G1615 recipe, RequestCallback<List<G1911>> callback) {
        TRequest<T1911> request = hisRequest(1911, new T1911());
        // The ItemID is chosen in this order: payRecord's ItemID, else the recipe's RecipeNo, else
        // null; when both are given, the record wins.
        request.getBody().setItemID(payRecord != null ? payRecord.getItemID()
                : recipe != null ? recipe.getRecipeNo() : null);
        post(context, loadingView, request).mappingInto(new TypeToken<List<G1911>>() {
        }).execute(tag, callback);
    }

    /**
     * 创建支付订单；业务请求（1214/1414/1710/1612）以 JSON 放在 BusinessRequestData 中，支付完成后由服务器执行
     */
    public static void createOrderAsync(Context context, String tag, OrderParamater paramater,
                                        RequestCallback<OrderResult> callback) {
        // Order fields are filled only from the non-null parts below. However, business types "1"
        // to "4" read the card without a check, and types "1" and "2" also read getDct(), so those
        // must be set.
        T_UserInfo user = paramater.getUserInfo();
        T_Phr_BaseInfo member = paramater.getBaseInfo();
        T_Phr_CardBindRec card = paramater.getCardInfo();
        String type = paramater.getBussinessType();

        TRequest<OrderInfo> request = hisRequest(1015, new OrderInfo());
        OrderInfo order = request.getBody();
        order.setPayType(paramater.getPayType());
        order.setBusinessType(type);
        order.setAmount(paramater.getTransactionValue());
        // With no user, Account and PhoneNo stay unset; the member and card are handled the same
        // way below.
        if (user != null) {
            // The user id is turned into text by string concatenation.
            order.setAccount(user.getUserId() + "");
            order.setPhoneNo(user.getMobilePhone());
        }
        if (member != null) {
            order.setUserName(member.getName());
            order.setIDCardNo(member.getIDCard());
        }
        if (card != null) {
            order.setCardNo(card.getCardNo());
            order.setCardType(cardType(card));
        }

        // Any BussinessType other than "1" to "4" leaves business null, and the order is then sent
        // without BusinessRequestData.
        TRequest<?> business = null;
        if ("1".equals(type)) {
            // Type "1" builds a 1214 registration whose pay mode is the order's PayType and whose
            // RegSourceID comes from the slot.
            TRequest<T1214> regist = registRequest(card, paramater.getPatientInfo(),
                    paramater.getDct().getRegSourceID(), paramater.getDct(), paramater.getDept(),
                    paramater.getPayType());
            // PayInfo is stamped with the moment the order is built.
            regist.getBody().setPayInfo(payInfo(user, paramater.getTransactionValue()));
            business = regist;
        } else if ("2".equals(type)) {
            // Type "2" uses the parameter's OrderDate as is, without the fallback to the slot's
            // dates that doOrderRegistAsync applies.
            TRequest<T1414> orderRegist = orderRegistRequest(card, paramater.getPatientInfo(),
                    paramater.getDct().getRegSourceID(), paramater.getDct(), paramater.getDept(),
                    paramater.getPayType(), paramater.getOrderDate());
            orderRegist.getBody().setPayInfo(payInfo(user, paramater.getTransactionValue()));
            business = orderRegist;
        } else if ("3".equals(type)) {
            // Type "3" builds a 1710 request carrying the card, patient number, pay mode and
            // PayInfo.
            TRequest<T1710> charge = hisRequest(1710, new T1710());
            charge.getBody().setCardNo(card.getCardNo());
            charge.getBody().setCardType(cardType(card));
            charge.getBody().setPatientID(patientId(card, paramater.getPatientInfo()));
            charge.getBody().setPayMode(paramater.getPayType());
            charge.getBody().setPayInfo(payInfo(user, paramater.getTransactionValue()));
            business = charge;
        } else if ("4".equals(type)) {
            // Type "4" reuses payRecipeRequest, which carries no PayInfo; the amount travels as
            // TotalFee.
            business = payRecipeRequest(card, paramater.getPatientInfo(), paramater.getRegIds(),
                    paramater.getTransactionValue());
        }
        if (business != null) {
            // The whole TRequest, header and body, is serialised with GSON into a single string
            // field of the order.
            order.setBusinessRequestData(GSON.toJson(business));
        }

        // The 1015 reply is a single OrderResult mapped through GResponse; a dialog is shown when
        // context is an Activity.
        post(context, null, request).mappingInto(new TypeToken<GResponse<OrderResult>>() {
        }).execute(tag, callback);
    }

    /* ---------------------------- 报告、费用、价格 ---------------------------- */

    public static void getCheckReportAsync(String tag, View loadingView, T_Phr_CardBindRec card, String startDate,
                                           String endDate, RequestCallback<List<G2510>> callback) {
        // Queries function 2510 by card with optional dates and maps the reply as a G2510 list.
        post(null, loadingView, cardQuery(2510, card, null, startDate, endDate))
                .mappingInto(new TypeToken<List<G2510>>() {
                }).execute(tag, callback);
    }

    public static void getCheckReportDetailAsync(Context context, String tag, T_Phr_CardBindRec card, G2510 report,
                                                 RequestCallback<List<G2511>> callback) {
        // report must be non-null; only its type and number are sent, and card is not read.
        TRequest<T2511> request = hisRequest(2511, new T2511());
        request.getBody().setRepType(report.getRepType());
        request.getBody().setRepNo(report.getRepNo());
        post(context, null, request).mappingInto(new TypeToken<List<G2511>>() {
        }).execute(tag, callback);
    }

    /**
     * 检查导航：就诊卡的检查单、处方（1615，按卡查询；Status 1 未缴费、2 已缴费）
     */
    public static void loadECheckNavAsync(String tag, View loadingView, T_Phr_CardBindRec card,
                                          RequestCallback<List<G1615>> callback) {
        // Calls cardQuery with no patient and no dates, so the card's own PatientID is used.
        post(null, loadingView, cardQuery(1615, card, null, null, null))
                .mappingInto(new TypeToken<List<G1615>>() {
                }).execute(tag, callback);
    }

    /**
     * 住院费用：回复是带 Items 列表的单个对象，不能走 GWI 的列表判断，所以同步请求后整理成 G2210
     */
    public static void loadHospitalizationFeeListAsync(String tag, View loadingView, final T_Phr_CardBindRec card,
                                                       final String startDate, final String endDate,
                                                       final RequestCallback<G2210> callback) {
        // Runs through AsyncTasks.doSilAsyncTask with loadingView instead of post(), so the reply
        // can be reshaped before it is mapped.
        AsyncTasks.doSilAsyncTask(loadingView, new AsyncCallback<G2210>() {
            @Override
            public G2210 callAsync() throws Exception {
                JSONObject body = WebUtil.httpExecute(cardQuery(2210, card, null, startDate, endDate), false);
                Object items = body.opt("Items");
                // Items may be an object wrapping Item (one entry or an array) or already a list.
                // For example, {"Items":{"Item":{...}}} becomes {"Items":[{...}]}, and a missing
                // Items becomes an empty list.
                body.put("Items", asArray(items instanceof JSONObject ? ((JSONObject) items).opt("Item") : items));
                return GSON.fromJson(body.toString(), G2210.class);
            }

            @Override
            public void onCallFailed(Exception e) {
                // Any exception from callAsync reaches the caller wrapped in a RequestError, the
                // same type the Volley path uses.
                callback.onRequestError(new RequestError(e));
            }

            @Override
            public void onPostCall(G2210 result) {
                callback.onRequestSuccess(result);
            }
        });
    }

    public static void getPriceQueryListAsync(String tag, View loadingView, int type, String pinyin, int pageNum,
                                              int returnNum, RequestCallback<List<G2011>> callback) {
        // Numeric arguments are sent as text: type 3, pageNum 2 and returnNum 20 become "3", "2"
        // and "20".
        TRequest<T2011> request = hisRequest(2011, new T2011());
        request.getBody().setType(String.valueOf(type));
        request.getBody().setPinYinCode(pinyin);
        request.getBody().setPageNum(String.valueOf(pageNum));
        request.getBody().setReturnNum(String.valueOf(returnNum));
        post(null, loadingView, request).mappingInto(new TypeToken<List<G2011>>() {
        }).execute(tag, callback);
    }

    /* ---------------------------- 请求组装 ---------------------------- */

    /**
     * 发往 GWI：有 loadingView 时显示它，否则 context 为 Activity 时显示加载对话框
     */
    private static NetworkManager.INetworkManagerBuilder post(Context context, View loadingView,
                                                              TRequest<?> request) {
        // postGWI receives null as its first argument along with the prepared request; fromGWI
        // stores nothing.
        NetworkManager.INetworkManagerBuilder builder = GWINet.connect().createRequest().postGWI(null, request)
                .fromGWI();
        // loadingView takes precedence. A null or non-Activity context with no view gets no
        // loading UI, and the dialog is cancelable, so cancelling it cancels the request.
        if (loadingView != null) {
            builder.setLoadingView(loadingView);
        } else if (context instanceof Activity) {
            builder.setLoadingMessage(context.getString(R.string.dialog_content_loading))
                    .showLoadingDlg((Activity) context, true);
        }
        return builder;
    }

    private static <X> List<X> executeList(TRequest<?> request, TypeToken<List<X>> type) throws Exception {
        // The reply's "Item" entries are mapped to the list type with the shared Gson; a null
        // result becomes an empty list, so callers need no null check.
        JSONObject items = WebUtil.httpExecute(request, true);
        List<X> result = JsonUtil.toListObject(items, "Item", Object.class, type.getType(), GSON);
        return result == null ? new ArrayList<X>() : result;
    }

    private static <X> X executeObject(TRequest<?> request, Class<X> clazz) throws Exception {
        // Maps the whole reply body, not an item list.
        return GSON.fromJson(WebUtil.httpExecute(request, false).toString(), clazz);
    }

    /**
     * 列表项可能是数组、单个对象或不存在
     */
    private static JSONArray asArray(Object value) {
        // A JSONArray is returned as the same instance, a single JSONObject becomes a one-element
        // array, and null or any other value, such as a string, gives an empty array.
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        JSONArray array = new JSONArray();
        if (value instanceof JSONObject) {
            array.put(value);
        }
        return array;
    }

    /**
     * 平台请求，带当前用户校验信息
     */
    private static TRequest<TBase> platformRequest(int funCode) {
        // Validation uses the user that GlobalSettings holds at call time, so switching users
        // affects the next request built.
        TRequest<TBase> request = new TRequest<TBase>();
        TRequest.commonHeader(request, funCode, true);
        request.setBody(new TBase());
        TRequest.commonUserValidation(request, GlobalSettings.INSTANCE.getCurrentUser());
        return request;
    }

    /**
     * 按手机号的平台请求（注册、找回密码）：UserInfo{MobilePhone, UserPwd(MD5)}, PhoneAuth{PhoneNumber, AuthCode}
     */
    private static TRequest<TBase> phoneRequest(int funCode, String phone, String password, String authCode) {
        // The phone goes into both UserInfo.MobilePhone and PhoneAuth.PhoneNumber, and no
        // current-user validation is added.
        TRequest<TBase> request = new TRequest<TBase>();
        TRequest.commonHeader(request, funCode, true);
        request.setBody(new TBase());
        T_UserInfo userInfo = new T_UserInfo();
        userInfo.setMobilePhone(phone);
        userInfo.setUserPwd(MD5Util.string2MD5(password));
        request.getBody().setUserInfo(userInfo);
        T_Phone_AuthCode phoneAuth = new T_Phone_AuthCode();
        phoneAuth.setPhoneNumber(phone);
        phoneAuth.setAuthCode(authCode);
        request.getBody().setPhoneAuth(phoneAuth);
        return request;
    }

    private static TRequest<TBase> cardRequest(int funCode, T_Phr_BaseInfo member, T_Phr_CardBindRec card) {
        TRequest<TBase> request = platformRequest(funCode);
        // A fresh record carrying only UserId and EhrID is sent in place of the full member, so
        // the member's other fields stay local.
        T_Phr_BaseInfo baseInfo = new T_Phr_BaseInfo();
        baseInfo.setUserId(member.getUserId());
        baseInfo.setEhrID(member.getEhrID());
        request.getBody().setPhr_BaseInfo(baseInfo);
        request.getBody().setHospitalCode(GlobalSettings.INSTANCE.getHospCode());
        request.getBody().setPhr_CardBindRec(card);
        return request;
    }

    private static TRequest<TBase> bindedCardRequest(T_Phr_BaseInfo member) {
        T_Phr_CardBindRec card = new T_Phr_CardBindRec();
        // CardType 1 is the same value cardType() falls back to when a card has none.
        card.setCardType(1);
        return cardRequest(5310, member, card);
    }

    /**
     * 医院请求，body 带医院编码和终端号
     */
    private static <B extends TBody> TRequest<B> hisRequest(int funCode, B body) {
        // The body keeps its own type B, so callers can fill typed fields after this returns; the
        // header is made with false, where platform requests pass true.
        TRequest<B> request = new TRequest<B>();
        TRequest.commonHeader(request, funCode, false);
        body.setHospCode(GlobalSettings.INSTANCE.getHospCode());
        body.setTerminalNo(GlobalSettings.INSTANCE.getTerminalNO());
        request.setBody(body);
        return request;
    }

    /**
     * 没有请求类的医院接口，body 为字段表
     */
    private static TRequest<Map<String, Object>> mapRequest(int funCode) {
        TRequest<Map<String, Object>> request = new TRequest<Map<String, Object>>();
        TRequest.commonHeader(request, funCode, false);
        // A LinkedHashMap keeps insertion order, so HospCode and TerminalNo come first, followed
        // by the caller's keys in the order they are put.
        request.setBody(new LinkedHashMap<String, Object>());
        request.getBody().put("HospCode", GlobalSettings.INSTANCE.getHospCode());
        request.getBody().put("TerminalNo", GlobalSettings.INSTANCE.getTerminalNO());
        return request;
    }

    private static TRequest<Map<String, Object>> doctorRequest(int funCode, int typeId, String deptId) {
        TRequest<Map<String, Object>> request = mapRequest(funCode);
        // typeId is stored as text (2 becomes "2"), and the branch code is read from WebUtil at
        // call time.
        request.getBody().put("SubHospCode", WebUtil.getSubHospCode());
        request.getBody().put("TypeID", String.valueOf(typeId));
        request.getBody().put("DeptID", deptId);
        return request;
    }

    private static TRequest<T1211> departRequest(int funCode, String date, String subHospCode, String parDeptId,
                                                 String typeId) {
        TRequest<T1211> request = hisRequest(funCode, new T1211());
        request.getBody().setDate(date);
        request.getBody().setSubHospCode(subHospCode);
        request.getBody().setParDeptID(parDeptId);
        request.getBody().setTypeID(typeId);
        return request;
    }

    private static TRequest<T1011> patientRequest(T_Phr_CardBindRec card) {
        TRequest<T1011> request = hisRequest(1011, new T1011());
        request.getBody().setCardNo(card.getCardNo());
        request.getBody().setCardType(cardType(card));
        request.getBody().setSecurityNo("");
        request.getBody().setPassword("");
        return request;
    }

    /**
     * 按卡查询：卡号、卡类型、病人号，可带起止日期
     */
    private static TRequest<T2110> cardQuery(int funCode, T_Phr_CardBindRec card, G1011 patient, String startDate,
                                             String endDate) {
        // Null dates are passed through; patientId chooses between the patient's number and the
        // card's.
        TRequest<T2110> request = hisRequest(funCode, new T2110());
        request.getBody().setCardNo(card.getCardNo());
        request.getBody().setCardType(cardType(card));
        request.getBody().setPatientID(patientId(card, patient));
        request.getBody().setStartDate(startDate);
        request.getBody().setEndDate(endDate);
        return request;
    }

    private static TRequest<Map<String, Object>> payRecipeRequest(T_Phr_CardBindRec card, G1011 patient,
                                                                  String regIds, double fee) {
        // RegIDs stays one "|"-joined string such as "R1|R2"; TotalFee is stored as a boxed
        // double, not as text.
        TRequest<Map<String, Object>> request = mapRequest(1612);
        request.getBody().put("CardNo", card.getCardNo());
        request.getBody().put("CardType", cardType(card));
        request.getBody().put("PatientID", patientId(card, patient));
        request.getBody().put("RegIDs", regIds);
        request.getBody().put("TotalFee", fee);
        return request;
    }

    private static void fillRegister(T1214 body, G1417 doctor, G1211 dept, String regSourceId) {
        // The chosen department takes precedence over the slot's own DeptID; when dept is null,
        // the slot's DeptID is sent.
        body.setDeptID(dept != null ? dept.getDeptID() : doctor.getDeptID());
        body.setDoctID(doctor.getDoctID());
        body.setRegSourceID(regSourceId);
        body.setRegFee(doctor.getRegFee());
        body.setTotalRegFee(doctor.getTotalRegFee());
        body.setTimeRegion(doctor.getTimeRegion());
    }

    private static TRequest<T1214> registRequest(T_Phr_CardBindRec card, G1011 patient, String regSourceId,
                                                 G1417 doctor, G1211 dept, String payMode) {
        TRequest<T1214> request = hisRequest(1214, new T1214());
        T1214 body = request.getBody();
        // Shared by doRegistAsync and by type "1" in createOrderAsync; payMode is whatever the
        // caller passes.
        fillRegister(body, doctor, dept, regSourceId);
        body.setCardNo(card.getCardNo());
        body.setCardType(cardType(card));
        body.setPatientID(patientId(card, patient));
        body.setPayMode(payMode);
        return request;
    }

    private static TRequest<T1414> orderRegistRequest(T_Phr_CardBindRec card, G1011 patient, String regSourceId,
                                                      G1417 doctor, G1211 dept, String payMode, String orderDate) {
        TRequest<T1414> request = hisRequest(1414, new T1414());
        T1414 body = request.getBody();
        // Fills the same slot fields as fillRegister, plus OrderDate, on the T1414 body.
        body.setDeptID(dept != null ? dept.getDeptID() : doctor.getDeptID());
        body.setDoctID(doctor.getDoctID());
        body.setRegSourceID(regSourceId);
        body.setRegFee(doctor.getRegFee());
        body.setTotalRegFee(doctor.getTotalRegFee());
        body.setTimeRegion(doctor.getTimeRegion());
        body.setOrderDate(orderDate);
        body.setCardNo(card.getCardNo());
        body.setCardType(cardType(card));
        body.setPatientID(patientId(card, patient));
        body.setPayMode(payMode);
        // UserInfo describes the current family account held by GlobalSettings, not the card
        // passed in, and is left out when none is set.
        T_Phr_BaseInfo member = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        if (member != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.setCorpCode("1001");
            userInfo.setIDCardNo(member.getIDCard());
            userInfo.setMobile(member.getSelfPhone());
            userInfo.setUserName(member.getName());
            body.setUserInfo(userInfo);
        }
        return request;
    }

    /**
     * 交易信息：账号、金额、日期(yyyyMMdd)、时间(HHmmss)
     */
    private static PayInfo payInfo(T_UserInfo user, double amount) {
        // Date and time come from one Date instance, so both describe the same moment even if the
        // call crosses midnight.
        Date now = new Date();
        PayInfo payInfo = new PayInfo();
        // A null user gives a null TranAccount.
        payInfo.setTranAccount(user == null ? null : user.getUserId() + "");
        payInfo.setTranAmt(amount);
        payInfo.setTranDate(CommonUtils.phareDateFormat("yyyyMMdd", now));
        payInfo.setTranTime(CommonUtils.phareDateFormat("HHmmss", now));
        return payInfo;
    }

    private static String cardType(T_Phr_CardBindRec card) {
        // card must be non-null. A null card type defaults to "1"; otherwise the number is turned
        // into text, so 2 gives "2".
        return card.getCardType() == null ? "1" : String.valueOf(card.getCardType());
    }

    private static String patientId(T_Phr_CardBindRec card, G1011 patient) {
        // A fetched patient's number takes precedence: patient "P2" with card "P1" gives "P2",
        // while a null patient or a null patient number falls back to "P1".
        return patient != null && patient.getPatientID() != null ? patient.getPatientID() : card.getPatientID();
    }
}
