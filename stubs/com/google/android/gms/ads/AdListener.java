// Stand-in for Google Mobile Ads: no ad network here; every load reports that no ad is available.
// Callbacks of banner and native loads; callers override the ones they need. Only
// onAdFailedToLoad is ever called by this stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
