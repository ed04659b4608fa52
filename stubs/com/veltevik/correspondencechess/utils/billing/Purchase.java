/*
 * Part of the in-app billing stand-in (see IABHelper): Google Play's billing service can't be had
 * here. A purchase of one item (SKU); the stand-in never makes one.
 */
package com.veltevik.correspondencechess.utils.billing;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
