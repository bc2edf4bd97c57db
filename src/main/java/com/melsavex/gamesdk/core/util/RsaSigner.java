/*
 * Produces a Base64 SHA1withRSA signature of a UTF-8 string, using a Base64-encoded PKCS#8 RSA
 * private key. Any failure, such as a malformed key or null data, is printed and yields null
 * instead of throwing, so callers must check for null.
 */
package com.melsavex.gamesdk.core.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public final class RsaSigner {

    public static String sign(String data, String key) {
        String sign = null;

        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Utils.decode(key));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(data.getBytes("UTF-8"));
            byte[] signed = signature.sign();
            sign = Base64Utils.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

}
