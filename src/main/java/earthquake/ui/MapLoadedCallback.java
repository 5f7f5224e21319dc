package earthquake.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import app.quake.ChainedCallback;
import me.belmenix.earthquaketracker.Details;

/**
 * Map callback that adjusts the camera on the details screen
 * and, as the map's loaded callback, marks the map ready, which lets the message header answer
 * clicks.
 */
public final class MapLoadedCallback implements GoogleMap.CancelableCallback, GoogleMap.OnMapLoadedCallback {
    public final Details details;

    public MapLoadedCallback(Details details) {
        this.details = details; // Save reference to host Activity
    }

    @Override
    public final void onMapLoaded() {
        this.details.isMapReady = true;
    }

    /**
     * Cancelling the map callback changes nothing.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFinish() {
        // Update camera position
        this.details.map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(this.details.mapBounds.getCenter(),
                        this.details.map.getCameraPosition().zoom - this.details.zoomLevel),
                this.details.cameraAnimationMs, new ChainedCallback(10, this));
    }
}
