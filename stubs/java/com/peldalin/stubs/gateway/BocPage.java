/*
 * Stand-in for the Bank of China online payment page (no real bank here). The app's BocWebActivity fetches it with
 * SelfAsyncTask/DemoHttp from its setting boc_pay_url, which points at this machine: GatewayServer serves it at
 * /boc/pay on the gateway's loopback host and port. GET /boc/pay?orderNum&cardNum&name&chargeNum&returnUrl answers an
 * HTML page showing the order with the result "未支付" (unpaid) and a link back to
 * returnUrl?orderStatus=2&orderNum=... . It never takes a payment, keeps no state and has no way to answer paid.
 */
package com.peldalin.stubs.gateway;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class BocPage {

    private BocPage() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String orderNum = value(q, "orderNum");
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"/><title>中国银行网上支付</title></head><body>");
        html.append("<h3>中国银行网上支付</h3>");
        html.append("<p>订单号：").append(escape(orderNum)).append("</p>");
        html.append("<p>卡号：").append(escape(value(q, "cardNum"))).append("</p>");
        html.append("<p>姓名：").append(escape(value(q, "name"))).append("</p>");
        html.append("<p>金额：￥").append(escape(value(q, "chargeNum"))).append("</p>");
        html.append("<p><b>支付结果：未支付</b></p>");
        html.append("<p>这是本机的银行页面替身，不能付款。</p>");
        String returnUrl = value(q, "returnUrl");
        if (!returnUrl.isEmpty()) {
            html.append("<p><a id=\"back\" href=\"").append(escape(returnUrl)).append("?orderStatus=2&amp;orderNum=")
                    .append(escape(URLEncoder.encode(orderNum, "UTF-8"))).append("\">返回商户</a></p>");
        }
        html.append("</body></html>");
        byte[] out = html.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String value(Map<String, String> q, String key) {
        return q.get(key) == null ? "" : q.get(key);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
