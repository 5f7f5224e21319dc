/*
 * Carries one DetailsUpdateTask step onto the UI thread. Type 0 hands back to the task's updateUi,
 * while any other type adds the final distance marker once the redraws are over.
 */
package earthquake.ui;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;

import reporting.ErrorReporter;
import me.belmenix.earthquaketracker.Details;

/**
 * Map updates run on the UI thread for the details screen
 */
public final class UiUpdateRunnable implements Runnable {
    public final int type;
    public final DetailsUpdateTask owner;

    public UiUpdateRunnable(DetailsUpdateTask owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.type != 0) {
            Details activity = owner.details;
            try {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(activity.mapBounds.getCenter());
                markerOptions.title(activity.getString(2131820634) + " " + activity.distanceText);
                markerOptions.rotation(0.0f);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(2131165759));
                // Anchor 0,0 pins the icon's top-left corner to the position, unlike the centred
                // 0.5 anchor used during redraws.
                markerOptions.anchor(0.0f, 0.0f);
                activity.distanceMarkerOptions = markerOptions;
                Marker marker = activity.map.addMarker(markerOptions);
                // A null marker throws here, and the catch reports it and closes the details
                // screen.
                Objects.requireNonNull(marker);
                marker.showInfoWindow();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
                activity.finish();
            }
        } else {
            owner.updateUi();
        }
    }
}
