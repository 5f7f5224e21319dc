package me.belmenix.earthquaketracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.quake.Earthquake;
import app.quake.QuakeUtils;
import earthquake.ui.EarthquakeAdapter;
import earthquake.ui.EarthquakeListFragment;
import feedserver.FeedServer;

/**
 * The Details screen (J9), opened with the extras a list row gives and with the intent of an alert
 * notification, then the rules its labels, map and location buttons follow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {
    /** 2023-11-14 22:13:20 UTC */
    private static final long TIME = 1700000000000L;

    private Application app;
    private SharedPreferences prefs;
    private Locale locale;
    private TimeZone zone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Static state outlives a test: the open screens, the service's lists and the locale that
        // a Farsi screen sets for the whole process.
        Details.openInstances.clear();
        Services.irscQuakes.clear();
        Services.checkRunning = false;
        QuakeUtils.database = null;
        QuakeUtils.feedBaseUrl = "";
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    private Earthquake quake(double magnitude, String country) {
        Earthquake q = new Earthquake();
        q.id = 7;
        q.title = "10 Km Nw Of Tehran";
        q.magnitude = magnitude;
        q.depth = 10.0;
        q.time = new Date(TIME);
        q.latitude = 35.7;
        q.longitude = 51.4;
        q.country = country;
        q.iso = country == null ? null : "IR";
        q.iso3 = country == null ? null : "IRN";
        q.url = "https://example.org/quake/7";
        q.server = "EMSC";
        return q;
    }

    /** The intent a row of the list gives, with the twelve extras ResultClickListener writes */
    private Intent rowExtras(Earthquake q) {
        Intent intent = new Intent(app, Details.class);
        intent.putExtra("id", q.id);
        intent.putExtra("title", q.title);
        intent.putExtra("power", q.magnitude);
        intent.putExtra("depth", q.depth);
        intent.putExtra("time", q.time.toString());
        intent.putExtra("lat", q.latitude);
        intent.putExtra("lon", q.longitude);
        intent.putExtra("country", q.country);
        intent.putExtra("iso", q.iso);
        intent.putExtra("iso3", q.iso3);
        intent.putExtra("url", q.url);
        intent.putExtra("server", q.server);
        return intent;
    }

    private ActivityController<Details> screen;

    private Details open(Intent intent) {
        screen = Robolectric.buildActivity(Details.class, intent).setup();
        Details details = screen.get();
        idle();
        return details;
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A network fix, as the location service hands it to the screen's listener */
    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, in step with the clock, until the condition holds (timer threads post to it) */
    private static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.markers) {
            if (title.equals(m.getTitle())) return m;
        }
        return null;
    }

    private void assertLabels(Details d, String magnitude, String title1, String title2, String depth, String time, String coordinates) {
        assertEquals(magnitude, text(d, R.id.magnitudeLbl));
        assertEquals(title1, text(d, R.id.title1Text));
        assertEquals(title2, text(d, R.id.title2Text));
        assertEquals(depth, text(d, R.id.depthLbl));
        assertEquals(time, text(d, R.id.timeLbl));
        assertEquals(coordinates, text(d, R.id.coordinatesLbl));
    }

    /**
     * A click on a row of the dangerous-quakes list opens Details with the row's quake: its labels,
     * the quake's marker, the country from the row; a network fix adds the distance, the user's
     * marker and, after the countdown, the line and the camera fitted to both; the share button
     * sends the labels; back brings the camera home once, then leaves for Splash (Main is gone).
     */
    @Test
    public void rowOpensDetailsAndAFixShowsTheDistance() throws Exception {
        File catalogue = File.createTempFile("catalogue", ".csv");
        FeedServer feeds = new FeedServer(0, catalogue.getPath());
        feeds.start();
        QuakeUtils.feedBaseUrl = "http://127.0.0.1:" + feeds.getPort();
        grantLocation();
        Intent intent;
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            idle();
            EarthquakeListFragment list = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof EarthquakeListFragment) list = (EarthquakeListFragment) f;
            }
            ArrayList<Earthquake> rows = new ArrayList<>();
            rows.add(quake(4.56, "Iran"));
            EarthquakeAdapter adapter = new EarthquakeAdapter(list, rows);
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(main), adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            row.itemView.performClick();
            intent = shadowOf(main).getNextStartedActivity();
        } finally {
            feeds.stop();
            catalogue.delete();
        }
        assertEquals(Details.class.getName(), intent.getComponent().getClassName());

        Details d = open(intent);
        assertLabels(d, "4.5", "10 Km Nw Of", "Tehran", "10 km", "2023/11/14 22:13:20", "35.7 , 51.4");
        GoogleMap map = d.map;
        assertEquals(1, map.markers.size());
        assertEquals(new LatLng(35.7, 51.4), map.markers.get(0).getPosition());
        assertEquals("4.56", map.markers.get(0).getTitle());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertNotNull("day style", map.mapStyle);
        // The country came with the row; the lookup timer shows it with its flag.
        await("country shown", 5000, () -> View.VISIBLE == d.findViewById(R.id.secDsc).getVisibility());
        assertEquals("Iran", text(d, R.id.secDsc));

        assertEquals("locating", View.VISIBLE, d.findViewById(R.id.cameraAnimation).getVisibility());
        fix(35.0, 51.0);
        assertEquals("located", View.INVISIBLE, d.findViewById(R.id.cameraAnimation).getVisibility());
        assertEquals("35.0", prefs.getString("latestUserLat", null));
        assertEquals(View.VISIBLE, d.findViewById(R.id.distanceText).getVisibility());
        assertEquals("85 km away", text(d, R.id.distanceText));
        Marker user = marker(map, d.getString(R.string.you_are_here));
        assertNotNull("user marker", user);
        assertEquals(new LatLng(35.0, 51.0), user.getPosition());

        // The countdown bar runs down while the line fades in; then the camera fits both points.
        await("countdown over", 20000, () -> d.hasDistanceChanged);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Polyline line = map.polylines.get(map.polylines.size() - 1);
        assertEquals(0xffff0000, line.getColor());
        assertEquals(List.of(new LatLng(35.0, 51.0), new LatLng(35.7, 51.4)), line.getPoints());
        assertEquals(new LatLng(35.35, 51.2), map.getCameraPosition().target);
        Marker distance = marker(map, d.getString(R.string.distance) + " 85 km away");
        assertNotNull("distance marker", distance);
        assertEquals(View.INVISIBLE, d.statusLabel.getVisibility());

        d.findViewById(R.id.copyBtn).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String sent = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sent, sent.startsWith("10 Km Nw Of Tehran\n" + d.getString(R.string.share_magnitude) + ": 4.5\n"
                + d.getString(R.string.share_depth) + ": 10 km\n" + d.getString(R.string.share_coordinates) + ": \u200e35.7 , 51.4\n"
                + d.getString(R.string.share_time) + ": \u200e2023/11/14 22:13:20\n"));
        assertTrue(sent, sent.endsWith("https://play.google.com/store/apps/details?id=" + d.getPackageName()));

        // The user moved the map: back brings the camera home and stays; the next back closes
        // the screen and returns to Main, whose task is still there.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, Main.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 10), 3f), 0, null);
        d.onBackPressed();
        assertFalse(d.isFinishing());
        assertEquals(new LatLng(35.35, 51.2), map.getCameraPosition().target);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        d.onBackPressed();
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());
        // Closed, the screen takes no more location updates.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().contains(d.locationListener));
        screen.pause().stop().destroy();
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().contains(d.locationListener));
    }

    /**
     * A near-me alert raised by the service opens Details with the quake it carries. The quake came
     * without a country, so the screen looks it up on the country map; the position the app stored
     * gives the distance at once, and with MapAnimationStatus the line, the distance marker and the
     * camera move come at once too. With the app closed, back starts Splash.
     */
    @Test
    public void alertNotificationOpensDetails() throws Exception {
        grantLocation();
        prefs.edit().putBoolean("NearMeNotificationStatus", true).putInt("NearMeDistanceValue", 250)
                .putFloat("MagnitudeMinimumValue", 1.5f).putString("latestUserLat", "35.0")
                .putString("latestUserLon", "51.0").putBoolean("MapAnimationStatus", true).commit();
        Earthquake q = quake(4.56, null);
        q.title = "10 km NW of Tehran";
        q.time = new Date(System.currentTimeMillis() / 1000 * 1000 - 3600000);
        Services.appContext = app;
        Services.prefs = prefs;
        Services.appVisible = false;
        Services.irscQuakes.add(q);
        Services.processQuakes();
        Services.workerThread.join(20000);
        List<Notification> alerts = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, alerts.size());
        Intent intent = shadowOf(alerts.get(0).contentIntent).getSavedIntent();
        assertNull(intent.getStringExtra("country"));

        Details d = open(intent);
        assertLabels(d, "4.5", "10 Km Nw Of", "Tehran", "10 km",
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(q.time), "35.7 , 51.4");
        await("country looked up", 10000, () -> View.VISIBLE == d.findViewById(R.id.secDsc).getVisibility());
        assertEquals("Iran", text(d, R.id.secDsc));
        assertEquals("IR", d.countryIso);

        GoogleMap map = d.map;
        assertEquals("85 km away", text(d, R.id.distanceText));
        assertEquals(new LatLng(35.0, 51.0), marker(map, d.getString(R.string.you_are_here)).getPosition());
        assertTrue(marker(map, d.getString(R.string.distance) + " 85 km away").isInfoWindowShown());
        assertEquals(0xffff0000, map.polylines.get(0).getColor());
        assertEquals(new LatLng(35.35, 51.2), map.getCameraPosition().target);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(map.getCameraPosition().target, d.lastLatLng);

        d.onBackPressed();
        assertTrue(d.isFinishing());
        assertEquals(Splash.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    /** Below 4 the magnitude is green, from 4 orange, from 5 red, each with its own spinner */
    @Test
    public void magnitudeBandsPickTheColour() {
        double[] magnitudes = {3.9, 4.0, 5.0};
        int[] backgrounds = {R.drawable.round_btn_green, R.drawable.round_btn_orange, R.drawable.round_btn_red};
        int[] spinners = {R.id.distanceIconLoading, R.id.insertaddressprogressBar, R.id.insertAddressImg};
        for (int i = 0; i < 3; i++) {
            Details d = open(rowExtras(quake(magnitudes[i], "Iran")));
            assertEquals(String.valueOf(magnitudes[i]), text(d, R.id.magnitudeLbl));
            assertEquals(backgrounds[i], shadowOf(d.magnitudeLabel.getBackground()).getCreatedFromResId());
            for (int j = 0; j < 3; j++) {
                assertEquals(magnitudes[i] + " spinner " + j, i == j ? View.VISIBLE : View.INVISIBLE, d.findViewById(spinners[j]).getVisibility());
            }
        }
    }

    /** MileSystemStatus turns the title, depth and distance into miles; SatelliteMapStatus the map */
    @Test
    public void milesAndSatelliteSettings() {
        grantLocation();
        prefs.edit().putBoolean("MileSystemStatus", true).putBoolean("SatelliteMapStatus", true).commit();
        Details d = open(rowExtras(quake(4.56, "Iran")));
        assertEquals("6.2 mi Nw Of", text(d, R.id.title1Text));
        assertEquals("6.2 mi", text(d, R.id.depthLbl));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, d.map.getMapType());
        assertNull(d.map.mapStyle);
        fix(35.0, 51.0);
        assertEquals("52 mi away", text(d, R.id.distanceText));
    }

    /** In Farsi the date is Jalali and every number is in Persian digits */
    @Test
    public void farsiShowsJalaliDateAndPersianDigits() {
        grantLocation();
        prefs.edit().putBoolean("ManualLanguageStatus", true).putString("ManualLanguage", "fa").commit();
        Details d = open(rowExtras(quake(4.56, "Iran")));
        assertLabels(d, "۴.۵", "10 Km Nw Of", "Tehran", "۱۰ km", "۱۴۰۲/۰۸/۲۳ ۲۲:۱۳:۲۰", "۳۵.۷ , ۵۱.۴");
        fix(35.0, 51.0);
        assertEquals("۸۵ km away", text(d, R.id.distanceText));
    }

    /**
     * Without the location permission the screen offers reqBtn, which asks for it; a refusal says
     * so, a grant starts locating and the next fix shows the distance.
     */
    @Test
    public void withoutPermissionTheButtonAsksForIt() {
        Details d = open(rowExtras(quake(4.56, "Iran")));
        assertEquals(View.VISIBLE, d.findViewById(R.id.reqBtn).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.activateBtn).getVisibility());
        d.findViewById(R.id.reqBtn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(d).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), List.of(request.requestedPermissions));

        d.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(d.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, d.findViewById(R.id.reqBtn).getVisibility());

        grantLocation();
        d.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.INVISIBLE, d.findViewById(R.id.reqBtn).getVisibility());
        fix(35.0, 51.0);
        assertEquals("85 km away", text(d, R.id.distanceText));
    }

    /**
     * With the network provider off the screen offers activateBtn, which opens the location
     * settings; back from there with the provider on, it locates and shows the distance.
     */
    @Test
    public void providerOffTheButtonOpensLocationSettings() {
        grantLocation();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Details d = open(rowExtras(quake(4.56, "Iran")));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.reqBtn).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.activateBtn).getVisibility());
        d.findViewById(R.id.activateBtn).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(300, settings.requestCode);

        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(d).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.INVISIBLE, d.findViewById(R.id.activateBtn).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.cameraAnimation).getVisibility());
        fix(35.0, 51.0);
        assertEquals("85 km away", text(d, R.id.distanceText));
    }
}
