/*
 * Gates, loads and shows a single AdMob interstitial for one screen, and reports back through two
 * abstract callbacks that the screen implements. The constructor starts an asynchronous load whose
 * callback fills mInterstitialAd, and ShowInterstitialAd reads that field later. A call made
 * before the load finishes, after a failed load, or when the constructor's gate was closed goes
 * straight to onFailedInterstitialAd. Once an ad is shown, the field is cleared on dismiss or on
 * show failure and nothing here reloads it, so each instance shows at most one ad.
 */
package com.jalmevan.screentools.displaytools.rp.appads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jalmevan.screentools.displaytools.rp.App;
import com.jalmevan.screentools.displaytools.rp.EUGeneralClass;
import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;

/**
 * Loads one interstitial when the screen is created, if ads are allowed (not purchased, a Google
 * Play user, online and is_ad_show), and shows it on request. The screen learns the outcome
 * through onSuccessInterstitialAd (the ad was dismissed) or onFailedInterstitialAd (none to show).
 */
public abstract class MyInterstitialAdsManager {
    /**
     * Null until the load callback delivers an ad, and null again once that ad is dismissed or
     * fails to show.
     */
    private InterstitialAd mInterstitialAd;

    public MyInterstitialAdsManager(Activity mActivity) {
        // All four conditions must hold. If any fails, no request is made and every later
        // ShowInterstitialAd call reports failure.
        if (!App.Companion.getInstance().IsAdPurchased()
                && App.Companion.getInstance().IsGooglePlayUser()
                && EUGeneralClass.isOnline(mActivity)
                && EUGeneralHelper.is_ad_show) {
            InterstitialAd.load(mActivity, EUGeneralHelper.ad_mob_interstitial_ad_id, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    public void ShowInterstitialAd(Activity mActivity) {
        if (mInterstitialAd != null) {
            // The callback is attached just before show so the outcome reaches this screen's
            // abstract methods. Both paths clear the field first, so the same ad is never shown
            // twice.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                    onSuccessInterstitialAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mInterstitialAd = null;
                    onFailedInterstitialAd();
                }
            });
            mInterstitialAd.show(mActivity);
        } else {
            onFailedInterstitialAd();
        }
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();
}
