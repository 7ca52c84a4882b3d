// Stand-in for Facebook Audience Network: no ad network here; every load reports that no ad is available.
// The layout a native ad is placed in: a real FrameLayout, so layouts can inflate it.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
