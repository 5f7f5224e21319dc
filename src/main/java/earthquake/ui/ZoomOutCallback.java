/*
 * Runs when a map camera animation ends and starts the next one. It zooms the details screen's map
 * out around the centre of mapBounds by zoomLevel, over cameraAnimationMs, and passes a new
 * ChainedCallback a step code together with this object. kind only chooses that code. The map,
 * bounds and timing are all read from the holder's Details, and an exception from any of them is
 * reported instead of thrown, which ends the chain.
 */
package earthquake.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import app.quake.ChainedCallback;

import reporting.ErrorReporter;

import me.belmenix.earthquaketracker.Details;

/**
 * Both kinds run the same animation and differ only in the ChainedCallback code passed on, 8 or 9.
 */
public final class ZoomOutCallback implements GoogleMap.CancelableCallback {
    /**
     * 0 passes code 8 to the next callback; any other value passes 9.
     */
    public final int kind;
    public final MapReadyCallback holder;

    public ZoomOutCallback(MapReadyCallback holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    /**
     * A cancelled animation does nothing, so the chain stops there.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFinish() {
        switch (this.kind) {
            case 0:
                try {
                    // Details is read when the animation finishes, not when this callback is
                    // built, so whatever the holder refers to at that moment is used.
                    Details details = this.holder.details;
                    // The second argument is the current camera zoom minus zoomLevel, e.g. 12 - 2
                    // = 10.
                    details.map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(details.mapBounds.getCenter(), details.map.getCameraPosition().zoom - details.zoomLevel),
                            details.cameraAnimationMs, new ChainedCallback(8, this));
                    return;
                } catch (Exception e) {
                    // Catching here keeps a failure, such as a null map, from escaping the map's
                    // callback; no further animation is queued.
                    ErrorReporter.getInstance().report(e);
                    return;
                }
            default:
                try {
                    Details details = this.holder.details;
                    details.map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(details.mapBounds.getCenter(), details.map.getCameraPosition().zoom - details.zoomLevel),
                            details.cameraAnimationMs, new ChainedCallback(9, this));
                    return;
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                    return;
                }
        }
    }
}
