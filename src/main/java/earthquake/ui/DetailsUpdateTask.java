/*
 * Drives timed updates of the details screen from a Timer thread and posts each step to the UI
 * thread through UiUpdateRunnable. In mode 0 it redraws the quake map and counts the redraws on
 * the host's redrawCount; any other mode counts the loading bar down instead. run decides what to
 * post and when to stop, while updateUi is called back from the posted runnable and does the
 * drawing, so view and map calls stay on the UI thread.
 */
package earthquake.ui;

import android.graphics.Color;
import android.view.View;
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
    /**
     * Mode value for the map redraw; run and updateUi test the literal 0 directly, so this
     * constant and those checks must change together.
     */
    public static final int START = 0;

    public final int mode;
    public final Details details;

    public DetailsUpdateTask(Details details, int mode) {
        this.mode = mode;

        this.details = details; // Save reference to host Activity
    }

    public final void run() {
        Details activity;
        // Main task
        if (this.mode != 0) {
            this.details.runOnUiThread(new UiUpdateRunnable(this, 0));
        } else {
            activity = this.details;

            // redrawCount is raised on the timer thread. Runs 1 to 10 redraw the map; the 11th adds
            // only the final marker and stops the timer.
            ++activity.redrawCount;
            if (activity.redrawCount <= 10) {
                activity.runOnUiThread(new UiUpdateRunnable(this, 0));
            } else {
                activity.runOnUiThread(new UiUpdateRunnable(this, 1));
                this.cancel();
            }
        }
    }

    public final void updateUi() {
        if (this.mode != 0) {
            // Count the progress bar down and hide it when empty
            ProgressBar progressBar = this.details.loadingBar;
            // Each tick takes 100 off the bar: a bar at 250 reads 150, then 50, then its minimum,
            // since ProgressBar clamps to its range.
            progressBar.setProgress(progressBar.getProgress() - 100);
            if (this.details.loadingBar.getProgress() <= 0) {
                // The task cancels itself once the bar is empty.
                this.details.statusLabel.setVisibility(View.INVISIBLE);
                cancel();
            }
            return;
        }

        MarkerOptions markerOptions;
        String color;

        try {
            // The map is cleared first so that each redraw replaces the previous markers and line
            // instead of stacking them.
            this.details.map.clear();
            // Set Quake Location Marker
            markerOptions = new MarkerOptions();
            markerOptions.position(this.details.eqLocation);
            markerOptions.title(this.details.magnitude.toString());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(2131165730));
            markerOptions.anchor(0.5f, 0.5f);
            this.details.map.addMarker(markerOptions);
            // Set user Location Marker
            markerOptions = new MarkerOptions();
            markerOptions.position(this.details.userLocation);
            markerOptions.title(this.details.getString(2131820887));
            this.details.map.addMarker(markerOptions);
            // Got Location Marker
            markerOptions = new MarkerOptions();
            markerOptions.position(this.details.mapBounds.getCenter());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(2131165759));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.title(this.details.getString(2131820634) + " " + this.details.distanceText);
            this.details.distanceMarkerOptions = markerOptions;
            Marker distanceMarker = this.details.map.addMarker(markerOptions);
            // A null marker throws here and lands in the catch below, which reports the error and
            // closes the screen.
            Objects.requireNonNull(distanceMarker);
            distanceMarker.showInfoWindow();

            markerOptions = new MarkerOptions();
            markerOptions.position(this.details.userLocation);
            this.details.map.addMarker(markerOptions);
            // The count is written twice as the alpha byte of an ARGB colour, so the line fades
            // in: a count of 3 gives #33ff0000, and 10 or more gives the opaque value.
            if (this.details.redrawCount >= 10) {
                color = "#ffff0000";
            } else {
                color = "#" + this.details.redrawCount + this.details.redrawCount + "ff0000";
            }

            this.details.distanceLine.color(Color.parseColor(color));
            this.details.map.addPolyline(this.details.distanceLine);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            this.details.finish();
        }
    }

}
