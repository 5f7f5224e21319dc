package earthquake.ui;

import android.content.res.Resources;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import reporting.ErrorReporter;
import me.belmenix.earthquaketracker.Details;
import app.quake.QuakeUtils;

/**
 * Map ready callback
 */
public final class QuakeMapReadyCallback implements OnMapReadyCallback {
    /**
     * Host activity whose map, marker and camera fields this callback fills in.
     */
    public final Details details;

    public QuakeMapReadyCallback(Details details) {
        this.details = details; // Save reference to host Activity
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        final Details details = this.details;
        try {
            // Stored first, because every later step and the callbacks registered below reach the
            // map through this field.
            details.map = googleMap;

            // No map toolbar and no rotate gestures; zoom controls on.
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            details.map.getUiSettings().setRotateGesturesEnabled(false);
            details.map.getUiSettings().setZoomControlsEnabled(true);
            
            try {
                // Satellite mode defaults to off. When it is on, the night and day styles are not
                // applied.
                boolean satelliteMap = details.prefs.getBoolean("SatelliteMapStatus", false);
                if (satelliteMap) {
                    // Satellite Map Style
                    details.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (QuakeUtils.isNightMode(details.getApplicationContext())) {
                    details.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(details, 2131755010));
                } else {
                    details.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(details, 2131755011));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            
            LatLng position = new LatLng(details.latitude, details.longitude);
            // create marker
            MarkerOptions marker = new MarkerOptions();
            marker.position(position);
            marker.title(details.magnitude.toString());
            // Changing marker icon
            marker.icon(BitmapDescriptorFactory.fromResource(2131165730));
            // Anchors of 0.5 put the icon's center on the quake position instead of its corner.
            marker.anchor(0.5f, 0.5f);
            Marker quakeMarker = details.map.addMarker(marker);
            // epicenterMarker ends up null whenever addMarker returns no marker, so readers must check
            // it.
            if (quakeMarker != null) {
                details.epicenterMarker = quakeMarker;
            } else {
                details.epicenterMarker = null;
            }
            // The camera zooms to level 10. lastZoom records the same 10 so later camera moves
            // start from a known zoom.
            details.map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 10.0f), details.cameraAnimationMs, null);
            details.lastLatLng = position;
            details.lastZoom = 10.0f;
            // Only moves to the user when locating is on and a fix already exists. Otherwise the
            // camera stays on the quake.
            if (details.isLocating && details.cachedLocation != null) {
                details.moveMapTo(details.cachedLocation);
            }

            // Registered last in the try, so the loaded callback only exists after the marker and
            // camera are set up.
            MapLoadedCallback loadedCallback = new MapLoadedCallback(details);
            details.map.setOnMapLoadedCallback(loadedCallback);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            details.finish();
        }
        
        // Both registrations below sit outside the try, so they still run after finish() was
        // called above.
        MapClickListener markerClickListener = new MapClickListener(details);
        details.map.setOnMarkerClickListener(markerClickListener);
        
        MapClickListener mapClickListener = new MapClickListener(details);
        details.map.setOnMapClickListener(mapClickListener);
    }
}
