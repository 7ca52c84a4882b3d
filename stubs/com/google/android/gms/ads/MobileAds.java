// Stand-in for Google Mobile Ads: no ad network here; every load reports that no ad is available.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    // There is no ad network to start here.
    public static void initialize(Context context) {
    }
}
