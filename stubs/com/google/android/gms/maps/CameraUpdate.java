package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for a Google Maps camera move: a target with a zoom, or bounds to fit.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /**
     * Bounds are fitted by centring on them at the largest zoom (0 to 21) at which their wider
     * span still fits one 256-unit tile width.
     */
    CameraPosition applyTo(CameraPosition current) {
        if (bounds == null) {
            return new CameraPosition(target, zoom, current.tilt, current.bearing);
        }
        double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lonSpan < 0) {
            lonSpan += 360;
        }
        double span = Math.max(lonSpan, (bounds.northeast.latitude - bounds.southwest.latitude) * 2);
        float fit = (float) (Math.log(360 / Math.max(span, 1e-6)) / Math.log(2));
        return new CameraPosition(bounds.getCenter(), Math.max(0f, Math.min(21f, fit)), current.tilt, current.bearing);
    }
}
