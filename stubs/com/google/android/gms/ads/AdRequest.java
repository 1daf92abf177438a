// Stand-in for Google Mobile Ads' AdRequest: no ad service can be reached here, so a request
// carries nothing; it only lets the app's code build and hand one on.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
