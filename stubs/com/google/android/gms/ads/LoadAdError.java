// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot run here.
package com.google.android.gms.ads;

/** Why an ad did not load. */
public final class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ", " + domain + ")";
    }
}
