/*
 * Checks that the gateway, written here with JDK crypto only, can read what the app's crypto
 * classes produce, and that the app can read the gateway's reply. DESEncryption supplies an
 * 8-character key, which RsaUtil encrypts, and the JSON body is DES-encrypted. The test opens both
 * parts with a PKCS#8 private key read from a stub file, then encrypts a reply with the same key
 * and lets the app decrypt it. A second test fixes the MD5 output format.
 */
package com.peldalin.selfplatform.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldalin.selfplatform.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The gateway's side is written here with javax.crypto + java.util.Base64 only, as the server does.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoRoundTripTest {

    private static final String JSON = "{\"Request\":{\"Header\":{\"FunCode\":5110},\"Body\":{\"Name\":\"张三\"}}}";

    @Test
    public void desKeyTravelsUnderRsaAndBothSidesReadEachOther() throws Exception {
        GlobalSettings.INSTANCE.init(RuntimeEnvironment.getApplication());
        DESEncryption des = new DESEncryption();
        String clearKey = des.getClearKey();
        // Eight ASCII alphanumerics are exactly the 8 key bytes that DES needs once serverDes
        // reads the key as US-ASCII.
        assertTrue(clearKey.matches("[A-Za-z0-9]{8}"));

        // request: phr|RSA(key)|DES(json); the gateway opens both parts
        String rsaPart = RsaUtil.encrypt(clearKey);
        String desPart = des.encrypt(JSON);
        // Each part is carried inside a single '|'-separated line, so neither Base64 part may
        // contain a pipe or a newline.
        assertTrue(!rsaPart.contains("|") && !rsaPart.contains("\n") && !desPart.contains("\n"));

        // The stub file holds Base64 text of the DER key; trim removes a trailing newline, which
        // the basic decoder would reject.
        byte[] der = Base64.getDecoder().decode(new String(Files.readAllBytes(
                Paths.get("stubs/gateway/rsa_private_key.txt")), StandardCharsets.US_ASCII).trim());
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        // The server side uses PKCS#1 v1.5 padding, so RsaUtil.encrypt must use the same padding
        // for the key to decrypt intact.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        String serverKey = new String(rsa.doFinal(Base64.getDecoder().decode(rsaPart)), StandardCharsets.UTF_8);
        assertEquals(clearKey, serverKey);

        assertEquals(JSON, new String(serverDes(Cipher.DECRYPT_MODE, serverKey)
                .doFinal(Base64.getDecoder().decode(desPart)), StandardCharsets.UTF_8));

        // reply encrypted by the gateway with the same key
        String reply = "{\"Response\":{\"Header\":{\"Status\":1,\"ResultMsg\":\"成功\"},\"Body\":{}}}";
        // The reply is encoded with the standard Base64 alphabet, so des.decrypt must accept that
        // alphabet.
        String encReply = Base64.getEncoder().encodeToString(
                serverDes(Cipher.ENCRYPT_MODE, serverKey).doFinal(reply.getBytes(StandardCharsets.UTF_8)));
        assertEquals(reply, des.decrypt(encReply));
    }

    @Test
    public void passwordsGoAsLowercaseMd5() {
        // The expected digest is lowercase hex, so an uppercase result would fail.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.string2MD5("123456"));
    }

    /**
     * The key bytes also serve as the CBC IV, so both sides get the same IV from the key alone;
     * PKCS5 padding fills out to the 8-byte DES block.
     */
    private static Cipher serverDes(int mode, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
        return cipher;
    }
}
