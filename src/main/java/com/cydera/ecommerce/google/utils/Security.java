package com.cydera.ecommerce.google.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: an SHA1withRSA signature over the data,
 * verified with the app's Base64 X.509 public key.
 */
public class Security {

    /**
     * False for an empty key, data or signature, and for any key or signature that does not
     * decode.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Without all three there is nothing to verify against.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }

        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // These are the bytes of the platform's default charset. They must equal the bytes the
            // store signed, or verify returns false.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(Security.class.getName(), "Security - Purchase signature not verified.", e);
            return false;
        }
    }
}
