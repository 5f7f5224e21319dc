package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps map (the renderer cannot run here). It draws nothing: it keeps the
 * markers, lines, camera, type and style that it is given, and calls back on the main
 * thread as the real map does (a camera animation finishes after its duration, or is cancelled by
 * the next one).
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public MapStyleOptions mapStyle;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private CancelableCallback pendingCallback;
    private Runnable pendingFinish;

    GoogleMap(Context context) {
        this.context = context;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /**
     * The icon is decoded as the real map does, so an icon resource that is not a bitmap fails
     * here with the same IllegalArgumentException.
     */
    public Marker addMarker(MarkerOptions options) {
        if (options.getIcon() != null
                && BitmapFactory.decodeResource(context.getResources(), options.getIcon().resourceId) == null) {
            throw new IllegalArgumentException("Failed to decode image. The provided image must be a Bitmap.");
        }
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * The camera takes its new position at once; the callback, if any, hears onFinish after
     * durationMs, or onCancel when another animation starts first.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (pendingCallback != null) {
            CancelableCallback cancelled = pendingCallback;
            handler.removeCallbacks(pendingFinish);
            pendingCallback = null;
            cancelled.onCancel();
        }
        cameraPosition = update.applyTo(cameraPosition);
        if (callback != null) {
            pendingCallback = callback;
            pendingFinish = new Runnable() {
                @Override
                public void run() {
                    pendingCallback = null;
                    callback.onFinish();
                }
            };
            handler.postDelayed(pendingFinish, durationMs);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Returns false, as the real map does, when the style is not a JSON array of rules.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        if (style == null) {
            return true;
        }
        try {
            new JSONArray(style.json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The stand-in has nothing to load, so the callback runs on the main thread right after.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /** Nothing taps the stand-in map, so the listener is never called. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }
}
