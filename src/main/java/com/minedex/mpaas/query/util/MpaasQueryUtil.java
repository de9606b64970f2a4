/*
 * Static helpers for naming, row-id encryption, the current time and reflective calls.
 * encryptRowId and decryptRowId share a key built by getValidSecret, so a value round-trips only
 * with the same secret. Failures surface as MpaasRuntimeException, except in decryption, which
 * hands back its input.
 */
package com.minedex.mpaas.query.util;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;

import java.lang.reflect.Method;
import java.security.Key;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MpaasQueryUtil {

    /**
     * Inserts an underscore between a lowercase and an uppercase letter without changing case, so
     * userName becomes user_Name; a null name, or one already containing an underscore, is
     * returned unchanged.
     */
    public static String camelConvert(String name) {
        if (name == null) {
            return name;
        }
        if (name.indexOf("_") != -1) {
            return name;
        }
        return name.replaceAll("(?<=[a-z])(?=[A-Z])", "_");
    }

    @Deprecated
    public static String upper2Underline(String name) {
        return camelConvert(name);
    }

    /**
     * AES 加密
     */
    public static String encryptRowId(Object value, String secret) {
        if (value == null) {
            return null;
        }
        String s = getValidSecret(secret);
        try {
            // The key takes the secret's bytes in the platform default charset, and the ciphertext
            // is Base32-encoded to give plain text.
            Key aesKey = new SecretKeySpec(s.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            byte[] encrypted = cipher.doFinal(value.toString().getBytes());
            return Base32Util.encode(encrypted);
        } catch (Exception e) {
            throw new MpaasRuntimeException(e);
        }
    }

    /**
     * AES 解密,失败时原样返回
     */
    public static String decryptRowId(String value, String secret) {
        if (value == null) {
            return null;
        }
        String s = getValidSecret(secret);
        Key aesKey = new SecretKeySpec(s.getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            // A wrong key or input that is not Base32 ciphertext falls through and is returned
            // unchanged; a secret under 16 characters still throws, since getValidSecret runs
            // outside the try.
            return new String(cipher.doFinal(Base32Util.decode(value)));
        } catch (Exception e) {
        }
        return value;
    }

    public static Date currentDate() {
        return java.util.Calendar.getInstance().getTime();
    }


    /**
     * Truncates to the longest AES key size the secret reaches, 32, 24 or 16 characters; a
     * 20-character secret uses its first 16, and shorter secrets throw.
     */
    private static String getValidSecret(String value) {
        int size = value.length();
        if (size >= 32) {
            return value.substring(0, 32);
        }
        if (size >= 24) {
            return value.substring(0, 24);
        }
        if (size >= 16) {
            return value.substring(0, 16);
        }
        throw new MpaasRuntimeException("invalid secret, secret length must large than 16");
    }


    /**
     * Finds a method declared on the target's own class whose parameter types equal the arguments'
     * runtime classes, with null counting as Object. Inherited methods, and ones declaring
     * primitive or supertype parameters, are not found. Any failure is rethrown as
     * MpaasRuntimeException.
     */
    public static Object invokeMethod(Object clazz, String method, Object... params) {

        Method m = null;
        Object result = null;
        try {
            if (params == null || params.length == 0) {
                m = clazz.getClass().getDeclaredMethod(method);
            } else {
                Class[] classes = new Class[params.length];
                for (int i = 0; i < params.length; i++) {
                    classes[i] = params[i] == null ? Object.class : params[i].getClass();
                }
                m = clazz.getClass().getDeclaredMethod(method, classes);
            }
            if (null != m)
                result = m.invoke(clazz, params);
            return result;
        }catch (Exception e) {
            throw new MpaasRuntimeException(e);
        }
    }
}
