/*
 * Sends a request object as one encrypted form field and decrypts the XML-wrapped reply into R.
 * getParams turns the data into JSON under "Request" and encrypts it with a fresh DESEncryption
 * key. That key itself goes out RSA-encrypted. parseNetworkResponse takes the text of the first
 * "string" XML element and decrypts it with that same DESEncryption instance. It then reads the
 * "Response" object as either an Items list or a GResponse envelope. So getParams must run before
 * parseNetworkResponse, because mDESEncryption is first set there.
 */
package com.peldalin.selfplatform.module.net.connector.implement;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.peldalin.selfplatform.common.security.DESEncryption;
import com.peldalin.selfplatform.common.security.RsaUtil;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.module.net.connector.GWIVolleyError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Custom Generic
 *
 * @param <R> response
 */
public class GWIEncyptedRequest<R> extends BaseRequest<R> {
    /**
     * The request object; it is turned into JSON each time getParams runs.
     */
    private final Object mData;
    /**
     * The response type of request
     */
    protected final Type mResType;
    /**
     * Gson is a thread safe object
     */
    protected final Gson mGson;
    /**
     * Replaced on every getParams call; the response is decrypted with whichever instance was
     * created last, so it must be the one that encrypted the request.
     */
    protected DESEncryption mDESEncryption;
    private final Response.Listener<R> mListener;
    /**
     * When null, getHeaders falls back to the superclass headers.
     */
    private Map<String, String> mHeaders;

    /**
     * The lowercase key names the form field, while the capitalized keys are the JSON wrappers for
     * the request and the response.
     */
    private static final String KEY_REQUEST = "request",
            KEY_REQUEST_OBJ = "Request",
            KEY_RESPONSE = "Response";

    public GWIEncyptedRequest(int method, Map<String, String> headers, String url, Object request,
                              Type resType, Response.Listener<R> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mHeaders = headers;
        mData = request;
        mResType = resType;
        mListener = listener;
        // The Date adapter is registered on the same Gson that turns requests into JSON and parses
        // responses, so dates take one format both ways.
        mGson = new GsonBuilder().registerTypeAdapter(Date.class, new BaseRequest.DotNetDateAdapter()).create();
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        try {
            // A new key is made per call, so each send of the body uses its own key.
            mDESEncryption = new DESEncryption();
            String encRequest = handleBodyParams(mData, mDESEncryption, mGson);

            Map<String, String> params = new HashMap<String, String>();
            params.put(KEY_REQUEST, encRequest);
            return params;
        } catch (Exception e) {
            // Any failure, whether from JSON, Gson or encryption, reaches Volley as an
            // AuthFailureError that carries only the message.
            throw new AuthFailureError(e.getLocalizedMessage());
        }
    }

    /**
     * 控制发送内容
     *
     * @param data      body json
     * @param gson      json辅助类
     * @param desEncryption 加密类
     * @return 发送数据字符串
     */
    protected String handleBodyParams(Object data,
                                      DESEncryption desEncryption, Gson gson) throws Exception {
        // The data must turn into a JSON object, because the JSONObject constructor throws on
        // arrays or primitives. For example {"Id":5} becomes {"Request":{"Id":5}} and then
        // "phr|<RSA-encrypted key>|<DES-encrypted JSON>".
        String dataJson = gson.toJson(data);
        final JSONObject body = new JSONObject(dataJson);

        final JSONObject requestJsonObj = new JSONObject();
        requestJsonObj.put(KEY_REQUEST_OBJ, body);
        final String requestStr = requestJsonObj.toString();

        Logger.d("GWINet", "Before execute: \n" + requestStr);

        StringBuilder builder = new StringBuilder();
        // The clear DES key is sent RSA-encrypted beside the DES cipher text, the fields joined by
        // "|" in this fixed order.
        builder.append("phr").append("|").
                append(RsaUtil.encrypt(desEncryption.getClearKey())).append("|")
                .append(desEncryption.encrypt(requestStr));
        Logger.d("GWINet", "Encrypted: \n" + builder.toString());
        return builder.toString();
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        Response<R> parsed;
        try {
            // The body is XML whose first "string" element holds the cipher text, read in the
            // charset from the response headers.
            ResopnseXmlParser parser = new ResopnseXmlParser();
            ByteArrayInputStream bis = new ByteArrayInputStream(response.data);
            String responsedata = parser.parserXml(bis, HttpHeaderParser.parseCharset(response.headers));
            // This uses the instance created in getParams; if that call never ran, the failure
            // lands in the catch below as status -1.
            responsedata = mDESEncryption.decrypt(responsedata);

            Logger.d("GWIConnector", "After execute\n" + responsedata);

            JSONObject jsonObject = new JSONObject(responsedata);
            JSONObject responseObject = jsonObject.getJSONObject(KEY_RESPONSE);

            // isNull is true both for a missing "Body" key and for a JSON null.
            if (!responseObject.isNull("Body")) {
                if (responseObject.get("Body") instanceof JSONObject) {
                    // 返回有数组
                    JSONObject bodyObject = responseObject.getJSONObject("Body");

                    // When Body holds Items, the Item entries become a list that is returned as
                    // success right away, without the Header status check below.
                    if (bodyObject.has("Items")) {
                        JSONObject itemsObject = bodyObject.getJSONObject("Items");

                        TypeToken type = new TypeToken<R>() {
                        };
                        // The list is cast unchecked to R, so this path only works when R is a
                        // list type.
                        List result = JsonUtil.toListObject(itemsObject, "Item", type.getRawType(), mResType, mGson);

                        return Response.success((R) result, HttpHeaderParser.parseCacheHeaders(response));

                    }
                }

                // mResType must describe the whole GResponse envelope, since both Header and Body
                // are read from it.
                GResponse<R> gResponse = mGson.fromJson(responseObject.toString(), mResType);

                /**
                 * 规定返回1为正常返回
                 */
                if (gResponse.getHeader().getStatus() != 1) {
                    parsed = Response.error(new ParseError(new GWIVolleyError(gResponse.getHeader().getStatus(),
                            new Exception(gResponse.getHeader().getResultMsg()))));
                } else {
                    parsed = Response.success(gResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // With no Body, the error comes from Header Status and ResultMsg and, unlike the
                // branch above, is not wrapped in a ParseError.
                JSONObject headerObject = responseObject.getJSONObject("Header");

                int statusCode = headerObject.getInt("Status");
                parsed = Response.error(new GWIVolleyError(statusCode,
                        new Exception(headerObject.getString("ResultMsg"))));
            }
        } catch (Exception e) {
            // Any other failure becomes a status -1 error: bad XML, a decryption failure, a
            // missing "Response" or "Header" key, or a null header.
            parsed = Response.error(new GWIVolleyError(e));
        }
        return parsed;
    }

    @Override
    protected void deliverResponse(R response) {
        // Only successful results reach the listener given in the constructor.
        mListener.onResponse(response);
    }

    protected static final class ResopnseXmlParser extends DefaultHandler {

        public ResopnseXmlParser() {
            super();
        }

        /**
         * Returns the text of the first element named "string", matched without regard to case, or
         * null if there is none; for example <string>abc</string> gives "abc".
         */
        public String parserXml(InputStream inputStream, String encoding)
                throws XmlPullParserException, IOException {
            String result = null;
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            // With namespaces off, getName returns the raw tag, so a prefixed tag such as
            // "x:string" does not match.
            xmlPullParserFactory.setNamespaceAware(false);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, encoding);

            int eventType = xmlPullParser.getEventType();
            // The parser must start at START_DOCUMENT, or the input is rejected as invalid.
            if (eventType != XmlPullParser.START_DOCUMENT) {
                throw new XmlPullParserException("Invalid XML");
            }

            loop:
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("string")) {
                            // nextText reads the element's text, and the labelled break stops the
                            // scan at this first match.
                            result = xmlPullParser.nextText();
                            break loop;
                        }
                        break;
                    default:
                        break;
                }
                // Tags other than "string" and all other events are skipped until the document
                // ends.
                eventType = xmlPullParser.next();
            }

            return result;
        }
    }
}
