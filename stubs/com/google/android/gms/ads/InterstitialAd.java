// Stand-in for Google Mobile Ads' full-screen ad: no ad service can be reached here, so a load
// never fills, isLoaded() stays false and there is never an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the request and needs no ad unit id, unlike the library's loadAd, which throws
     * IllegalStateException when none was set.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
