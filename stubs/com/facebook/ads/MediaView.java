// Stand-in for Facebook Audience Network: no ad network here; every load reports that no ad is available.
// The view an ad's icon or media goes in: a real FrameLayout, so layouts can inflate it.
package com.facebook.ads;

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
