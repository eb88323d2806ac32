// Stand-in for Google Play Billing's Purchase: billing is not rebuilt here; no code here makes one;
// a test may, and add it to BillingClient.OWNED_PURCHASES.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;

    /** An acknowledged purchase of productId. */
    public Purchase(String productId) {
        this.productId = productId;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        return true;
    }

    public String getPurchaseToken() {
        return "token:" + productId;
    }

    /** App.kt looks for the product id in the purchase list's toString(). */
    @Override
    public String toString() {
        return "Purchase{productId=" + productId + "}";
    }
}
