/*
 * Decrypts Base64-encoded AES text with a key built from the UTF-8 bytes of a fixed constant.
 */
package com.minedex.mpaas.query.util;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置中{AES}密文的解密: AES/ECB/PKCS5Padding, 密文为Base64
 */
public class CryptoUtil {

    private static final String KEY = "MPAAS-AES-KEY-16";

    public static String AESDecode(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            // Surrounding whitespace is trimmed before Base64 decoding; null input, bad Base64 and
            // failed unpadding all reach the catch and come back wrapped in MpaasRuntimeException.
            return new String(cipher.doFinal(Base64.getDecoder().decode(content.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new MpaasRuntimeException(e);
        }
    }
}
