package earthquake.ui;

import android.content.res.Resources;
import android.location.Location;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.T5_2;
import com.google.android.gms.internal.ads.dw;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import crash.ErrorReporter;
import maps.MapController;
import mapscallback.DetailsEventBinder;
import mapscallback.DetailsListenerBinder;
import mapscallback.MapCallbackBinder;
import mapscallback.MapReadyListener;
import mapsdelegate.MapDelegate;
import mapsdelegate.UiSettingsDelegate;
import mapsmodel.MapMarker;
import mapsmodel.MapStyle;
import mapsmodel.MarkerConfig;
import mapsparcel.ParcelHelper;
import mapsui.MapUiOptions;
import me.belmenix.earthquaketracker.Details;
import app.quake2.QuakeUtils;

/**
 * Map ready callback
 */
public final class MapReadyCallback2 implements MapReadyListener {
    /**
     * Host activity whose map, marker and camera fields this callback fills in.
     */
    public final Details details;

    public MapReadyCallback2(Details value) {
        this.details = value; // Save reference to host Activity
    }

    @Override
    public final void onMapReady(MapController value) {
        // Reads the static openInstances list; the value is not used in this method.
        ArrayList results = Details.openInstances;
        final Details details = this.details;
        try {
            // Stored first, because every later step and the callbacks registered below reach the
            // map through this field.
            details.interstitialHelper = value;

            // Each of the three blocks below sends one int to the UI settings delegate under its
            // own transaction code. A RemoteException is wrapped and rethrown, so any one failing
            // call skips the rest of this try.
            MapUiOptions settings = value.getUiOptions();
            try {
                T5_2 obj = (UiSettingsDelegate) settings.delegate;
                Parcel parcel = obj.G1();
                parcel.writeInt(0);
                obj.V3(parcel, 18);
            } catch (RemoteException e) {
                throw new androidx.fragment.app.o_2(8, e);
            }

            settings = details.interstitialHelper.getUiOptions();
            try {
                T5_2 obj = (UiSettingsDelegate) settings.delegate;
                Parcel parcel = obj.G1();
                parcel.writeInt(0);
                obj.V3(parcel, 7);
            } catch (RemoteException e) {
                throw new androidx.fragment.app.o_2(8, e);
            }

            settings = details.interstitialHelper.getUiOptions();
            try {
                T5_2 obj = (UiSettingsDelegate) settings.delegate;
                Parcel parcel = obj.G1();
                parcel.writeInt(1);
                obj.V3(parcel, 1);
            } catch (RemoteException e) {
                throw new androidx.fragment.app.o_2(8, e);
            }
            
            try {
                // Satellite mode defaults to off. When it is on, the night and day styles are not
                // applied.
                boolean mapStatus = details.prefs.getBoolean("SatelliteMapStatus", false);
                if (mapStatus) {
                    // Satellite Map Style
                    details.interstitialHelper.setSatelliteType();
                } else if (QuakeUtils.isNightMode(details.getApplicationContext())) {
                    details.interstitialHelper.setStyle(MapStyle.fromRaw(details, 2131755010));
                } else {
                    details.interstitialHelper.setStyle(MapStyle.fromRaw(details, 2131755011));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            
            LatLng position = new LatLng(details.latitude, details.longitude);
            // create marker
            MarkerConfig marker = new MarkerConfig();
            marker.position(position);
            marker.title = details.magnitude.toString();
            // Changing marker icon
            marker.icon = dw.d(2131165730);
            // Anchors of 0.5 put the icon's center on the quake position instead of its corner.
            marker.anchorU = 0.5f;
            marker.anchorV = 0.5f;
            MapMarker localMarker = details.interstitialHelper.addMarker(marker);
            // mapLayer ends up null whenever addMarker returns no marker, so readers must check
            // it.
            if (localMarker != null) {
                details.mapLayer = localMarker;
            } else {
                details.mapLayer = null;
            }
            // The camera zooms to level 10. lastDistance records the same 10 so later camera moves
            // start from a known zoom.
            details.interstitialHelper.animateCamera(dw.z(position, 10.0f), details.adDelayMs, null);
            details.lastLatLng = position;
            details.lastDistance = 10.0f;
            // Only moves to the user when locating is on and a fix already exists. Otherwise the
            // camera stays on the quake.
            if (details.isLocating && details.lastLocation != null) {
                Location localLocation = details.lastLocation;
                details.moveMapTo(localLocation);
            }

            // Registered last in the try, so the loaded callback only exists after the marker and
            // camera are set up.
            MapLoadedCallback loadedCallback = new MapLoadedCallback(details);
            MapController map = details.interstitialHelper;
            MapDelegate delegate = (MapDelegate) map.delegate;
            try {
                Parcel parcel;
                parcel = delegate.G1();
                ParcelHelper.writeStrongInterface(parcel, new MapCallbackBinder(loadedCallback));
                delegate.V3(parcel, 33);
            } catch (RemoteException e) {
                throw new androidx.fragment.app.o_2(8, e);
            }
        } catch (Exception e1) {
            ErrorReporter.getInstance().report(e1);
            details.finish();
        }
        
        // Both registrations below sit outside the try, so they still run after finish() was
        // called above. A RemoteException here is rethrown instead of reported.
        DetailsHolder listenerHolder = new DetailsHolder(details);
        MapController listenerMap = details.interstitialHelper;
        MapDelegate listenerDelegate = (MapDelegate) listenerMap.delegate;
        try {
            Parcel parcel;
            parcel = listenerDelegate.G1();
            ParcelHelper.writeStrongInterface(parcel, new DetailsListenerBinder(listenerHolder));
            listenerDelegate.V3(parcel, 30);
        } catch (RemoteException e) {
            throw new androidx.fragment.app.o_2(8, e);
        }
        
        DetailsHolder eventHolder = new DetailsHolder(details);
        MapController eventMap = details.interstitialHelper;
        MapDelegate eventDelegate = (MapDelegate) eventMap.delegate;
        try {
            Parcel parcel;
            parcel = eventDelegate.G1();
            ParcelHelper.writeStrongInterface(parcel, new DetailsEventBinder(eventHolder));
            eventDelegate.V3(parcel, 28);
        } catch (RemoteException e) {
            throw new androidx.fragment.app.o_2(8, e);
        }
    }
}
