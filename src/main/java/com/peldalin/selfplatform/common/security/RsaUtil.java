/*
 * Encrypts short strings with the gateway's public key, read from GlobalSettings. The decoded key
 * is cached in two static fields and rebuilt only when the configured key text changes, so it
 * follows a later init that loads different resources.
 */
package com.peldalin.selfplatform.common.security;

import android.util.Base64;

import com.peldalin.selfplatform.GlobalSettings;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用网关的 RSA 公钥（settings.xml 的 gwi_rsa_public_key）加密：RSA/ECB/PKCS1Padding，
 * 输入 UTF-8，输出不换行的标准 Base64。
 */
public class RsaUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static String sKeyText;
    private static PublicKey sPublicKey;

    /**
     * PKCS#1 padding limits the input to the key's byte length minus 11, for example 117 bytes for
     * a 1024-bit key, so an 8-character DES key fits easily.
     */
    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        byte[] encrypted = cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Synchronized so that two threads never parse at once and never see sKeyText and sPublicKey
     * belonging to different keys.
     */
    private static synchronized PublicKey getPublicKey() throws Exception {
        String keyText = GlobalSettings.INSTANCE.getRsaPublicKey();
        // Text that is missing or blank means init has not loaded the resources.
        if (keyText == null || keyText.trim().length() == 0) {
            throw new IllegalStateException("RSA public key is not configured (GlobalSettings.init not called)");
        }
        if (sPublicKey == null || !keyText.equals(sKeyText)) {
            // The text is Base64 of a DER SubjectPublicKeyInfo, the form that X509EncodedKeySpec
            // takes.
            byte[] der = Base64.decode(keyText.trim(), Base64.DEFAULT);
            sPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            sKeyText = keyText;
        }
        return sPublicKey;
    }
}
