package com.cydera.ecommerce.google.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the billing service's DETAILS_LIST: the product id and its formatted price.
 */
public class Sku {

    public static final String RESPONSE_PRODUCT_ID = "productId";
    public static final String RESPONSE_PRICE = "price";

    public String productId;
    public String priceText;

    public Sku(JSONObject jsonObject) throws JSONException {
        // getString throws when productId is missing. optString gives an empty price text instead.
        this.productId = jsonObject.getString(RESPONSE_PRODUCT_ID);
        this.priceText = jsonObject.optString(RESPONSE_PRICE);
    }
}
