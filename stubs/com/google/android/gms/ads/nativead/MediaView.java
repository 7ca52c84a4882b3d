// Stand-in for Google Mobile Ads: no ad network here; every load reports that no ad is available.
// The view a native ad's image or video goes in: a real FrameLayout, so layouts can inflate it.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
