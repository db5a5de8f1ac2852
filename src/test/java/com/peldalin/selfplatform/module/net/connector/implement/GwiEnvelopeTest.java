/*
 * Builds a real request envelope from a logged-in user and a family member, then opens it with the
 * project's RSA private key and the DES helper below. This checks the header, the user validation
 * and the member's fields. The reply path runs the other way: a gateway-style reply is encrypted
 * with the request's own DES key, wrapped in an XML string element and passed to
 * parseNetworkResponse. This shows how a list body, a single body and a non-success status each
 * come out. The private key file is read relative to the working directory, so the tests must run
 * from the project root.
 */
package com.peldalin.selfplatform.module.net.connector.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.GWIVolleyError;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TBase;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.response.G1011;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The GWI envelope as the app builds it, opened with the project's private key, and the three reply shapes. */
@RunWith(RobolectricTestRunner.class)
public class GwiEnvelopeTest {
    /**
     * Rebuilt by setUp before each test, so every envelope starts from the same user and member.
     */
    private TRequest<TBase> mRequest;

    @Before
    public void setUp() {
        // Settings must be initialised first, because the envelope's URL and header fields are
        // read from them.
        GlobalSettings.INSTANCE.init(RuntimeEnvironment.getApplication());
        T_UserInfo user = new T_UserInfo();
        user.setUserId(7L);
        user.setUserPwd("e10adc3949ba59abbe56e057f20f883e");
        mRequest = new TRequest<TBase>();
        TRequest.commonHeader(mRequest, ApiCodeTemplate.FUN_MODIFY_FAMILY, true);
        mRequest.setBody(new TBase());
        // User validation is added after the body is set, since the body object receives the
        // UserInfo.
        TRequest.commonUserValidation(mRequest, user);
        T_Phr_BaseInfo member = new T_Phr_BaseInfo("EHR0002");
        member.setName("李四");
        // Epoch plus one day; the envelope must carry this millisecond value unchanged in the
        // /Date(ms+0800)/ form.
        member.setBirthDay(new Date(86400000L));
        mRequest.getBody().setPhr_BaseInfo(member);
    }

    @Test
    public void requestOpensWithThePrivateKey() throws Exception {
        GWIEncyptedRequest<Object> request = newRequest(Object.class);
        // The request parameter has three "|"-separated parts: the literal "phr", the
        // RSA-encrypted DES key, and the DES-encrypted JSON.
        String[] parts = request.getParams().get("request").split("\\|");
        assertEquals("phr", parts[0]);
        String key = rsaDecrypt(parts[1]);
        // The decrypted JSON has a single "Request" root holding Header and Body.
        JsonObject json = JsonParser.parseString(des(Cipher.DECRYPT_MODE, key, parts[2])).getAsJsonObject()
                .getAsJsonObject("Request");

        JsonObject header = json.getAsJsonObject("Header");
        assertEquals(5114, header.get("FunCode").getAsInt());
        assertEquals("phr-android", header.get("TerminalNo").getAsString());
        // ReqTime must be a "yyyy-MM-dd HH:mm:ss" style timestamp.
        assertTrue(header.get("ReqTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JsonObject body = json.getAsJsonObject("Body");
        assertEquals(7, body.getAsJsonObject("UserInfo").get("UserId").getAsInt());
        assertEquals("e10adc3949ba59abbe56e057f20f883e", body.getAsJsonObject("UserInfo").get("UserPwd").getAsString());
        assertEquals("李四", body.getAsJsonObject("Phr_BaseInfo").get("Name").getAsString());
        assertEquals("/Date(86400000+0800)/", body.getAsJsonObject("Phr_BaseInfo").get("BirthDay").getAsString());
    }

    @Test
    public void repliesBecomeListObjectOrStatusError() throws Exception {
        // For a List type the parser reads Body.Items.Item as the array, and BindDate
        // "/Date(…+0800)/" turns back into the same millisecond value.
        Response<Object> list = reply(new TypeToken<List<ExT_Phr_CardBindRec>>() {
        }.getType(), "{\"Header\":{\"Status\":1,\"ResultMsg\":\"\"},\"Body\":{\"Items\":{\"Item\":[{\"CardNo\":\"100001\","
                + "\"BindDate\":\"/Date(1700000000000+0800)/\"}]}}}");
        ExT_Phr_CardBindRec card = ((List<ExT_Phr_CardBindRec>) list.result).get(0);
        assertEquals("100001", card.getCardNo());
        assertEquals(1700000000000L, card.getBindDate().getTime());

        // For a GResponse type the Body object itself becomes the result.
        Response<Object> single = reply(new TypeToken<GResponse<G1011>>() {
        }.getType(), "{\"Header\":{\"Status\":1,\"ResultMsg\":\"\"},\"Body\":{\"PatientID\":\"P100001\",\"Money\":\"500.00\"}}");
        assertEquals("500.00", ((G1011) single.result).getMoney());

        // A Status other than 1 makes the response an error instead: GWIVolleyError keeps the
        // status, and its cause carries ResultMsg.
        Response<Object> error = reply(new TypeToken<GResponse<G1011>>() {
        }.getType(), "{\"Header\":{\"Status\":2,\"ResultMsg\":\"无效的诊疗卡\"}}");
        assertEquals(2, ((GWIVolleyError) error.error).getStatus());
        assertEquals("无效的诊疗卡", error.error.getCause().getMessage());
    }

    private GWIEncyptedRequest<Object> newRequest(Type resType) {
        // The listeners are null because parseNetworkResponse is called directly here and nothing
        // is delivered.
        return new GWIEncyptedRequest<Object>(Request.Method.POST, null, GlobalSettings.INSTANCE.getGwiUrl(),
                mRequest, resType, null, null);
    }

    /** Encrypts the reply with the request's own DES key, as the gateway does, and parses it. */
    private Response<Object> reply(Type resType, String response) throws Exception {
        GWIEncyptedRequest<Object> request = newRequest(resType);
        // getParams runs the envelope building, as sending would, before mDESEncryption is used to
        // encrypt the reply.
        request.getParams();
        // The reply JSON gets the "Response" root, is DES-encrypted and is placed inside an XML
        // string element.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
                + request.mDESEncryption.encrypt("{\"Response\":" + response + "}") + "</string>";
        return request.parseNetworkResponse(new NetworkResponse(200, xml.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "text/xml; charset=utf-8"), false));
    }

    /**
     * The key file holds base64 PKCS#8 text; trim drops the trailing newline before decoding.
     */
    static String rsaDecrypt(String base64) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/gateway/rsa_private_key.txt")),
                StandardCharsets.US_ASCII).trim();
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        return new String(rsa.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /**
     * Uses the key bytes as both the DES key and the CBC IV; encryption returns base64, and
     * decryption expects base64.
     */
    static String des(int mode, String key, String text) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.US_ASCII);
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(des.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(des.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
