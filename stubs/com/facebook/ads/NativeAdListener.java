// Stand-in for Facebook Audience Network: no ad network here; every load reports that no ad is available.
// Callbacks of a native (banner) ad load; this stand-in only ever calls onError.
package com.facebook.ads;

public interface NativeAdListener {

    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
