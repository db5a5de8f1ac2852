/*
 * Stand-in for the hospital gateway (GWI), for tests and the start command: the crypto of the wire envelope,
 * the server side of the app's DESEncryption / RsaUtil / MD5Util.
 */
package com.peldalin.stubs.gateway;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class GatewayCrypto {

    static final String PRIVATE_KEY_FILE = "stubs/gateway/rsa_private_key.txt";

    private static PrivateKey privateKey;

    private GatewayCrypto() {
    }

    static synchronized PrivateKey privateKey() throws Exception {
        if (privateKey == null) {
            String text = new String(Files.readAllBytes(Paths.get(PRIVATE_KEY_FILE)), StandardCharsets.US_ASCII);
            byte[] der = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        return privateKey;
    }

    /** RSA/ECB/PKCS1Padding, Base64 in, UTF-8 text out (the DES clear key). */
    static String rsaDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey());
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Cipher des(int mode, String clearKey) throws Exception {
        byte[] key = clearKey.getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key, 0, 8));
        return cipher;
    }

    static String desEncrypt(String clearKey, String plain) throws Exception {
        byte[] out = des(Cipher.ENCRYPT_MODE, clearKey).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    static String desDecrypt(String clearKey, String base64) throws Exception {
        byte[] out = des(Cipher.DECRYPT_MODE, clearKey).doFinal(Base64.getDecoder().decode(base64));
        return new String(out, StandardCharsets.UTF_8);
    }

    /** Lowercase 32-hex MD5 of the UTF-8 bytes, like MD5Util.string2MD5. */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
