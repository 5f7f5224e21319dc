// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot run here.
package com.google.android.gms.ads;

/** A request for one ad; it carries no targeting here. */
public class AdRequest {
    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
