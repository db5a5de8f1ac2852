/*
 * Hashes text to a lowercase hexadecimal MD5 string computed over its UTF-8 bytes.
 */
package com.peldalin.selfplatform.common.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（登录及所有密码均以 MD5 传输和保存）
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * @return UTF-8 字节的 MD5，32 位小写十六进制；参数为 null 时返回 null
     */
    public static String string2MD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes(Charset.forName("UTF-8")));
            // The 16 digest bytes give 32 characters, two per byte, high nibble first.
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask undoes sign extension: byte 0xAF is -81, -81 >> 4 is -6, and -6 & 0x0f
                // is 10, giving 'a'; the low nibble then gives 'f'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
