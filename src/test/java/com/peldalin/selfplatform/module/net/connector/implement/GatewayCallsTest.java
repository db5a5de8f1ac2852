package com.peldalin.selfplatform.module.net.connector.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.response.G2210;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Blocking (WebUtil) and async (GWINet/Volley) calls against a throw-away gateway on an ephemeral loopback port that
 * opens the envelope with the private key and answers per FunCode.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayCallsTest {
    private final Map<Integer, String> mReplies = new HashMap<Integer, String>();
    private final Map<Integer, JsonObject> mReceived = new HashMap<Integer, JsonObject>();
    private HttpServer mServer;
    private T_Phr_BaseInfo mMember;
    private T_Phr_CardBindRec mCard;

    @Before
    public void setUp() throws Exception {
        GlobalSettings.INSTANCE.init(RuntimeEnvironment.getApplication());
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/gwi", exchange -> {
            try {
                // form body "request=<payload>" (Volley appends a trailing "&")
                String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")[0];
                String[] parts = URLDecoder.decode(form.substring("request=".length()), "UTF-8").split("\\|");
                String key = GwiEnvelopeTest.rsaDecrypt(parts[1]);
                JsonObject request = JsonParser.parseString(GwiEnvelopeTest.des(Cipher.DECRYPT_MODE, key, parts[2]))
                        .getAsJsonObject().getAsJsonObject("Request");
                int funCode = request.getAsJsonObject("Header").get("FunCode").getAsInt();
                mReceived.put(funCode, request.getAsJsonObject("Body"));
                byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
                        + GwiEnvelopeTest.des(Cipher.ENCRYPT_MODE, key, "{\"Response\":" + mReplies.get(funCode) + "}")
                        + "</string>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        mServer.start();
        setGwiUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/gwi");

        mMember = new T_Phr_BaseInfo("EHR0001");
        mMember.setUserId(1001L);
        mCard = new T_Phr_CardBindRec();
        mCard.setCardNo("100001");
        mCard.setCardType(1);
        mCard.setPatientID("P100001");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop(0);
        setGwiUrl(RuntimeEnvironment.getApplication().getString(R.string.gwi_url));
    }

    /** Points the app at this test's gateway (the setting itself names the shared replacement's port). */
    private static void setGwiUrl(String url) throws Exception {
        Field field = GlobalSettings.class.getDeclaredField("mGwiUrl");
        field.setAccessible(true);
        field.set(GlobalSettings.INSTANCE, url);
    }

    @Test
    public void blockingCallsReturnBodyOrThrowResultMsg() throws Exception {
        mReplies.put(5310, "{\"Header\":{\"Status\":1,\"ResultMsg\":\"\"},\"Body\":{\"Items\":{\"Item\":"
                + "{\"CardNo\":\"100001\",\"BindDate\":\"2024-01-02 08:00:00\"}}}}");
        List<ExT_Phr_CardBindRec> cards = ApiCodeTemplate.getBindedCard(mMember);
        assertEquals("100001", cards.get(0).getCardNo());
        JsonObject body = mReceived.get(5310);
        assertEquals("EHR0001", body.getAsJsonObject("Phr_BaseInfo").get("EhrID").getAsString());
        assertEquals(WebUtil.HOSP_CODE, body.get("HospitalCode").getAsString());
        assertEquals(GlobalSettings.INSTANCE.getHospCode(), WebUtil.HOSP_CODE);

        mReplies.put(1011, "{\"Header\":{\"Status\":2,\"ResultMsg\":\"无效的诊疗卡\"}}");
        try {
            ApiCodeTemplate.getPatientInfo(null, mCard);
            fail();
        } catch (Exception e) {
            assertEquals("无效的诊疗卡", e.getLocalizedMessage());
        }
        assertEquals("100001", mReceived.get(1011).get("CardNo").getAsString());
    }

    @Test
    public void asyncCallsAnswerOnTheMainThread() throws Exception {
        mReplies.put(5310, "{\"Header\":{\"Status\":1,\"ResultMsg\":\"\"},\"Body\":{\"Items\":{\"Item\":[]}}}");
        final Object[] cards = new Object[1];
        ApiCodeTemplate.loadBindedCardAsync(null, "test", mMember, callback(cards));

        mReplies.put(2210, "{\"Header\":{\"Status\":1,\"ResultMsg\":\"\"},\"Body\":{\"DepName\":\"内科\",\"TotalFee\":"
                + "\"12.50\",\"Items\":{\"Item\":[{\"ItemName\":\"床位费\",\"ItemFee\":\"12.50\"}]}}}");
        final Object[] fee = new Object[1];
        ApiCodeTemplate.loadHospitalizationFeeListAsync("test", null, mCard, "2024-01-02", "2024-01-02",
                callback(fee));

        for (int i = 0; i < 200 && (cards[0] == null || fee[0] == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(0, ((List<?>) cards[0]).size());
        G2210 g2210 = (G2210) fee[0];
        assertEquals("内科", g2210.getDepName());
        assertEquals("床位费", g2210.getItems().get(0).getItemName());
        assertEquals("P100001", mReceived.get(2210).get("PatientID").getAsString());
    }

    private static <T> RequestCallback<T> callback(final Object[] result) {
        return new RequestCallback<T>() {
            @Override
            public void onRequestSuccess(T response) {
                result[0] = response;
            }

            @Override
            public void onRequestError(RequestError requestError) {
                result[0] = requestError.getException();
            }
        };
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
