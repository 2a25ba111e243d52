package com.mivitra.mapprovider.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a map request for a client id: HMAC-SHA1 of "path?query" with the signing key, both key
 * and signature in URL-safe Base64.
 */
public class UrlSigner {

    private final byte[] key;

    public UrlSigner(String keyString) {
        key = Base64.decode(keyString, Base64.URL_SAFE);
    }

    public String signRequest(String path, String query) throws NoSuchAlgorithmException, InvalidKeyException {
        String resource = path + '?' + query;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] signature = mac.doFinal(resource.getBytes());
        return Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
