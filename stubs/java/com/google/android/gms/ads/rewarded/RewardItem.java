// Stand-in for Google Mobile Ads' RewardItem: ads are not rebuilt here; no reward is ever earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
