/*
 * Each instance draws a fresh random 8-character key and uses it to encrypt requests and decrypt
 * replies with DES in CBC mode. The plain key is exposed through getClearKey so it can be sent
 * separately, which means the same instance must both encrypt a request and decrypt its answer.
 * Each call builds its own Cipher, so an instance holds only immutable state.
 */
package com.peldalin.selfplatform.common.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 每次请求一个新的 DES 密钥：8 位随机字母数字（明文密钥经 RSA 加密后发给网关）。
 * DES/CBC/PKCS5Padding，密钥与 IV 均为这 8 个字符的 ASCII 字节；明文 UTF-8；密文为不换行的标准 Base64。
 */
public class DESEncryption {

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    /**
     * 62 letters and digits, each a single ASCII byte, so 8 characters give exactly the 8 bytes a
     * DES key needs.
     */
    private static final String KEY_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int KEY_LENGTH = 8;
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * One shared generator for all instances; SecureRandom is thread-safe.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String mClearKey;
    private final SecretKeySpec mKey;
    private final IvParameterSpec mIv;

    public DESEncryption() {
        StringBuilder sb = new StringBuilder(KEY_LENGTH);
        for (int i = 0; i < KEY_LENGTH; i++) {
            // Each character is drawn uniformly from the 62 with nextInt(62).
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        mClearKey = sb.toString();
        byte[] keyBytes = mClearKey.getBytes(ASCII);
        mKey = new SecretKeySpec(keyBytes, "DES");
        // The IV reuses the key bytes, which fits because CBC needs an IV of the 8-byte DES block
        // size.
        mIv = new IvParameterSpec(keyBytes);
    }

    /**
     * @return 明文密钥（8 个字符）
     */
    public String getClearKey() {
        return mClearKey;
    }

    public String encrypt(String plain) throws Exception {
        // A new Cipher is built on each call because Cipher objects are stateful and not safe to
        // share between threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
        // PKCS5 pads to a multiple of 8 bytes: 5 plaintext bytes give 8 cipher bytes (12 Base64
        // characters), and 8 bytes give 16 (24 characters).
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(String cipherText) throws Exception {
        if (cipherText == null) {
            throw new IllegalArgumentException("cipher text is null");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mKey, mIv);
        // Surrounding whitespace is trimmed before decoding. A wrong key or altered text typically
        // surfaces here as a BadPaddingException.
        byte[] decrypted = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.DEFAULT));
        return new String(decrypted, UTF8);
    }
}
