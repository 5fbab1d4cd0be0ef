/*
 * Stand-in for Amazon's in-app purchasing model class com.amazon.device.iap.model.ProductType.
 */
package com.amazon.device.iap.model;

public enum ProductType {
    ENTITLED
}
