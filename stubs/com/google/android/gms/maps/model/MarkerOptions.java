package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps marker options.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latLng;
        return this;
    }

    public MarkerOptions title(String value) {
        title = value;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    /**
     * Anchor is discarded; Google Maps stores it for drawing.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    /**
     * Rotation is discarded, unlike Google Maps.
     */
    public MarkerOptions rotation(float value) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
