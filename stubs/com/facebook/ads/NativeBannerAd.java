// Stand-in for Facebook Audience Network: no ad network here; every load reports that no ad is available.
// The native banner ad: loads answer NO_FILL (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    // No ad is ever loaded here, so there is nothing to tie the views to.
    public void registerViewForInteraction(View adView, MediaView iconView, List<View> clickableViews) {
    }
}
