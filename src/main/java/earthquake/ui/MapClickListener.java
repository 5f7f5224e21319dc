package earthquake.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import me.belmenix.earthquaketracker.Details;

/**
 * Simple holder for Details
 * that is registered as the map's marker-click and map-click listener. Neither changes the
 * map's own handling: a marker click still opens its info window.
 */
public final class MapClickListener implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {
    /**
     * Host activity, held so callbacks can reach the details screen.
     */
    public final Details details;

    public MapClickListener(Details details) {
        this.details = details; // Save reference to host Activity
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }
}
