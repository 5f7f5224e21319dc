package app.quake;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.GoogleMap;

import earthquake.ui.MapLoadedCallback;
import earthquake.ui.ZoomOutCallback;
import me.belmenix.earthquaketracker.Details;

/**
 * Last step of the Details camera animations: kinds 8 and 9 follow ZoomOutCallback kinds 0 and 1,
 * kind 10 follows MapLoadedCallback. When the camera comes to rest its target and zoom become
 * lastLatLng and lastZoom, so that the next back press leaves the screen instead of
 * animating again.
 */
public final class ChainedCallback implements GoogleMap.CancelableCallback {
    public final int kind;
    public final Object owner;

    public ChainedCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * A cancelled animation leaves the resting camera as it was.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFinish() {
        Details details = this.kind == 10 ? ((MapLoadedCallback) this.owner).details
                : ((ZoomOutCallback) this.owner).holder.details;
        CameraPosition position = details.map.getCameraPosition();
        details.lastLatLng = position.target;
        details.lastZoom = position.zoom;
    }
}
