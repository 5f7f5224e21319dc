package earthquake.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import app.quake.ChainedCallback;

import reporting.ErrorReporter;

import me.belmenix.earthquaketracker.Details;

/**
 * Both kinds run the same animation and differ only in the ChainedCallback code passed on, 8 or 9.
 */
public final class RetryCallback implements GoogleMap.CancelableCallback {
    public final int kind;
    public final MapReadyCallback holder;

    public RetryCallback(MapReadyCallback holder, int kind) {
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
                    Details d = this.holder.details;
                    // The second argument is the current camera zoom minus zoomLevel, e.g. 12 - 2
                    // = 10.
                    d.interstitialHelper.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(d.mapBounds.getCenter(), d.interstitialHelper.getCameraPosition().zoom - d.zoomLevel),
                            d.adDelayMs, new ChainedCallback(8, this));
                    return;
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                    return;
                }
            default:
                try {
                    Details d = this.holder.details;
                    d.interstitialHelper.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(d.mapBounds.getCenter(), d.interstitialHelper.getCameraPosition().zoom - d.zoomLevel),
                            d.adDelayMs, new ChainedCallback(9, this));
                    return;
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                    return;
                }
        }
    }
}
