/*
 * Makes one blocking request to the gateway URL held by GlobalSettings. httpExecute turns the
 * request object into JSON under a "Request" key, DES-encrypts it and prefixes the key wrapped by
 * RsaUtil. post sends that as a form field, and parseString pulls the encrypted reply text out of
 * the returned XML. httpExecute then decrypts the reply, checks its Header and returns the Body or
 * its Items. The only mutable shared state is the sub-hospital code, a plain static field.
 */
package com.peldalin.selfplatform.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.DESEncryption;
import com.peldalin.selfplatform.common.security.RsaUtil;
import com.peldalin.selfplatform.module.net.connector.implement.BaseRequest;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 * 同步请求：与 GWI 相同的网关和加密信封，在后台线程调用
 */
public class WebUtil {
    /**
     * 医院编码。没有 Context 也要能读，所以是常量；必须与 res/values/settings.xml 的 hosp_code
     * （GlobalSettings.getHospCode()）一致。
     */
    public static final String HOSP_CODE = "csszxyy";

    /**
     * Applied separately to connecting and to reading, so a slow server can hold one call for
     * about 30 seconds before it fails.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Dates in request objects are written by BaseRequest.DotNetDateAdapter rather than Gson's
     * default date format.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new BaseRequest.DotNetDateAdapter()).create();

    /**
     * Null until setSubHospCode is called; httpExecute itself does not read it.
     */
    private static String sSubHospCode;

    public static String TERMINAL_NO() {
        // Read from GlobalSettings on every call, never cached here.
        return GlobalSettings.INSTANCE.getTerminalNO();
    }

    /**
     * 当前选择的院区编码，之后的挂号/预约请求带上它
     */
    public static void setSubHospCode(String subHospCode) {
        sSubHospCode = subHospCode;
    }

    public static String getSubHospCode() {
        return sSubHospCode;
    }

    /**
     * 发送请求（Request 或 TRequest），返回 Response.Body；items 为 true 时返回 Body.Items（含 "Item"）。
     * Status 不为 1 或没有 Body 时抛出带 ResultMsg 的异常。
     */
    public static JSONObject httpExecute(Object request, boolean items) throws Exception {
        JSONObject requestObj = new JSONObject();
        // Gson output is parsed back into a JSONObject so the request nests as an object, not a
        // quoted string. A null request gives Gson's "null", which JSONObject rejects with an
        // exception.
        requestObj.put("Request", new JSONObject(GSON.toJson(request)));
        String requestStr = requestObj.toString();
        Logger.d("WebUtil", "Before execute: \n" + requestStr);

        DESEncryption des = new DESEncryption();
        // The payload has three '|'-separated fields: the literal "phr", the DES key encrypted by
        // RsaUtil, and the encrypted request. The reply is decrypted with this same DESEncryption
        // instance.
        String payload = "phr|" + RsaUtil.encrypt(des.getClearKey()) + "|" + des.encrypt(requestStr);
        String responseStr = des.decrypt(post(GlobalSettings.INSTANCE.getGwiUrl(), payload));
        Logger.d("WebUtil", "After execute\n" + responseStr);

        // A reply without Response or Header makes getJSONObject throw JSONException rather than
        // the ResultMsg exception below.
        JSONObject response = new JSONObject(responseStr).getJSONObject("Response");
        JSONObject header = response.getJSONObject("Header");
        // A missing Status counts as -1 and fails. A Body that is absent, JSON null or not an
        // object also fails, with ResultMsg or the default message.
        if (header.optInt("Status", -1) != 1 || !(response.opt("Body") instanceof JSONObject)) {
            throw new Exception(header.optString("ResultMsg", "服务器返回错误"));
        }
        JSONObject body = response.getJSONObject("Body");
        if (!items) {
            return body;
        }
        JSONObject itemsObj = body.optJSONObject("Items");
        // Missing Items gives an empty object, so callers asking for items never get null.
        return itemsObj == null ? new JSONObject() : itemsObj;
    }

    private static String post(String url, String payload) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // URL-encoding keeps characters such as '|', '&', '+' and '=' in the payload from
            // being read as form syntax.
            out.write(("request=" + URLEncoder.encode(payload, "UTF-8")).getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            // Any status other than 200 throws with just the code; the response body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                data.write(buf, 0, n);
            }
            in.close();
            return parseString(data.toByteArray());
        } finally {
            // Runs on success and on every exception, releasing the connection either way.
            conn.disconnect();
        }
    }

    /**
     * 取 XML 中第一个 &lt;string&gt; 元素的文本
     */
    private static String parseString(byte[] xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new ByteArrayInputStream(xml), "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Matches the first start tag named "string" in any letter case and at any depth.
            // nextText expects that element to hold only text.
            if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("string")) {
                return parser.nextText();
            }
        }
        throw new IOException("no <string> in response");
    }
}
