/*
 * Part of the in-app billing stand-in (see IABHelper): Google Play's billing service can't be had
 * here. The items the user owns, by SKU; the stand-in's inventory holds none.
 */
package com.veltevik.correspondencechess.utils.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    /** The purchase of the given SKU, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
