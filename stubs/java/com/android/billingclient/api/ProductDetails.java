// Stand-in for Google Play Billing's ProductDetails: billing is not rebuilt here; the stand-in
// never has any product on sale, so none is made.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    private ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
