// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot run here.
package com.google.android.gms.ads;

/** An ad's size in dp. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
