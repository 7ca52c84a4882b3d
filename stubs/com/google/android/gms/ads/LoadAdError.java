// Stand-in for Google Mobile Ads: no ad network here; every load reports that no ad is available.
// The error every load answers with: code 3, "No fill".
package com.google.android.gms.ads;

public final class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Code: " + code + " Message: " + message;
    }
}
