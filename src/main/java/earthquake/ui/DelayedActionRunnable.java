/*
 * Runs one of two camera steps for the Details map, chosen by kind. Kind 0 only reposts a kind 1
 * copy onto the Details UI thread; any other kind animates the map to the stored bounds update
 * over cameraAnimationMs, with a ZoomOutCallback receiving the result.
 */
package earthquake.ui;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;

import me.belmenix.earthquaketracker.Details;

public final class DelayedActionRunnable implements Runnable {
    public final int kind;
    public final MapReadyCallback holder;

    public DelayedActionRunnable(MapReadyCallback holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Throws NullPointerException right away if holder is null.
                this.holder.getClass();
                DelayedActionRunnable delayed = new DelayedActionRunnable(this.holder, 1);
                // GoogleMap calls must run on the main thread, so the actual animation is deferred
                // to a kind 1 runnable posted there.
                this.holder.details.runOnUiThread(delayed);
                return;
            default:
                Details details = this.holder.details;
                GoogleMap map = details.map;
                CameraUpdate update = details.boundsCameraUpdate;
                ZoomOutCallback callback = new ZoomOutCallback(this.holder, 1);
                // When this animation completes, it continues with ZoomOutCallback kind 1.
                map.animateCamera(update, details.cameraAnimationMs, callback);
                return;
        }
    }
}
