package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps UI settings: the map draws no controls, so they change nothing.
 */
public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
