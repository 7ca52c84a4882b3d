// Stand-in for Facebook Audience Network: no ad network here; every load reports that no ad is available.
// The error every load answers with: NO_FILL.
package com.facebook.ads;

public final class AdError {

    public static final AdError NO_FILL = new AdError("No Fill");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
