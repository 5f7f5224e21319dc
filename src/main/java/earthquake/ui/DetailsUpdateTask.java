package earthquake.ui;

import android.graphics.Color;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;
import java.util.TimerTask;

import reporting.ErrorReporter;
import me.belmenix.earthquaketracker.Details;

/**
 * Timer Task for UI (Details)
 */
public final class DetailsUpdateTask extends TimerTask {
    public static final int START = 0;

    /**
     * 0 runs the retry and redraw cycle. Any other value runs the progress countdown.
     */
    public final int status;
    public final Details details;

    public DetailsUpdateTask(Details value, int status) {
        this.status = status;

        this.details = value; // Save reference to host Activity
    }

    public final void run() {
        Details activity;
        // Main task
        if (this.status != 0) {
            // Posted to the UI thread with this task as its argument.
            this.details.runOnUiThread(new UiUpdateRunnable(this, 0));
        } else {
            activity = this.details;

            // retryCount is raised on the timer thread. Runs 1 to 10 redraw the map; the 11th adds
            // only the final marker and stops the timer.
            ++activity.retryCount;
            if (activity.retryCount <= 10) {
                activity.runOnUiThread(new UiUpdateRunnable(this, 0));
            } else {
                activity.runOnUiThread(new UiUpdateRunnable(this, 1));
                this.cancel();
            }
        }
    }

    /**
     * Runs on the UI thread, posted by UiUpdateRunnable.
     */
    public final void updateUi() {
        if (this.status != 0) {
            // Count the progress bar down and hide it when empty
            ProgressBar progressBar = this.details.loadingBar;
            // Each tick removes 100. For example, a bar at 1000 is hidden on the 10th tick.
            progressBar.setProgress(progressBar.getProgress() - 100);
            if (this.details.loadingBar.getProgress() <= 0) {
                // 4 is View.INVISIBLE. The task cancels itself once the bar is empty.
                this.details.statusLabel.setVisibility(4);
                cancel();
            }
            return;
        }

        MarkerOptions iOptions;
        String color;

        try {
            // clear() drops every marker and the overlay, so everything below is redrawn from
            // scratch on each tick.
            this.details.interstitialHelper.clear();
            // Set Quake Location Marker
            iOptions = new MarkerOptions();
            iOptions.position(this.details.eqLocation);
            iOptions.title(this.details.magnitude.toString());
            iOptions.icon(BitmapDescriptorFactory.fromResource(2131165730));
            iOptions.anchor(0.5f, 0.5f);
            this.details.interstitialHelper.addMarker(iOptions);
            // Set user Location Marker
            iOptions = new MarkerOptions();
            iOptions.position(this.details.userLocation);
            iOptions.title(this.details.getString(2131820887));
            this.details.interstitialHelper.addMarker(iOptions);
            // Got Location Marker
            iOptions = new MarkerOptions();
            iOptions.position(this.details.mapBounds.getCenter());
            iOptions.icon(BitmapDescriptorFactory.fromResource(2131165759));
            iOptions.anchor(0.5f, 0.5f);
            iOptions.title(this.details.getString(2131820634) + " " + this.details.gotDistance);
            this.details.adManager = iOptions;
            Marker mapLayer = this.details.interstitialHelper.addMarker(iOptions);
            // A null marker throws, is reported, and closes the screen.
            Objects.requireNonNull(mapLayer);
            mapLayer.showInfoWindow();

            iOptions = new MarkerOptions();
            iOptions.position(this.details.userLocation);
            this.details.interstitialHelper.addMarker(iOptions);
            // The count is written twice as the alpha byte. For example, 3 gives "#33ff0000", a
            // faint red that grows stronger each run. At 10 the string would have too many digits,
            // so solid red is used.
            if (this.details.retryCount >= 10) {
                color = "#ffff0000";
            } else {
                color = "#" + this.details.retryCount + this.details.retryCount + "ff0000";
            }

            this.details.mapOverlay.color(Color.parseColor(color));
            this.details.interstitialHelper.addPolyline(this.details.mapOverlay);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            this.details.finish();
        }
    }

}
