// Stand-in for Facebook Audience Network: no ad network here; every load reports that no ad is available.
// Base of native ads: loadAd answers later on the main thread with
// NativeAdListener.onError(ad, AdError.NO_FILL), the way the network's answer arrives after the
// request; destroy drops an answer not yet delivered. With no ad loaded, the text getters return null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());

    // The placement id names an ad unit that no network serves here.
    public NativeAdBase(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener listener = config.listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    // No ad is ever loaded here, so no views are tied to one.
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public static final class NativeLoadAdConfig {

        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class NativeAdLoadConfigBuilder {

        private NativeAdListener listener;

        NativeAdLoadConfigBuilder() {
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
