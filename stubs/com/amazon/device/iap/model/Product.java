/*
 * Stand-in for Amazon's in-app purchasing model class com.amazon.device.iap.model.Product: a catalogue
 * entry with its SKU and formatted price.
 */
package com.amazon.device.iap.model;

public final class Product {

    private final String sku;
    private final String price;

    public Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
