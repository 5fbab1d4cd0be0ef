/*
 * Stand-in for Amazon's in-app purchasing model class com.amazon.device.iap.model.FulfillmentResult.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
