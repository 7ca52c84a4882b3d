// Stand-in for Google Mobile Ads: no ad network here; every load reports that no ad is available.
// The native ad type callers name; this stand-in never loads one, so it stays abstract.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();
}
