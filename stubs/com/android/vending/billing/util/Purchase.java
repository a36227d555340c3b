// Stand-in for the in-app billing helper of Google Play billing, which is not served by any
// registry: a completed purchase.
package com.android.vending.billing.util;

public class Purchase {

    private String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
