/*
 * Runs a countdown step on behalf of a CountdownTask. Kind 0 hands control back to the task's
 * applyMode. Any other kind drops a marker at the centre of the details screen's mapBounds and
 * opens its info window. The marker's title joins a string resource with the screen's
 * distanceText.
 */
package earthquake.ui;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;

import me.belmenix.earthquaketracker.Details;

public final class CountdownUiRunnable implements Runnable {
    public final int kind;
    public final CountdownTask holder;

    public CountdownUiRunnable(CountdownTask holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Only 0 is singled out; every other kind value takes the marker branch.
        switch (this.kind) {
            case 0:
                this.holder.applyMode();
                return;
            default:
                CountdownTask countdown = this.holder;
                MapReadyCallback mapCallback = countdown.owner;
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(mapCallback.details.mapBounds.getCenter());
                Details details = mapCallback.details;
                markerOptions.title(details.getString(2131820634) + " " + details.distanceText);
                markerOptions.rotation(0.0f);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(2131165759));
                // Anchor (0, 0) puts the icon's top-left corner, not its bottom centre, on the map
                // centre.
                markerOptions.anchor(0.0f, 0.0f);
                // The options are stored in distanceMarkerOptions first; addMarker receives them from there.
                mapCallback.details.distanceMarkerOptions = markerOptions;
                Marker marker = details.map.addMarker(details.distanceMarkerOptions);
                // A null marker throws here rather than failing at showInfoWindow.
                Objects.requireNonNull(marker);
                marker.showInfoWindow();
                return;
        }
    }
}
