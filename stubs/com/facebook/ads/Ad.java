// Stand-in for Facebook Audience Network: no ad network here; every load reports that no ad is available.
// The ad handed back to listeners.
package com.facebook.ads;

public interface Ad {

    void destroy();
}
