/*
 * Plain record of one Amazon IAP purchase with public mutable fields; the no-argument constructor
 * leaves every field null.
 */
package com.cydera.ecommerce.amazon.data;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;

import java.util.Date;

public class Purchase {
  public ProductType productType;
  public Date cancelDate;
  public Date purchaseDate;
  public String receiptId;
  public String sku;

  public Purchase() {
  }

  /**
   * Copies the five receipt fields straight from the Receipt getters.
   */
  public Purchase(Receipt receipt) {
    this.receiptId = receipt.getReceiptId();
    this.sku = receipt.getSku();
    this.productType = receipt.getProductType();
    this.purchaseDate = receipt.getPurchaseDate();
    this.cancelDate = receipt.getCancelDate();
  }
}
