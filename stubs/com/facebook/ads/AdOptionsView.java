// Stand-in for Facebook Audience Network: no ad network here; every load reports that no ad is available.
// The AdChoices mark of a native ad: a real view drawing one info icon, tinted and sized as asked.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AdOptionsView extends ImageView {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        setImageResource(android.R.drawable.ic_dialog_info);
    }

    public void setIconColor(int color) {
        setColorFilter(color);
    }

    // This stand-in only ever draws the single icon.
    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int sizeDp) {
        int size = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }
}
