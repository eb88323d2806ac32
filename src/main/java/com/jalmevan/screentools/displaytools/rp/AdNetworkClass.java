/*
 * Loads Google Mobile Ads banner and native ads into layouts that callers supply, and keeps the
 * latest banner view and native ad in static fields that every caller shares. Each Show method
 * checks three things in order: that ads were not purchased, that the user is a Google Play user,
 * and that the device is online. If any check fails it hides the given RelativeLayout instead.
 * Native ads load asynchronously, and the loaded callback fills the caller's NativeAdView through
 * a Populate method and then swaps it into the FrameLayout. Both native flavours store their ad in
 * one field, so the Destroy methods release whichever ad was loaded last.
 */
package com.jalmevan.screentools.displaytools.rp;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdNetworkClass extends Application {
    /**
     * Replaced on each banner Show call, whether standard or rectangle; the earlier AdView is left
     * in whatever layout it was added to.
     */
    private static AdView mBannerAdView;
    /**
     * Null until the first native ad loads, and shared by the native and native banner flavours
     * alike.
     */
    private static NativeAd mNativeAd;
    /**
     * Rebuilt on each banner call: full parent width, with a height that wraps the banner.
     */
    private static RelativeLayout.LayoutParams mLayoutParams;

    /********************************************* Banner Ad Display Code **************************************************/

    public static void ShowBannerAd(Context mContext, RelativeLayout relAdLayout) {
        // Any exception from the App singleton, the network check or the SDK is printed and
        // swallowed, so the layout stays as it was when the failure happened.
        try {
            // Checked in this order; a purchase alone is enough to hide the ad area, before the
            // user or network is looked at.
            if (!App.Companion.getInstance().IsAdPurchased()) {
                if (App.Companion.getInstance().IsGooglePlayUser()) {
                    if (EUGeneralClass.isOnline(mContext)) {
                        // Each call builds a fresh AdView and adds it as another child, so call
                        // this once per layout.
                        mBannerAdView = new AdView(mContext);
                        mBannerAdView.setAdSize(AdMobBannerAdSize(mContext));
                        mBannerAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
                        // The load is asynchronous; the view is added right away and shows the ad
                        // when it arrives.
                        mBannerAdView.loadAd(GetAdRequest());
                        mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        relAdLayout.addView(mBannerAdView, mLayoutParams);
                    } else {
                        // Offline at the time of the call hides the ad area; the method does not
                        // retry when the device comes online later.
                        HideAdLayout(relAdLayout);
                    }
                } else {
                    HideAdLayout(relAdLayout);
                }
            } else {
                HideAdLayout(relAdLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the banner from the current screen width in dp. For example, a 360 dp wide portrait
     * screen asks for an anchored adaptive banner 360 dp wide, and the SDK picks the height for
     * that width and orientation.
     */
    private static AdSize AdMobBannerAdSize(Context mContext) {
        int adWidth = mContext.getResources().getConfiguration().screenWidthDp;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    /**
     * Same flow as the standard banner, but with the fixed medium rectangle size (300 by 250 dp)
     * and its own ad unit id.
     */
    public static void ShowBannerRectangleAd(Context mContext, RelativeLayout relAdLayout) {
        try {
            if (!App.Companion.getInstance().IsAdPurchased()) {
                if (App.Companion.getInstance().IsGooglePlayUser()) {
                    if (EUGeneralClass.isOnline(mContext)) {
                        mBannerAdView = new AdView(mContext);
                        mBannerAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        mBannerAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                        mBannerAdView.loadAd(GetAdRequest());
                        mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        relAdLayout.addView(mBannerAdView, mLayoutParams);
                    } else {
                        HideAdLayout(relAdLayout);
                    }
                } else {
                    HideAdLayout(relAdLayout);
                }
            } else {
                HideAdLayout(relAdLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************************* Native Ad Display Code **************************************************/

    public static void ShowNativeAd(Context mContext, final FrameLayout frameAdLayout, final RelativeLayout relAdLayout, final NativeAdView adView) {
        // Used only inside this call; once loadAd returns, nothing here holds the loader.
        AdLoader adLoader;
        try {
            if (!App.Companion.getInstance().IsAdPurchased()) {
                if (App.Companion.getInstance().IsGooglePlayUser()) {
                    if (EUGeneralClass.isOnline(mContext)) {
                        // Uses the native ad unit id, which the native banner flavour uses as
                        // well.
                        AdLoader.Builder builder = new AdLoader.Builder(mContext, EUGeneralHelper.ad_mob_native_ad_id);
                        adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // Fills the view before attaching it, so the frame never shows an
                                // empty template.
                                PopulateNativeAdView(nativeAd, adView);
                                // Clears any placeholder or previous ad, so the frame holds only
                                // this one view.
                                frameAdLayout.removeAllViews();
                                frameAdLayout.addView(adView);
                            }
                        })
                                .withNativeAdOptions(new NativeAdOptions.Builder()
                                        .setVideoOptions(new VideoOptions.Builder()
                                                .setStartMuted(true)
                                                .build())
                                        .build())
                                .withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // A failed load only reaches the base listener: the ad
                                        // area is not hidden, and the frame keeps whatever it
                                        // held.
                                        super.onAdFailedToLoad(loadAdError);
                                    }
                                }).build();
                        // Returns at once; the callback above runs later if an ad is served.
                        adLoader.loadAd(GetAdRequest());
                    } else {
                        HideAdLayout(relAdLayout);
                    }
                } else {
                    HideAdLayout(relAdLayout);
                }
            } else {
                HideAdLayout(relAdLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires adView's layout to hold the R.id views with matching types: TextView headline,
     * body, price, store and advertiser; Button call to action; ImageView icon; RatingBar stars;
     * and MediaView media. A mismatch throws ClassCastException, which is caught after the earlier
     * steps ran, so setNativeAd is never called.
     */
    private static void PopulateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            // Kept so the destroy methods can release it later; the ad held before this one is
            // released here, as nothing else holds it.
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
            mNativeAd = nativeAd;

            // Set other ad assets.
            View headlineView, bodyView, starsView, priceView, storeView, advertiserView, callToActionView;

            // Any id missing from the layout yields null here, which the casts below turn into a
            // caught exception.
            View iconView = adView.findViewById(R.id.ad_app_icon);
            headlineView = adView.findViewById(R.id.ad_headline);
            bodyView = adView.findViewById(R.id.ad_body);
            starsView = adView.findViewById(R.id.ad_stars);
            priceView = adView.findViewById(R.id.ad_price);
            storeView = adView.findViewById(R.id.ad_store);
            advertiserView = adView.findViewById(R.id.ad_advertiser);
            callToActionView = adView.findViewById(R.id.ad_call_to_action);

            // Registers each asset view with the SDK so it knows which child shows which asset.
            adView.setIconView(iconView);
            adView.setHeadlineView(headlineView);
            adView.setBodyView(bodyView);
            adView.setStarRatingView(starsView);
            adView.setPriceView(priceView);
            adView.setStoreView(storeView);
            adView.setAdvertiserView(advertiserView);
            adView.setCallToActionView(callToActionView);

            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            ((TextView) headlineView).setText(nativeAd.getHeadline());
            ((TextView) bodyView).setText(nativeAd.getBody());
            ((Button) callToActionView).setText(nativeAd.getCallToAction());

            // Blank assets use INVISIBLE to keep their space, while icon, price and store use GONE
            // to collapse it.
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }


            // Without an icon the view is GONE, so the views laid out beside it can take its
            // space.
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            // A null rating is hidden here, but the block below shows the stars anyway.
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // These four lines run last and override the null checks above: body and store always
            // end GONE, and stars and advertiser always end VISIBLE. For example, an ad with no
            // advertiser still shows the advertiser TextView, holding whatever text it had before.
            bodyView.setVisibility(View.GONE);
            starsView.setVisibility(View.VISIBLE);
            advertiserView.setVisibility(View.VISIBLE);
            storeView.setVisibility(View.GONE);

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad. The SDK will populate the adView's MediaView
            // with the media content from this native ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void DestroyNativeAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    public static void PauseNativeAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    /********************************************* Native Banner Ad Display Code **************************************************/

    public static void ShowNativeBannerAd(Context mContext, final FrameLayout frameAdLayout, final RelativeLayout relAdLayout, final NativeAdView adView) {
        AdLoader adLoader;
        try {
            if (!App.Companion.getInstance().IsAdPurchased()) {
                if (App.Companion.getInstance().IsGooglePlayUser()) {
                    if (EUGeneralClass.isOnline(mContext)) {
                        AdLoader.Builder builder = new AdLoader.Builder(mContext, EUGeneralHelper.ad_mob_native_ad_id);
                        adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                PopulateNativeBannerAdView(nativeAd, adView);
                                frameAdLayout.removeAllViews();
                                frameAdLayout.addView(adView);
                            }
                        })
                                .withNativeAdOptions(new NativeAdOptions.Builder()
                                        .setVideoOptions(new VideoOptions.Builder()
                                                .setStartMuted(true)
                                                .build())
                                        .build())
                                .withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                    }
                                }).build();
                        adLoader.loadAd(GetAdRequest());
                    } else {
                        HideAdLayout(relAdLayout);
                    }
                } else {
                    HideAdLayout(relAdLayout);
                }
            } else {
                HideAdLayout(relAdLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as PopulateNativeAdView, with the same layout id and type requirements, but for a
     * more compact layout that also hides price and handles body and call to action without null
     * checks.
     */
    private static void PopulateNativeBannerAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            // Releases the previous ad from either native flavour, because both share mNativeAd.
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
            mNativeAd = nativeAd;

            // Set other ad assets.
            View headlineView, bodyView, starsView, priceView, storeView, advertiserView, callToActionView;

            View iconView = adView.findViewById(R.id.ad_app_icon);
            headlineView = adView.findViewById(R.id.ad_headline);
            bodyView = adView.findViewById(R.id.ad_body);
            starsView = adView.findViewById(R.id.ad_stars);
            priceView = adView.findViewById(R.id.ad_price);
            storeView = adView.findViewById(R.id.ad_store);
            advertiserView = adView.findViewById(R.id.ad_advertiser);
            callToActionView = adView.findViewById(R.id.ad_call_to_action);
            adView.setIconView(iconView);
            adView.setHeadlineView(headlineView);
            adView.setBodyView(bodyView);
            adView.setStarRatingView(starsView);
            adView.setPriceView(priceView);
            adView.setStoreView(storeView);
            adView.setAdvertiserView(advertiserView);
            adView.setCallToActionView(callToActionView);

            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            ((TextView) headlineView).setText(nativeAd.getHeadline());
            ((TextView) bodyView).setText(nativeAd.getBody());
            ((Button) callToActionView).setText(nativeAd.getCallToAction());

            // Uses the local views directly rather than reading them back from adView; both refer
            // to the same objects registered above.
            if (nativeAd.getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
                iconView.setVisibility(View.VISIBLE);
            }

            // Unlike the full native view, a missing price or store is INVISIBLE here, though both
            // end GONE below anyway.
            if (nativeAd.getPrice() == null) {
                priceView.setVisibility(View.INVISIBLE);
            } else {
                priceView.setVisibility(View.VISIBLE);
                ((TextView) priceView).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                storeView.setVisibility(View.INVISIBLE);
            } else {
                storeView.setVisibility(View.VISIBLE);
                ((TextView) storeView).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                starsView.setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) starsView).setRating(nativeAd.getStarRating().floatValue());
                starsView.setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                advertiserView.setVisibility(View.INVISIBLE);
            } else {
                ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
                advertiserView.setVisibility(View.VISIBLE);
            }

            // The final state: headline, icon (when present), call to action, stars, advertiser
            // and media stay shown, while body, store and price are always GONE.
            bodyView.setVisibility(View.GONE);
            starsView.setVisibility(View.VISIBLE);
            advertiserView.setVisibility(View.VISIBLE);
            storeView.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad. The SDK will populate the adView's MediaView
            // with the media content from this native ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the same shared ad as DestroyNativeAd, whichever flavour loaded it, and does
     * nothing if no ad has loaded yet.
     */
    public static void DestroyNativeBannerAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    public static void PauseNativeBannerAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    /**
     * A fresh plain request with no extras, built for each load by both banner flavours and both
     * native flavours.
     */
    private static AdRequest GetAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    /**
     * GONE rather than INVISIBLE, so the ad area takes no space; a null layout throws inside the
     * try, and the exception is printed.
     */
    public static void HideAdLayout(RelativeLayout rel_ad) {
        try {
            rel_ad.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
