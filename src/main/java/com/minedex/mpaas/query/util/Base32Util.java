/*
 * Static Base32 encode and decode through one shared commons-codec instance using the standard
 * alphabet; every 5 input bytes become 8 characters, and a shorter final group is padded with '='.
 */
package com.minedex.mpaas.query.util;

import org.apache.commons.codec.binary.Base32;

public class Base32Util {

    private static final Base32 BASE32 = new Base32();

    public static String encode(byte[] data) {
        return BASE32.encodeAsString(data);
    }

    public static byte[] decode(String value) {
        return BASE32.decode(value);
    }
}
