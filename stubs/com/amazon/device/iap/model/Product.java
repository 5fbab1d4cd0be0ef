/*
 * Stand-in for Amazon's in-app purchasing model class com.amazon.device.iap.model.Product: a catalogue
 * entry with its SKU and formatted price. The stand-in store lists no products, so none is made.
 */
package com.amazon.device.iap.model;

public final class Product {

    private String sku;
    private String price;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
