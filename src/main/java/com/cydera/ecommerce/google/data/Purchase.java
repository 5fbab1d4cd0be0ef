/*
 * Holds one purchase record read from a JSON object together with a separate signature string,
 * turning the numeric purchase state into an enum. The JSON constructor fills each field from its
 * key, and only the token key is required.
 */
package com.cydera.ecommerce.google.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public static final String RESPONSE_ORDER_ID = "orderId";
    public static final String RESPONSE_PACKAGE_NAME = "packageName";
    public static final String RESPONSE_PRODUCT_ID = "productId";
    public static final String RESPONSE_PURCHASE_STATE = "purchaseState";
    public static final String RESPONSE_PAYLOAD = "developerPayload";
    public static final String RESPONSE_PURCHASE_TOKEN = "purchaseToken";
    public static final String RESPONSE_AUTO_RENEWING = "autoRenewing";

    public String orderId;
    public String packageName;
    public String productId;
    public State purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public boolean autoRenewing;
    public String signature;

    public Purchase() {

    }

    /**
     * Missing keys become empty strings or false through the opt getters, but getString throws
     * JSONException when purchaseToken is absent, so that key alone can make construction fail.
     */
    public Purchase(JSONObject jsonObject, String signature) throws JSONException {
        this.orderId = jsonObject.optString(RESPONSE_ORDER_ID);
        this.packageName = jsonObject.optString(RESPONSE_PACKAGE_NAME);
        this.productId = jsonObject.optString(RESPONSE_PRODUCT_ID);
        // A missing or non-numeric state falls back to 1, which getState maps to CANCELED.
        this.purchaseState = getState(jsonObject.optInt(RESPONSE_PURCHASE_STATE, 1));
        this.developerPayload = jsonObject.optString(RESPONSE_PAYLOAD);
        this.purchaseToken = jsonObject.getString(RESPONSE_PURCHASE_TOKEN);
        this.autoRenewing = jsonObject.optBoolean(RESPONSE_AUTO_RENEWING);
        this.signature = signature;
    }

    /**
     * Codes 0 to 3 map in enum order; any other value, such as 7 or -1, reaches the default branch
     * and becomes CANCELED.
     */
    public static State getState(int state) {
        switch (state) {
            case 0:
                return State.SUCCESSFULLY;
            case 1:
            default:
                return State.CANCELED;
            case 2:
                return State.REFUNDED;
            case 3:
                return State.EXPIRED;
        }
    }

    public enum State {
        SUCCESSFULLY,
        CANCELED,
        REFUNDED,
        EXPIRED
    }

}
