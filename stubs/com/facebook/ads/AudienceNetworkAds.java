// Stand-in for Facebook Audience Network: no ad network here; every load reports that no ad is available.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    // There is no ad network to start here.
    public static void initialize(Context context) {
    }
}
