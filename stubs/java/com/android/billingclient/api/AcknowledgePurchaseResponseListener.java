// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: billing is not rebuilt
// here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
