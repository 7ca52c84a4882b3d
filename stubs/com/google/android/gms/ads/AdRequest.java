// Stand-in for Google Mobile Ads: no ad network here; every load reports that no ad is available.
// An ad request carries nothing the stand-in could use, so it is an empty value.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
