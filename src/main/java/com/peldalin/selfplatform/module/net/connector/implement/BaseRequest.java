/*
 * Base for Volley requests that turns off response caching and retries, plus a Gson adapter that
 * reads and writes dates in the .NET "/Date(ms)/" form. Subclasses get both network settings from
 * the constructor alone. The nested adapter does nothing until it is registered with a Gson
 * instance.
 */
package com.peldalin.selfplatform.module.net.connector.implement;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GWI 请求基类：不缓存（所有请求都 POST 到同一地址），不重试（挂号、缴费等请求不可重复提交）。
 *
 * @param <R> response
 */
public abstract class BaseRequest<R> extends Request<R> {
    /**
     * Socket timeout for the single attempt, in milliseconds (15 seconds).
     */
    private static final int TIMEOUT_MS = 15000;

    public BaseRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        setShouldCache(false);
        // Zero retries means the backoff multiplier of 1f never applies, so a request that times
        // out fails once with no second send.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
    }

    /**
     * .NET 日期格式：序列化为 "/Date(毫秒+0800)/"；
     * 反序列化接受 "/Date(毫秒)/"、"/Date(毫秒±zzzz)/"、"yyyy-MM-dd HH:mm:ss" 和 "yyyy-MM-dd"。
     */
    public static class DotNetDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        /**
         * Group 1 is the epoch millisecond count and may be negative. The optional group 2 offset
         * is matched so such strings are accepted, but it is never read.
         */
        private static final Pattern DOT_NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // The millisecond value is UTC epoch time, and "+0800" is always appended whatever
            // zone the Date was made in.
            return new JsonPrimitive("/Date(" + src.getTime() + "+0800)/");
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            String text = json.getAsString().trim();
            // A blank or whitespace-only string becomes a null Date instead of a parse error.
            if (text.length() == 0) {
                return null;
            }
            Matcher matcher = DOT_NET_DATE.matcher(text);
            if (matcher.matches()) {
                // The offset is ignored, so "/Date(1000+0800)/" and "/Date(1000)/" both give new
                // Date(1000).
                return new Date(Long.parseLong(matcher.group(1)));
            }
            // A 10-character "yyyy-MM-dd" value picks the date-only pattern, and anything longer
            // picks the date-time pattern.
            String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            try {
                // A new formatter per call avoids sharing SimpleDateFormat, which is not
                // thread-safe. It parses in the device's default time zone.
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
            } catch (ParseException e) {
                throw new JsonParseException(text, e);
            }
        }
    }
}
