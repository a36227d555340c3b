// Stand-in for the in-app billing helper of Google Play billing, which is not served by any
// registry: the skus the store says are owned.
package com.android.vending.billing.util;

import java.util.List;

public class Inventory {

    private List<String> ownedSkus;

    Inventory(List<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public List<String> getAllOwnedSkus() {
        return ownedSkus;
    }
}
