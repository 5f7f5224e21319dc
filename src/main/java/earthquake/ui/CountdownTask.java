/*
 * A TimerTask that MapReadyCallback schedules in two modes. run executes on the Timer thread,
 * updates counters on the shared Details object and posts a CountdownUiRunnable to the Details UI
 * thread. applyMode changes the map and views, so it belongs on that UI thread. Mode 0 counts
 * redraws in details.redrawCount and stops itself after its eleventh tick. Any other mode posts on
 * every tick and is cancelled only from applyMode, once details.counter reaches zero.
 */
package earthquake.ui;

import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;
import java.util.TimerTask;

import me.belmenix.earthquaketracker.Details;
import reporting.ErrorReporter;

public final class CountdownTask extends TimerTask {
    /**
     * The mode value that selects the redraw branches. Any other value takes the default branches.
     */
    public static final int DEFAULT_MODE = 0;
    public final int mode;
    /**
     * Gives access to details, where all state lives. The task keeps nothing but its mode.
     */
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
                    // Clearing the map first means each redraw replaces the earlier markers and
                    // line instead of stacking them.
                    details.map.clear();

                    GoogleMap map = details.map;

                    MarkerOptions quakeOptions = new MarkerOptions();
                    quakeOptions.position(details.eqLocation);
                    quakeOptions.title(details.magnitude.toString());
                    quakeOptions.icon(BitmapDescriptorFactory.fromResource(2131165730));
                    quakeOptions.anchor(0.5F, 0.5F);

                    Marker addedMarker = map.addMarker(quakeOptions);

                    MarkerOptions userOptions = new MarkerOptions();
                    map = details.map;

                    userOptions.position(details.userLocation);
                    userOptions.title(details.getString(2131820887));

                    map.addMarker(userOptions);

                    map = details.map;

                    MarkerOptions distanceOptions = new MarkerOptions();

                    distanceOptions.position(details.mapBounds.getCenter());
                    distanceOptions.icon(BitmapDescriptorFactory.fromResource(2131165759));
                    distanceOptions.anchor(0.5F, 0.5F);
                    distanceOptions.title(details.getString(2131820634) + " " + details.distanceText);

                    details.distanceMarkerOptions = distanceOptions;

                    addedMarker = map.addMarker(distanceOptions);
                    // addMarker can return null. requireNonNull turns that into an exception that
                    // the catch below reports, and the line is then not drawn on that pass.
                    Objects.requireNonNull(addedMarker);
                    addedMarker.showInfoWindow();

                    map = details.map;
                    MarkerOptions plainUserOptions = new MarkerOptions();

                    plainUserOptions.position(details.userLocation);
                    addedMarker = map.addMarker(plainUserOptions);

                    map = details.map;
                    String hexColor = "#";

                    // The retry count is repeated as the alpha byte until the line is fully opaque.
                    if (details.redrawCount < 10) {
                        // Only a single digit reaches here, and it is doubled into the alpha byte.
                        // For example, a redrawCount of 7 gives "#77ff0000". Two digits would make
                        // a 10-digit string that Color.parseColor rejects.
                        int count = details.redrawCount;

                        hexColor = hexColor + count + count + "ff0000";
                    } else {
                        // From ten on, the alpha byte is ff, which gives opaque red.
                        hexColor += "ffff0000";
                    }
                    details.distanceLine.color(Color.parseColor(hexColor));

                    map.addPolyline(details.distanceLine);
                } catch (Exception e) {
                    // A failed redraw is reported and not rethrown, so one bad pass does not crash
                    // the UI thread.
                    ErrorReporter.getInstance().report(e);
                }
                break;
            default:
                Details details = owner.details;
                // Drops by one on each call. The loading bar's maximum was set to the starting
                // counter, so the bar shrinks from full. For example, a counter of 3 hides the
                // label on the third call.
                --details.counter;
                details.loadingBar.setProgress(details.counter);

                // cancel only stops later Timer runs. A call already posted can still arrive and
                // push counter below zero, and this test still treats that as finished.
                if (details.counter <= 0) {
                    details.statusLabel.setVisibility(View.INVISIBLE);
                    details.hasDistanceChanged = true;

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
                // The count goes up before the check, so the first tick sees 1. Ticks 1 to 10 post
                // mode 0, and tick 11 posts mode 1 and then cancels, which gives eleven posts at
                // most.
                ++details.redrawCount;

                if (details.redrawCount <= 10) {
                    details.runOnUiThread(new CountdownUiRunnable(this, DEFAULT_MODE));
                } else {
                    details.runOnUiThread(new CountdownUiRunnable(this, 1));
                    // Later ticks stop here, but the runnable just posted still runs.
                    this.cancel();
                }
                break;
            default:
                // Nothing is counted on this thread. The stop comes from applyMode's counter
                // check.
                owner.details.runOnUiThread(new CountdownUiRunnable(this, DEFAULT_MODE));
        }
    }
}
