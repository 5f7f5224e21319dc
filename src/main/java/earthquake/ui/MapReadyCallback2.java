package earthquake.ui;

import android.content.res.Resources;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import reporting.ErrorReporter;
import me.belmenix.earthquaketracker.Details;
import app.quake2.QuakeUtils;

/**
 * Map ready callback
 */
public final class MapReadyCallback2 implements OnMapReadyCallback {
    /**
     * Host activity whose map, marker and camera fields this callback fills in.
     */
    public final Details details;

    public MapReadyCallback2(Details value) {
        this.details = value; // Save reference to host Activity
    }

    @Override
    public final void onMapReady(GoogleMap value) {
        // Reads the static openInstances list; the value is not used in this method.
        ArrayList results = Details.openInstances;
        final Details details = this.details;
        try {
            // Stored first, because every later step and the callbacks registered below reach the
            // map through this field.
            details.interstitialHelper = value;

            // No map toolbar and no rotate gestures; zoom controls on.
            value.getUiSettings().setMapToolbarEnabled(false);
            details.interstitialHelper.getUiSettings().setRotateGesturesEnabled(false);
            details.interstitialHelper.getUiSettings().setZoomControlsEnabled(true);
            
            try {
                // Satellite mode defaults to off. When it is on, the night and day styles are not
                // applied.
                boolean mapStatus = details.prefs.getBoolean("SatelliteMapStatus", false);
                if (mapStatus) {
                    // Satellite Map Style
                    details.interstitialHelper.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (QuakeUtils.isNightMode(details.getApplicationContext())) {
                    details.interstitialHelper.setMapStyle(MapStyleOptions.loadRawResourceStyle(details, 2131755010));
                } else {
                    details.interstitialHelper.setMapStyle(MapStyleOptions.loadRawResourceStyle(details, 2131755011));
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
            Marker localMarker = details.interstitialHelper.addMarker(marker);
            // mapLayer ends up null whenever addMarker returns no marker, so readers must check
            // it.
            if (localMarker != null) {
                details.mapLayer = localMarker;
            } else {
                details.mapLayer = null;
            }
            // The camera zooms to level 10. lastDistance records the same 10 so later camera moves
            // start from a known zoom.
            details.interstitialHelper.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 10.0f), details.adDelayMs, null);
            details.lastLatLng = position;
            details.lastDistance = 10.0f;
            // Only moves to the user when locating is on and a fix already exists. Otherwise the
            // camera stays on the quake.
            if (details.isLocating && details.cachedLocation != null) {
                Location localLocation = details.cachedLocation;
                details.moveMapTo(localLocation);
            }

            // Registered last in the try, so the loaded callback only exists after the marker and
            // camera are set up.
            MapLoadedCallback loadedCallback = new MapLoadedCallback(details);
            details.interstitialHelper.setOnMapLoadedCallback(loadedCallback);
        } catch (Exception e1) {
            ErrorReporter.getInstance().report(e1);
            details.finish();
        }
        
        // Both registrations below sit outside the try, so they still run after finish() was
        // called above.
        DetailsHolder listenerHolder = new DetailsHolder(details);
        details.interstitialHelper.setOnMarkerClickListener(listenerHolder);
        
        DetailsHolder eventHolder = new DetailsHolder(details);
        details.interstitialHelper.setOnMapClickListener(eventHolder);
    }
}
