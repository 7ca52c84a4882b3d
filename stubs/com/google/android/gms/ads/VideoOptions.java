// Stand-in for Google Mobile Ads: no ad network here; every load reports that no ad is available.
// Video settings for native ads; none is kept, since no video is ever played here.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
