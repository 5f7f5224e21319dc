package earthquake.ui;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;
import java.util.TimerTask;

import me.belmenix.earthquaketracker.Details;
import reporting.ErrorReporter;

/**
 * Timer task with two modes. run() executes on the Timer thread, so all view work is posted to the
 * Details activity through runOnUiThread.
 */
public final class CountdownTask extends TimerTask {
    public static final int DEFAULT_MODE = 0;
    public final int mode;
    public final MapReadyCallback owner;

    public CountdownTask(MapReadyCallback callback, int mode) {
        super();
        this.mode = mode;
        this.owner = callback;
    }

    // Mode 0 redraws the map with the line faded by the retry count, any other mode ticks the countdown bar.
    public void applyMode() {
        int mode = this.mode;
        MapReadyCallback owner = this.owner;
        switch (mode) {
            case DEFAULT_MODE:
                try {
                    Details details = owner.details;
                    // clear() removes everything on the map, so every redraw must re-add all
                    // markers and the line.
                    details.interstitialHelper.clear();

                    GoogleMap layer = details.interstitialHelper;

                    MarkerOptions marker = new MarkerOptions();
                    marker.position(details.eqLocation);
                    marker.title(details.magnitude.toString());
                    marker.icon(BitmapDescriptorFactory.fromResource(2131165730));
                    marker.anchor(0.5F, 0.5F);

                    Marker secondaryLayer = layer.addMarker(marker);

                    MarkerOptions marker2 = new MarkerOptions();
                    layer = details.interstitialHelper;

                    marker2.position(details.userLocation);
                    marker2.title(details.getString(2131820887));

                    layer.addMarker(marker2);

                    layer = details.interstitialHelper;

                    MarkerOptions marker3 = new MarkerOptions();

                    marker3.position(details.mapBounds.getCenter());
                    marker3.icon(BitmapDescriptorFactory.fromResource(2131165759));
                    marker3.anchor(0.5F, 0.5F);
                    marker3.title(details.getString(2131820634) + " " + details.gotDistance);

                    // Keeps the spec of the distance marker on the activity, the same field
                    // onMapReady fills when animation is on.
                    details.adManager = marker3;

                    secondaryLayer = layer.addMarker(marker3);
                    Objects.requireNonNull(secondaryLayer);
                    secondaryLayer.showInfoWindow();

                    layer = details.interstitialHelper;
                    MarkerOptions marker4 = new MarkerOptions();

                    marker4.position(details.userLocation);
                    secondaryLayer = layer.addMarker(marker4);

                    layer = details.interstitialHelper;
                    String hexColor = "#";

                    // The retry count is repeated as the alpha byte until the line is fully opaque.
                    if (details.retryCount < 10) {
                        // Only a single digit reaches here, and it is doubled into the alpha byte.
                        // For example, a retryCount of 7 gives "#77ff0000". Two digits would make
                        // a 10-digit string that Color.parseColor rejects.
                        int count = details.retryCount;

                        hexColor = hexColor + count + count + "ff0000";
                    } else {
                        hexColor += "ffff0000";
                    }
                    details.mapOverlay.color(Color.parseColor(hexColor));

                    layer.addPolyline(details.mapOverlay);
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                break;
            default:
                Details detailsActivity = owner.details;
                // Each call lowers the counter by one and mirrors it on the bar. At zero or below,
                // the label is hidden, hasDistanceChanged is set, and the task cancels itself.
                --detailsActivity.counter;
                detailsActivity.loadingBar.setProgress(detailsActivity.counter);

                Details latest = owner.details;
                if (latest.counter <= 0) {
                    latest.statusLabel.setVisibility(4);
                    latest.hasDistanceChanged = true;

                    this.cancel();
                }
        }

    }

    @Override
    public void run() {
        int mode = this.mode;
        MapReadyCallback owner = this.owner;
        switch (mode) {
            case DEFAULT_MODE:
                Details details = owner.details;
                // Incremented before the test, so ticks 1 to 10 post a mode 0 redraw. The 11th
                // posts mode 1 and cancels, which stops all further ticks.
                ++details.retryCount;

                if (details.retryCount <= 10) {
                    details.runOnUiThread(new DeferredDialogRunnable(this, DEFAULT_MODE));
                } else {
                    details.runOnUiThread(new DeferredDialogRunnable(this, 1));
                    this.cancel();
                }
                break;
            default:
                owner.details.runOnUiThread(new DeferredDialogRunnable(this, DEFAULT_MODE));
        }
    }
}
