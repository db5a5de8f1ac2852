/*
 * Turns register, appointment-register and recharge requests into JSON text for an order's
 * business data. All three methods serialize the whole TRequest, header and body, with one shared
 * Gson; they differ only in the body type they accept.
 */
package com.peldalin.selfplatform.module.pay.xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peldalin.selfplatform.module.net.connector.implement.BaseRequest;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.T1214;
import com.peldalin.selfplatform.module.net.request.T1414;
import com.peldalin.selfplatform.module.net.request.T1710;

import java.util.Date;

/**
 * 订单（1015）中的业务请求数据 BusinessRequestData：把挂号（1214）、预约挂号（1414）、充值（1710）请求
 * 写成 JSON 文本 {"Header":{...},"Body":{...}}，支付完成后由服务器执行
 */
public class XmlParser {

    /**
     * Configured once and shared; Date fields are written through DotNetDateAdapter rather than
     * Gson's default date format.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new BaseRequest.DotNetDateAdapter()).create();

    private XmlParser() {
    }

    public static String getRegisterJSON(TRequest<T1214> request) {
        return GSON.toJson(request);
    }

    public static String getOrderRegisterJSON(TRequest<T1414> request) {
        return GSON.toJson(request);
    }

    public static String getChargeJSON(TRequest<T1710> request) {
        return GSON.toJson(request);
    }
}
