/*
 * Shows one earthquake. Its fields are read from the launching intent's extras or from saved
 * state, and the labels are filled in: magnitude coloured by band, depth in km or miles, time as a
 * Persian or Gregorian date, and coordinates. It then starts the map, the user-location flow and a
 * repeating country lookup. The location flow runs checkLocationPermission, then
 * requestNetworkLocation, then loadLastKnownLocation, then moveMapTo. Buttons that appear along
 * the way get a DetailsClickListener with a numeric code. The public fields are the shared state
 * that the helper listeners, callbacks and task read and write through the activity reference they
 * are given. The static openInstances list lets exitToMain close every open detail screen at once,
 * and onDestroy stops the timers and location updates this screen started.
 */
package me.belmenix.earthquaketracker;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.haipq.android.flagkit.FlagImageView;
import com.scwang.wave.MultiWaveHeader;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import earthquake.ui.LocationUpdateListener;
import earthquake.ui.MapReadyCallback;
import earthquake.ui.CountryLookupTask;
import earthquake.ui.QuakeMapReadyCallback;
import earthquake.ui.MapLoadedCallback;
import earthquake.ui.DetailsClickListener;

import app.quake.QuakeUtils;

import androidx.core.content.ContextCompat;

import reporting.ErrorReporter;

public class Details extends Activity {

    /**
     * Saved under "gotDistance" and restored in onRestoreInstanceState. When it is null, nothing
     * is saved for it.
     */
    public String distanceText;
    /**
     * Checked in onRequestPermissionsResult. Only a result carrying this code can start location
     * requests.
     */
    public final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Checked in onActivityResult. Coming back with this code re-runs the whole permission check.
     */
    public final int LOCATION_SETTINGS_REQUEST_CODE = 300;
    /**
     * Static, so it spans all Details instances. Each instance adds itself in onCreate and removes
     * itself in onDestroy, and exitToMain finishes every entry.
     */
    public static final ArrayList<Details> openInstances = new ArrayList<Details>();
    public String country, pendingMessage;
    public String countryIso;
    public String countryIso3;
    public String title;
    public String detailUrl;
    public String serverUrl;
    public MarkerOptions distanceMarkerOptions;
    public Marker epicenterMarker;
    /**
     * Boxed so that null can mean "not loaded". onCreate stops its setup when any of these is
     * still null after reading the extras or saved state.
     */
    public Double latitude, magnitude, depth;
    public Double longitude;
    public int attempts, earthquakeId, counter;
    public Date eventTime;
    /**
     * Period of countryLookupTimer: 5 s * 1000 = 5000 ms.
     */
    public final long refreshIntervalSeconds = 5;
    public TextView magnitudeLabel, timeLabel, statusLabel, depthLabel, coordinatesLabel;
    public SharedPreferences prefs;
    /**
     * Only countryLookupTimer is created in this class. onDestroy wraps each cancel in its own
     * try, so timers that are still null are tolerated.
     */
    public Timer countryLookupTimer, updateTimer, pollTimer, retryTimer;
    /**
     * isLocating is set true once loadLastKnownLocation begins.
     */
    public boolean isLocating = false, hasDistanceChanged;
    public ProgressBar loadingBar;
    public LocationManager locationManager;
    public Handler handler;
    public int redrawCount = 0;
    public CameraUpdate boundsCameraUpdate;
    public GoogleMap map;
    public Marker userLocationMarker;
    public PolylineOptions distanceLine;
    public LatLng userLocation, eqLocation, lastLatLng;

    public float lastZoom;
    public LatLngBounds mapBounds;
    public Location cachedLocation = null;
    public final long staleTimeout = 7;
    /**
     * Minimum time between network location updates, passed to requestLocationUpdates.
     */
    public final int minUpdateTimeMs = 5000;
    /**
     * Minimum movement between updates: with 1000 m, a change under 1 km is not reported.
     */
    public final int minUpdateDistanceM = 1000;  // 1 kilometer in meters
    public boolean distanceShown = false;
    public boolean isMapReady = false, isDistanceCalculated = false;
    public final float zoomLevel = 1f;
    public final int timeoutMs = 10000;
    /**
     * Duration of the BounceInDown animation in showMessage.
     */
    public final int animationDurationMs = 500;
    public final int messageDelayMs = 3000;
    /**
     * Length of the camera animation that onBackPressed plays before leaving.
     */
    public final int cameraAnimationMs = 2000;
    /**
     * The same listener instance is registered in requestNetworkLocation and removed in onDestroy.
     * removeUpdates needs that identity to unregister it.
     */
    public final LocationUpdateListener locationListener = new LocationUpdateListener(0, this);

    @SuppressWarnings("deprecation")
    public final void checkLocationPermission() {
        //Check location permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check for location permission at runtime
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                requestNetworkLocation();
            } else {
                // Permission is not granted
                Button buttonRequestPermission = findViewById(R.id.reqBtn);
                buttonRequestPermission.setVisibility(View.VISIBLE);
                buttonRequestPermission.setOnClickListener(new DetailsClickListener(Details.this, 0));
            }
        } else {
            requestNetworkLocation();
        }
    }

    @SuppressWarnings("deprecation")
    public final void requestNetworkLocation() {
        Button buttonRequestPermission = findViewById(R.id.reqBtn);
        buttonRequestPermission.setVisibility(View.INVISIBLE);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A device with no network provider at all gets the activate button with code 7 and
        // returns before any update request is made.
        if (!locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            Button buttonActivateGPS = findViewById(R.id.activateBtn);
            buttonActivateGPS.setVisibility(View.VISIBLE);
            buttonActivateGPS.setOnClickListener(new DetailsClickListener(Details.this, 7));
            return;
        }
        // Updates are registered before the enabled check, so the listener stays registered even
        // when the provider is off. onDestroy always tries to remove it.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minUpdateTimeMs, minUpdateDistanceM, locationListener);

        // A provider that exists but is disabled shows the activate button with code 6 instead of
        // loading the cached location.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Button buttonActivateGPS = findViewById(R.id.activateBtn);
            buttonActivateGPS.setVisibility(View.VISIBLE);
            buttonActivateGPS.setOnClickListener(new DetailsClickListener(Details.this, 6));
        } else {
            loadLastKnownLocation();
        }
    }
    /**
     * Hides the activate button, shows the loading spinner and marks locating as started. It then
     * uses the coordinates last stored in prefs, kept as strings, as an immediate position.
     */
    public final void loadLastKnownLocation() {
        Button buttonActivateGPS = findViewById(R.id.activateBtn);
        buttonActivateGPS.setVisibility(View.INVISIBLE);

        SpinKitView cameraAnimation = findViewById(R.id.cameraAnimation);
        cameraAnimation.setVisibility(View.VISIBLE);
        isLocating = true;

        // Load last known location
        String latStr = prefs.getString("latestUserLat", null);
        String lonStr = prefs.getString("latestUserLon", null);

        // Both strings must be present. If either is missing, cachedLocation keeps whatever value
        // it already had, which starts as null.
        if (latStr != null && lonStr != null) {
            // The empty provider name is fine here because the Location only carries the parsed
            // latitude and longitude.
            cachedLocation = new Location("");
            cachedLocation.setLatitude(Double.parseDouble(latStr));
            cachedLocation.setLongitude(Double.parseDouble(lonStr));
        }

        // Immediately use cached location if available
        if (cachedLocation != null) {
            // Move the map only once it is available
            if (map != null) {
                // The map is moved only when map is already set; otherwise the
                // location just stays cached.
                moveMapTo(cachedLocation);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public final void exitToMain() {
        Class<?> activityClass;
        // Only the Class object is used. Its name is compared with each running task's base
        // activity.
        activityClass = new Main().getClass();

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // On current Android this deprecated call returns only the caller's own tasks. That is
        // enough to tell whether Main is at the root of this app's task.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        boolean activityRunning = false;

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getName().equals(task.baseActivity.getClassName())) {
                activityRunning = true;
                break;
            }
        }
        // With Main running, every open detail screen is finished, which leaves Main underneath.
        // finish() only schedules destruction, so onDestroy's removal from openInstances happens
        // after this loop ends. Without Main, Splash is started and only this instance finishes.
        if (activityRunning) {
            for (Details instance : openInstances) {
                instance.finish();
            }
        } else {
            Intent splashIntent = new Intent(Details.this, Splash.class);
            startActivity(splashIntent);
            finish();
        }
    }

    /**
     * Does nothing once distanceShown is set. Otherwise it asks the map fragment for its map, and
     * MapReadyCallback receives the target location to act on. A missing fragment is skipped
     * silently, and any exception is reported.
     */
    @SuppressWarnings("deprecation")
    public final void moveMapTo(Location location) {
        // Skipped once distanceShown is set.
        if (distanceShown) {
            return;
        }
        try {
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.locpicker_map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(new MapReadyCallback(this, location));
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Plays a 500 ms BounceInDown on the message header and sets its text. Both happen on the
     * calling thread, so this must run on the UI thread.
     */
    public final void showMessage(String message) {
        TextView messageHeader = findViewById(R.id.messageHdr);
        YoYo.with(Techniques.BounceInDown)
                .duration(animationDurationMs)
                .repeat(0)
                .playOn(messageHeader);
        messageHeader.setText(message);
    }

    /**
     * Only a return from location settings, request code 300, triggers a re-check. Other results
     * pass through to the superclass alone.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check if the user returned from the Location Settings activity
        if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
            // try this again, hopefully user has GPS now.
            checkLocationPermission();
        }
    }

    /**
     * Back either leaves or first zooms the camera back out. Before the map and epicenter marker
     * exist there is nothing to restore, so it exits immediately.
     */
    @Override
    public final void onBackPressed() {
        // Without map or epicenterMarker, back exits straight away.
        if (map == null || epicenterMarker == null) {
            exitToMain();
            return;
        }

        // Only when hasDistanceChanged is set and the camera's target or zoom differs from
        // lastLatLng or lastZoom is the camera animated, over 2000 ms. Otherwise back exits
        // directly.
        if (hasDistanceChanged && (!map.getCameraPosition().target.equals(lastLatLng) || map.getCameraPosition().zoom != lastZoom)) {
            map.animateCamera(boundsCameraUpdate, cameraAnimationMs, new MapLoadedCallback(this));
        } else {
            exitToMain();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("ZamyadEarthquakeTracker", MODE_PRIVATE);

        // Same language rule as the about screen: a manual choice wins; otherwise the system
        // language is applied only when it differs from the stored one, which defaults to "en".
        if (prefs.getBoolean("ManualLanguageStatus", false)) {
            QuakeUtils.setActivityLocale(Details.this, prefs.getString("ManualLanguage", "en"));
        } else {
            if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals(prefs.getString("ManualLanguage", "en"))) {
                QuakeUtils.setActivityLocale(Details.this, Resources.getSystem().getConfiguration().locale.getLanguage());
            }
        }
        setContentView(R.layout.earthquake_detail);
        // Added before the extras are read, so an exitToMain triggered by bad input already sees
        // this instance in the list.
        openInstances.add(this);
        ErrorReporter.getInstance().start();

        int statusBarHeight;

        //Applying show under StatusBar on top section
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The status bar height resource may be missing, which getIdentifier reports as 0. In that
        // case both views keep their layout heights.
        if (resourceId > 0) {
            statusBarHeight = (getResources().getDimensionPixelSize(resourceId));
            View statusBarBlur = Details.this.findViewById(R.id.statusBarBlur);
            statusBarBlur.getLayoutParams().height = (statusBarHeight);

            //cloudHeader override for applying show under StatusBar
            MultiWaveHeader cloudHeader = findViewById(R.id.cloudHeader);
            ViewGroup.LayoutParams params = cloudHeader.getLayoutParams();

            //get pre-custom height value of cloudHeader view
            int finalHeight = getResources().getDimensionPixelSize(R.dimen.mwh_cloud_height_value);
            // The header grows by the status bar height so its visible part sits below the bar.
            // For example, a 200 px base with a 63 px bar gives 263 px.
            finalHeight += (getResources().getDimensionPixelSize(resourceId));

            params.height = finalHeight;
        }

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                try {
                    // getInt and getDouble return 0 for absent keys, so only a missing or
                    // unparsable time makes this block throw. The pattern matches the text
                    // Date.toString produces, which is also what onSaveInstanceState stores.
                    earthquakeId = extras.getInt("id");
                    title = extras.getString("title");
                    magnitude = extras.getDouble("power");
                    depth = extras.getDouble("depth");
                    eventTime = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).parse(extras.getString("time"));
                    latitude = extras.getDouble("lat");
                    longitude = extras.getDouble("lon");
                    country = extras.getString("country");
                    countryIso = extras.getString("iso");
                    countryIso3 = extras.getString("iso3");
                    detailUrl = extras.getString("url");
                    serverUrl = extras.getString("server");
                    String tags = extras.getString("tags");
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                    Toast.makeText(Details.this, R.string.error_msg, Toast.LENGTH_SHORT)
                            .show();
                    exitToMain();
                }
            } else {
                Toast.makeText(Details.this, R.string.error_msg, Toast.LENGTH_SHORT)
                        .show();
                exitToMain();
            }
        } else {
            try {
                // onSaveInstanceState stores these with putInt, putDouble and putString, so the
                // boxed Integer, Double and String values come back from getSerializable and the
                // casts match. A missing "id" unboxes null and lands in the catch.
                earthquakeId = (Integer) savedInstanceState.getSerializable("id");
                title = (String) savedInstanceState.getSerializable("title");
                magnitude = (Double) savedInstanceState.getSerializable("power");
                depth = (Double) savedInstanceState.getSerializable("depth");
                eventTime = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).parse((String) savedInstanceState.getSerializable("time"));
                latitude = (Double) savedInstanceState.getSerializable("lat");
                longitude = (Double) savedInstanceState.getSerializable("lon");
                country = (String) savedInstanceState.getSerializable("country");
                countryIso = (String) savedInstanceState.getSerializable("iso");
                countryIso3 = (String) savedInstanceState.getSerializable("iso3");
                detailUrl = (String) savedInstanceState.getSerializable("url");
                serverUrl = (String) savedInstanceState.getSerializable("server");
                String tags = (String) savedInstanceState.getSerializable("tags");
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
                Toast.makeText(Details.this, R.string.error_msg, Toast.LENGTH_SHORT)
                        .show();
                exitToMain();
            }
        }

        // Stops all remaining setup, including the map, location and timers, when the core fields
        // did not load. Note that onDestroy still runs its null-tolerant cleanup.
        if (title == null || magnitude == null || depth == null || eventTime == null || latitude == null || longitude == null)
            return;

        // The epicenter position that the map callbacks and onSaveInstanceState read.
        eqLocation = new LatLng(latitude, longitude);

        findViewById(R.id.shrBtn).setOnClickListener(new DetailsClickListener(Details.this, 1));
        findViewById(R.id.copyBtn).setOnClickListener(new DetailsClickListener(Details.this, 2));

        loadingBar = findViewById(R.id.absoluteLoading);
        statusLabel = findViewById(R.id.gotLoc);
        statusLabel.setVisibility(View.INVISIBLE);
        findViewById(R.id.nvBtn).setOnClickListener(new DetailsClickListener(Details.this, 3));

        // Runs before the map is requested, so any cached location found here is normally only
        // stored. Details itself never assigns map.
        checkLocationPermission();
        final MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.locpicker_map);
        // getMapAsync delivers the map later, and QuakeMapReadyCallback receives this activity to
        // work with it.
        mapFragment.getMapAsync(new QuakeMapReadyCallback(this));

        try {
            magnitudeLabel = findViewById(R.id.magnitudeLbl);

            if (QuakeUtils.isFarsiLanguage(Details.this)) {
                // The first three characters of Double.toString truncate rather than round. For
                // example, 4.56 shows as "4.5" and 5.0 as "5.0".
                magnitudeLabel.setText(QuakeUtils.toPersianDigits(magnitude.toString().substring(0, 3)));
            } else {
                magnitudeLabel.setText(magnitude.toString().substring(0, 3));
            }

            ImageView distanceIcon = findViewById(R.id.distanceIconImg);
            ImageView depthIcon = findViewById(R.id.depthIconImg);
            ImageView timeIcon = findViewById(R.id.timeIconImg);
            ImageView coordinatesIcon = findViewById(R.id.coordinatesIconImg);

            // Bands are below 4.0 green, 4.0 up to 5.0 orange, and 5.0 or more red, each also
            // revealing a different spinner view. A magnitude of exactly 4.0 is orange. NaN falls
            // into no branch, so no background is set.
            if (magnitude < 4.0) {
                magnitudeLabel.setBackground(getResources().getDrawable(R.drawable.round_btn_green));
                SpinKitView magnitudeSpinner = findViewById(R.id.distanceIconLoading);
                magnitudeSpinner.setVisibility(View.VISIBLE);
            } else if (magnitude >= 4.0 && magnitude < 5.0) {
                magnitudeLabel.setBackground(getResources().getDrawable(R.drawable.round_btn_orange));
                SpinKitView magnitudeSpinner = findViewById(R.id.insertaddressprogressBar);
                magnitudeSpinner.setVisibility(View.VISIBLE);
            } else if (magnitude >= 5.0) {
                magnitudeLabel.setBackground(getResources().getDrawable(R.drawable.round_btn_red));
                SpinKitView magnitudeSpinner = findViewById(R.id.insertAddressImg);
                magnitudeSpinner.setVisibility(View.VISIBLE);
            }

            // Night mode swaps in the light variants of all four icon backgrounds.
            if (QuakeUtils.isNightMode(Details.this)) {
                distanceIcon.setBackground(getResources().getDrawable(R.drawable.location_mid_circle_icon_light));
                timeIcon.setBackground(getResources().getDrawable(R.drawable.time_mid_circle_icon_light));
                depthIcon.setBackground(getResources().getDrawable(R.drawable.info_mid_circle_icon_light));
                coordinatesIcon.setBackground(getResources().getDrawable(R.drawable.coordinates_mid_circle_icon_light));
            } else {
                distanceIcon.setBackground(getResources().getDrawable(R.drawable.location_mid_circle_icon));
                timeIcon.setBackground(getResources().getDrawable(R.drawable.time_mid_circle_icon));
                depthIcon.setBackground(getResources().getDrawable(R.drawable.info_mid_circle_icon));
                coordinatesIcon.setBackground(getResources().getDrawable(R.drawable.coordinates_mid_circle_icon));
            }

            final TextView title1 = findViewById(R.id.title1Text);
            final TextView title2 = findViewById(R.id.title2Text);

            String displayTitle;

            if (prefs.getBoolean("MileSystemStatus", false)) {
                displayTitle = QuakeUtils.kmToMiles(title);
            } else {
                displayTitle = title;
            }
            // Splits on the first " Of ". For example, "10 km SW Of Town" gives "10 km SW Of" and
            // "Town". Any text after a second " Of " is dropped, and a title without " Of " shows
            // the unknown label above the whole title.
            String[] parts = displayTitle.split(" Of ");
            if (parts.length >= 2) {
                title1.setText(parts[0] + " Of");
                title2.setText(parts[1]);
            } else {
                title1.setText(getString(R.string.unknown));
                title2.setText(displayTitle);
            }

            depthLabel = findViewById(R.id.depthLbl);

            if (prefs.getBoolean("MileSystemStatus", false)) {
                if (QuakeUtils.isFarsiLanguage(Details.this)) {
                    // Km is converted to miles before formatting. For example, 10 km times
                    // 0.621371 is 6.21371, which "##.#" renders as "6.2". The Farsi branch formats
                    // with default-locale symbols and then converts the digits.
                    depthLabel.setText(QuakeUtils.toPersianDigits(new DecimalFormat("##.#").format(depth * 0.621371) + " " + getString(R.string.depth_unit_mile)));
                } else {
                    // English symbols are fixed here so the decimal separator is always "."
                    // whatever the device locale.
                    depthLabel.setText(new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.ENGLISH)).format(depth * 0.621371) + " " + getString(R.string.depth_unit_mile));
                }
            } else {
                if (QuakeUtils.isFarsiLanguage(Details.this)) {
                    depthLabel.setText(QuakeUtils.toPersianDigits(new DecimalFormat("##.#").format(depth) + " " + getString(R.string.depth_unit)));
                } else {
                    depthLabel.setText(new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.ENGLISH)).format(depth) + " " + getString(R.string.depth_unit));
                }
            }

            timeLabel = findViewById(R.id.timeLbl);
            try {
                //Init Shamsi calendar
                if (QuakeUtils.isFarsiLanguage(Details.this)) {
                    final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    // Calendar months are 0-based, hence the +1 before the Gregorian year, month
                    // and day go to the Persian date formatter. The Calendar uses the device's
                    // default time zone.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(eventTime);
                    timeLabel.setText(QuakeUtils.formatPersianDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)) + " " + QuakeUtils.toPersianDigits(timeFormat.format(eventTime)));
                } else {
                    final Format dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                    timeLabel.setText(dateFormat.format(eventTime.getTime()));
                }

            } catch (Exception e) {
                // A formatting failure leaves a dash in the label instead of stopping the screen.
                timeLabel.setText("-");
                ErrorReporter.getInstance().report(e);
            }

            final FlagImageView flagView = findViewById(R.id.flagF);
            final TextView countryView = findViewById(R.id.secDsc);
            final ProgressBar progressBar = findViewById(R.id.pgr);
            countryLookupTimer = new Timer();
            // CountryLookupTask runs immediately, then every 5000 ms on the Timer's own background
            // thread, until it shows the country or onDestroy cancels it.
            countryLookupTimer.scheduleAtFixedRate(
                    new CountryLookupTask(this, progressBar, countryView, flagView),
                    0,
                    refreshIntervalSeconds * 1000
            );

            coordinatesLabel = findViewById(R.id.coordinatesLbl);
            // At most four decimals. For example, 35.68916 becomes "35.6892".
            final DecimalFormat formatter = new DecimalFormat("##.####", new DecimalFormatSymbols(Locale.ENGLISH));

            if (QuakeUtils.isFarsiLanguage(Details.this)) {
                coordinatesLabel.setText(QuakeUtils.toPersianDigits(formatter.format(latitude) + " , " + formatter.format(longitude)));
            } else {
                coordinatesLabel.setText(formatter.format(latitude) + " , " + formatter.format(longitude));
            }

            findViewById(R.id.distanceLbl).setOnClickListener(new DetailsClickListener(Details.this, 4));

        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            finish();
        }

        // Set message header onclick event
        final TextView messageHeader = findViewById(R.id.messageHdr);
        // The message header is wired even when the label block above failed, because it sits
        // outside that try.
        messageHeader.setOnClickListener(new DetailsClickListener(Details.this, 5));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing the instance here keeps exitToMain from calling finish on a destroyed activity.
        openInstances.remove(this);

        // Each timer has its own try, so one null or failing timer does not stop the others being
        // cancelled. purge drops the cancelled tasks from the queue.
        try {
            updateTimer.cancel();
            updateTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pollTimer.cancel();
            pollTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            retryTimer.cancel();
            retryTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            countryLookupTimer.cancel();
            countryLookupTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The location updates that requestNetworkLocation started end with the screen.
        try {
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A grant for request code 200 starts location requests. Every other outcome shows the
     * permission denied toast, including other request codes and an empty result from a dismissed
     * dialog.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the location permission was granted
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestNetworkLocation();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Android calls this after onCreate, so these typed reads overwrite the values onCreate read
     * through getSerializable. A failed time parse finishes the screen.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            earthquakeId = savedInstanceState.getInt("id");
            title = savedInstanceState.getString("title");
            magnitude = savedInstanceState.getDouble("power");
            depth = savedInstanceState.getDouble("depth");
            eventTime = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).parse(savedInstanceState.getString("time"));
            latitude = savedInstanceState.getDouble("lat");
            longitude = savedInstanceState.getDouble("lon");
            country = savedInstanceState.getString("country");
            countryIso = savedInstanceState.getString("iso");
            countryIso3 = savedInstanceState.getString("iso3");
            detailUrl = savedInstanceState.getString("url");
            serverUrl = savedInstanceState.getString("server");
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Toast.makeText(this, R.string.error_msg, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        try {
            // getDouble returns 0.0 for absent keys, so a user location never saved comes back as
            // (0, 0) rather than null. distanceText is null when absent.
            eqLocation = new LatLng(savedInstanceState.getDouble("eqLocationLat"), savedInstanceState.getDouble("eqLocationLon"));
            userLocation = new LatLng(savedInstanceState.getDouble("usLocationLat"), savedInstanceState.getDouble("usLocationLon"));
            distanceText = savedInstanceState.getString("gotDistance");
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * magnitude, depth, latitude, longitude and eventTime are unboxed or dereferenced here, so
     * they must be set. They are set whenever onCreate got past its null check.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id", earthquakeId);
        outState.putString("title", title);
        outState.putDouble("power", magnitude);
        outState.putDouble("depth", depth);
        // Date.toString output is the exact form the "E MMM dd HH:mm:ss z yyyy" pattern in
        // onCreate and onRestoreInstanceState parses back.
        outState.putString("time", eventTime.toString());
        outState.putDouble("lat", latitude);
        outState.putDouble("lon", longitude);
        outState.putString("country", country);
        outState.putString("iso", countryIso);
        outState.putString("iso3", countryIso3);
        outState.putString("url", detailUrl);
        outState.putString("server", serverUrl);

        // Optional values are written only when present. The restore side then reads 0.0 for the
        // missing coordinates and null for the missing distance text.
        if (eqLocation != null) {
            outState.putDouble("eqLocationLat", eqLocation.latitude);
            outState.putDouble("eqLocationLon", eqLocation.longitude);
        }
        if (userLocation != null) {
            outState.putDouble("usLocationLat", userLocation.latitude);
            outState.putDouble("usLocationLon", userLocation.longitude);
        }
        if (distanceText != null) {
            outState.putString("gotDistance", distanceText);
        }
    }
}
