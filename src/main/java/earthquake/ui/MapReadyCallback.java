/*
 * Runs when the map is ready on the Details screen. It computes and shows the distance from the
 * user's location to the epicenter and draws the epicenter and user markers. It also builds the
 * bounds, the camera update and the polyline joining the two points, all stored on details so that
 * CountdownTask can redraw them. With MapAnimationStatus on, it adds a centred distance marker and
 * animates the camera, handing over to ZoomOutCallback. Otherwise it starts a delayed handler, a
 * redraw CountdownTask that fades the line in, a fading status label, and a second CountdownTask
 * that drains the loading bar.
 */
package earthquake.ui;

import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Details;
import reporting.ErrorReporter;

public final class MapReadyCallback implements OnMapReadyCallback {
    public final Details details;
    /**
     * The user's position fix. Its coordinates feed both the distance and the user marker.
     */
    public final Location location;

    public MapReadyCallback(Details details, Location location) {
        this.details = details;
        this.location = location;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Details details = this.details;
        details.distanceShown = true;

        details.findViewById(2131296500).setVisibility(View.INVISIBLE);

        double eqLatitude = details.latitude;
        double eqLongitude = details.longitude;

        Location userLocation = location;
        double userLatitude = userLocation.getLatitude();
        double userLongitude = userLocation.getLongitude();

        // The distance is computed in kilometres and formatted once. distanceText is reused in
        // marker titles here and on every CountdownTask redraw.
        double distance = QuakeUtils.distanceKm(eqLatitude, eqLongitude, userLatitude, userLongitude);

        String formattedDistance = QuakeUtils.formatDistance(details, distance);
        details.distanceText = formattedDistance;

        TextView distanceLabel = details.findViewById(2131296496);
        distanceLabel.setVisibility(View.VISIBLE);
        distanceLabel.setText(details.distanceText);
        // All drawing goes through details.map, which must already be set before this callback
        // runs.
        details.map.clear();

        GoogleMap map = details.map;

        MarkerOptions marker = new MarkerOptions();
        marker.position(details.eqLocation);
        marker.title(details.magnitude.toString());
        marker.icon(BitmapDescriptorFactory.fromResource(2131165730));
        marker.anchor(0.5F, 0.5F);

        // The epicenter and user markers are kept on details and their positions build the bounds,
        // so both addMarker calls must return a marker or getPosition throws.
        details.epicenterMarker = map.addMarker(marker);

        LatLng userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Stored because the CountdownTask redraw places its user markers from
        // details.userLocation.
        details.userLocation = userLatLng;
        map = details.map;

        MarkerOptions userMarker = new MarkerOptions();
        userMarker.position(userLatLng);
        userMarker.title(details.getString(2131820887));
        details.userLocationMarker = map.addMarker(userMarker);

        // The bounds hold both markers: the southwest corner and the northeast corner.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(details.epicenterMarker.getPosition());
        boundsBuilder.include(details.userLocationMarker.getPosition());
        LatLngBounds bounds = boundsBuilder.build();
        // The centre of these bounds places the distance marker here and on each redraw.
        details.mapBounds = bounds;

        // The camera update that fits the bounds, with no padding.
        details.boundsCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);

        details.distanceLine = new PolylineOptions();
        LatLng userCoord = details.userLocation;
        double userCoordLat = userCoord.latitude;
        LatLng eqCoord = details.eqLocation;
        double eqLat = eqCoord.latitude;
        ArrayList points = new ArrayList();
        double userCoordLon = userCoord.longitude;

        // The user point goes in first and the epicenter second, so the line runs from the user to
        // the epicenter.
        points.add(new LatLng(userCoordLat, userCoordLon));
        double eqLon = eqCoord.longitude;

        points.add(new LatLng(eqLat, eqLon));

        PolylineOptions polyline = details.distanceLine;
        Objects.requireNonNull(polyline);

        for (Object item : points) {
            LatLng coord = (LatLng) item;

            polyline.add(coord);
        }

        // The width is in screen pixels. It carries over to every redraw, because CountdownTask
        // reuses this same PolylineOptions and only changes its colour.
        details.distanceLine.width(10F);

        // With animation on, the distance marker and an opaque red line are drawn, and the camera
        // animates over cameraAnimationMs. A failure is reported and the camera may not move.
        if (details.prefs.getBoolean("MapAnimationStatus", false)) {
            try {
                map = details.map;
                MarkerOptions animMarker = new MarkerOptions();
                animMarker.position(details.mapBounds.getCenter());
                animMarker.icon(BitmapDescriptorFactory.fromResource(2131165759));
                animMarker.anchor(0.5F, 0.5F);
                animMarker.title(details.getString(2131820634) + " " + details.distanceText);
                details.distanceMarkerOptions = animMarker;

                Marker distanceMarker = map.addMarker(animMarker);
                Objects.requireNonNull(distanceMarker);
                distanceMarker.showInfoWindow();

                // "#ff0000" has no alpha byte, so parseColor yields opaque red.
                details.distanceLine.color(Color.parseColor("#ff0000"));
                details.map.addPolyline(details.distanceLine);

                details.map.animateCamera(details.boundsCameraUpdate, details.cameraAnimationMs, new ZoomOutCallback(this, 0));
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }

        if (!details.prefs.getBoolean("MapAnimationStatus", false)) {
            details.hasDistanceChanged = false;
            // A no-argument Handler binds to the calling thread's looper, so the delayed runnable
            // comes back on this thread.
            Handler mapLoadingHandler = new Handler();
            details.handler = mapLoadingHandler;

            // The delay is staleTimeout seconds. For example, 5 gives 5000 ms.
            mapLoadingHandler.postDelayed(new DelayedActionRunnable(this, 0), (long) details.staleTimeout * 1000);

            details.redrawCount = 0;
            Timer updateTimer = new Timer();
            details.updateTimer = updateTimer;

            var updateTask = new CountdownTask(this, 0);
            // The first redraw tick comes at staleTimeout × 1100 ms, 10% after the handler fires
            // (5 gives 5500 ms), and then every 50 ms. Eleven ticks make the fade-in last about
            // 500 ms more.
            updateTimer.scheduleAtFixedRate(updateTask, (long) details.staleTimeout * 1100, 50L);

            details.loadingBar.setMax(details.timeoutMs);
            // The bar starts full, and counter below starts at the same value, so the progress
            // matches the countdown.
            details.loadingBar.setProgress(details.timeoutMs);

            AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(details.animationDurationMs);

            AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            // The fade-out waits messageDelayMs from the start of the set. With a delay of 2000
            // and a duration of 500, the label fades in over 0–500 ms, holds, then fades out over
            // 2000–2500 ms.
            fadeOut.setStartOffset((long) details.messageDelayMs);
            fadeOut.setDuration(details.animationDurationMs);

            // false lets each animation keep its own interpolator: a decelerating fade-in and an
            // accelerating fade-out.
            AnimationSet animSet = new AnimationSet(false);
            animSet.addAnimation(fadeIn);
            animSet.addAnimation(fadeOut);

            details.statusLabel.setVisibility(View.VISIBLE);
            details.statusLabel.setAnimation(animSet);

            // Mode 0 hides statusLabel when the set ends. Without that, the label would return to
            // full opacity once the animation finished.
            AnimationEndListener animListener = new AnimationEndListener(0, this);
            animSet.setAnimationListener(animListener);

            details.counter = details.timeoutMs;

            Timer pollTimer = new Timer();
            details.pollTimer = pollTimer;

            var pollTask = new CountdownTask(this, 1);
            // Starts after one second and fires every millisecond. Each tick posts a
            // CountdownUiRunnable to the UI thread instead of touching views from the Timer
            // thread.
            pollTimer.scheduleAtFixedRate(pollTask, 1000L, 1L);
        }
    }
}
