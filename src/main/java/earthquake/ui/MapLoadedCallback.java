package earthquake.ui;

import com.google.android.gms.internal.ads.dw;

import callbacks.CameraAnimationCallback;
import mapscallback.MapCallback;
import me.belmenix.earthquaketracker.Details;

/**
 * Map callback that adjusts the camera on the details screen
 */
public final class MapLoadedCallback implements MapCallback {
    public final Details details;

    public MapLoadedCallback(Details frag) {
        this.details = frag; // Save reference to host Activity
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
        this.details.interstitialHelper.animateCamera(
                dw.z(this.details.mapBounds.getCenter(),
                        this.details.interstitialHelper.getCameraPosition().zoom - this.details.zoomLevel),
                this.details.adDelayMs, new CameraAnimationCallback(10, this));
    }
}
