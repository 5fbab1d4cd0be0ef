/*
 * Checks that Security.verifyPurchase accepts a signature made with a freshly generated store key
 * over the same data. It also checks that the same signature is rejected for altered data or for
 * another key string.
 */
package com.cydera.ecommerce.google.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * Signs the way the store does: SHA1withRSA over the bytes of the data, encoded as unwrapped
     * Base64 so the string has no line breaks.
     */
    private static String sign(PrivateKey key, String data) throws Exception {
        final Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void onlyTheStoreKeysSignatureOverTheSameDataPasses() throws Exception {
        final KeyPair store = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key is passed the same way, as unwrapped Base64 of its encoded form.
        final String key = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);
        final String data = "{\"productId\":\"product.plus\",\"purchaseToken\":\"token\"}";
        final String signature = sign(store.getPrivate(), data);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Changing the product id changes the signed bytes, so the same signature must fail.
        assertFalse(Security.verifyPurchase(key, data.replace("plus", "donate.coffee"), signature));
        assertFalse(Security.verifyPurchase("YOUR_GOOGLE_PLAY_LICENSE_KEY", data, signature));
    }
}
