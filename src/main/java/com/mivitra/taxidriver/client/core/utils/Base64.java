package com.mivitra.taxidriver.client.core.utils;

import java.nio.charset.Charset;

/**
 * Base64 text for uploads, and the reversible encoding the stores keep passwords in.
 */
public class Base64 {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Standard Base64 on one line, as the server expects image uploads.
     */
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /**
     * Encodes the text for storage; null stays null. decrypt(encrypt(s)) gives s back.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return encodeBytes(text.getBytes(UTF_8));
    }

    /**
     * Reverses encrypt; null stays null, and text that is not Base64 gives null.
     */
    public static String decrypt(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(android.util.Base64.decode(encoded, android.util.Base64.NO_WRAP), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
