/*
 * Exercises the background service Services under Robolectric, with a local HTTP feed server that
 * serves a temporary CSV catalogue each test writes. Tests either start the service through Splash
 * and wait for the fetch round its timer begins, or fill the service's static per-feed quake lists
 * directly and call processQuakes. Results are read back from the Earthquakes table, the
 * alert-channel notifications, the Notified table and the shadowed alarm, vibrator and
 * notification managers. The service keeps its state in static fields, so setUp resets them before
 * each test, and tearDown waits for the worker thread so that no round carries into the next test.
 */
package me.belmenix.earthquaketracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import app.quake.Earthquake;
import app.quake.QuakeUtils;
import feedserver.FeedServer;
import quake.data.EarthquakeUpdateTask;

/**
 * The background service's jobs: a fetch round from the service's start against the feed
 * stand-in, the alerts it raises, the country back-fill of the stored rows, and the rules of a
 * round (retries, merge, keeping period, alert conditions).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Wall-clock time cut to whole seconds, e.g. 12345 ms becomes 12000 ms, so times formatted at
     * second precision and read back match the Date values built from it exactly.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private File catalogue;
    private FeedServer server;
    private ServiceController<Services> service;

    @Before
    public void setUp() throws Exception {
        // time() formats in the default zone, so fixing it to UTC keeps catalogue and table
        // timestamps the same on every machine; tearDown restores the saved zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        // The service's state is static and outlives a test; each test starts from a clean one.
        Services.lastCheckTime = null;
        Services.fetchInProgress = false;
        Services.checkRunning = false;
        Services.appVisible = false;
        // The retry test counts on three: one first request plus three retries makes four requests
        // to a failing feed.
        Services.retriesLeft = 3;
        Services.workerThread = null;
        Services.seismicPortalQuakes.clear();
        Services.irscQuakes.clear();
        Services.usgsQuakes.clear();
        QuakeUtils.database = null;
        reporting.ErrorReporter.getInstance().reported.clear();
        // Each test gets its own catalogue, handed to the feed server by path, so rewriting it
        // between rounds changes what the next round fetches.
        catalogue = File.createTempFile("catalogue", ".csv");
        // Tests build every feed URL from getPort rather than from a fixed port.
        server = new FeedServer(0, catalogue.getPath());
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        // Waits up to a minute for a round still on the worker thread, so it cannot write into the
        // next test's database or statics.
        if (Services.workerThread != null) Services.workerThread.join(60000);
        server.stop();
        catalogue.delete();
        TimeZone.setDefault(zone);
    }

    /**
     * Formats the instant secondsAgo before now in the default zone (UTC here); e.g. 600 gives ten
     * minutes before now.
     */
    private String time(long secondsAgo, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return format.format(new Date(now - secondsAgo * 1000));
    }

    /** A catalogue line of the feed stand-in for a quake secondsAgo before now */
    private String quake(long secondsAgo, double mag, double lat, double lon, String place) {
        // Fields are time, magnitude, the fixed mb and 10, latitude, longitude and place, in that
        // order.
        return time(secondsAgo, "yyyy-MM-dd HH:mm:ss") + "," + mag + ",mb,10," + lat + "," + lon + "," + place;
    }

    private void writeCatalogue(String... lines) throws Exception {
        // Replaces the whole catalogue; with no lines the file is empty and the feeds have nothing
        // to serve.
        Files.write(catalogue.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    private SharedPreferences prefs() {
        // The preferences file the tests share with Splash and the service, so values put here
        // reach both.
        return app.getSharedPreferences("ZamyadEarthquakeTracker", Context.MODE_PRIVATE);
    }

    /**
     * Runs Splash as on a first launch, with the remote-config keys turning all three feeds on
     * and pointing them at feedBase, then starts the service with the intent Splash sent (the
     * system then lists it as running) and waits for the round its timer starts.
     */
    private void startFromSplash(String feedBase, Consumer<SharedPreferences.Editor> morePrefs) throws Exception {
        // Both permissions are granted before Splash runs, so the launch sees them as already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        // Written before Splash runs, so the first launch already sees the feed base and the
        // irgsStatus switch.
        prefs().edit().putString("feedBaseUrl", feedBase).putBoolean("irgsStatus", true).commit();
        Robolectric.buildActivity(Splash.class).setup();
        // Extra settings go in after Splash and before the service starts, so the first round
        // reads them.
        SharedPreferences.Editor editor = prefs().edit();
        morePrefs.accept(editor);
        editor.commit();
        // The intent Splash passed to startService; the check fails if Splash started anything but
        // Services.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Services.class.getName(), start.getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Services.class);
        // The ActivityManager shadow reports only the services set here, so the service is listed
        // as running by hand.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Runs onCreate and then onStartCommand with startId 1; the round itself starts from the
        // service's timer, hence the wait that follows.
        service = Robolectric.buildService(Services.class, start).create().startCommand(0, 1);
        awaitRound();
    }

    /** Waits until the round started by the service's timer or by requestFetch has been processed */
    private void awaitRound() throws Exception {
        // Polls every 20 ms until lastCheckTime has been set and no fetch is in progress, or until
        // a minute has passed.
        long end = System.currentTimeMillis() + 60000;
        while ((Services.lastCheckTime == null || Services.fetchInProgress) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Fails here rather than hanging when the deadline passed with a fetch still running.
        assertFalse("round still running", Services.fetchInProgress);
        // Fetch results are processed on the worker thread, so this join is needed before rows or
        // notifications are read.
        Services.workerThread.join(60000);
    }

    private void round() throws Exception {
        // Asks for a round the same way the app does outside the timer, then waits for it to be
        // processed.
        Services.requestFetch(app);
        awaitRound();
    }

    /** The alert notifications shown, as "title | text" */
    private List<String> alerts() {
        List<String> alerts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Notifications on any other channel, such as the service's foreground notice, are
            // skipped.
            if (Services.alertChannelId.equals(n.getChannelId())) {
                alerts.add(n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
            }
        }
        // Sorted so tests compare against a fixed order whatever order they were posted in; e.g.
        // "3.2 ..." sorts before "6.3 ...".
        Collections.sort(alerts);
        return alerts;
    }

    private SQLiteDatabase database() {
        // Creates the table if needed, so tests that store rows before any round can insert into
        // it.
        QuakeUtils.createEarthquakeTable(app);
        return app.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
    }

    /**
     * Stored rows, newest first, as "title|power|server|country|notified". The id is the table's
     * primary key, so quakes given the same id (each feed numbers its own from 1) would not all
     * be here.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Orders by the stored time text; with every row written in the same UTC format, text
        // order is time order.
        try (Cursor c = database().rawQuery("SELECT title, power, server, country, notified FROM Earthquakes ORDER BY time DESC", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getInt(4));
            }
        }
        return rows;
    }

    /** A row as processQuakes writes it */
    private void storeRow(int id, String title, String power, long secondsAgo, double lat, double lon, String country) {
        // Fixed depth, empty iso, iso3, url and tags, EUGS as server and notified 0, so only the
        // given fields differ between rows.
        database().execSQL("INSERT INTO Earthquakes (id, title, power, depth, time, lat, lon, country, iso, iso3, url, server, notified, tags)"
                        + " VALUES (?, ?, ?, '10.0', ?, ?, ?, ?, '', '', '', 'EUGS', 0, '')",
                new Object[]{id, title, power, time(secondsAgo, "yyyy-MM-dd HH:mm:ss z"), String.valueOf(lat), String.valueOf(lon), country});
    }

    private Earthquake earthquake(String server, String title, double mag, long secondsAgo, double lat, double lon, String country) {
        Earthquake earthquake = new Earthquake();
        earthquake.title = title;
        earthquake.magnitude = mag;
        earthquake.depth = 10.0;
        earthquake.time = new Date(now - secondsAgo * 1000);
        earthquake.latitude = lat;
        earthquake.longitude = lon;
        earthquake.country = country;
        earthquake.server = server;
        return earthquake;
    }

    /** The service created as the system creates it, without the background-service switch */
    private void createService() {
        // Only onCreate runs; no start command is sent, and the tests then call processQuakes
        // themselves.
        service = Robolectric.buildService(Services.class).create();
    }

    @Test
    public void fetchRoundFromServiceStartStoresEachQuakeOnce() throws Exception {
        // All three feeds serve the same catalogue, so every quake arrives three times.
        writeCatalogue(
                quake(600, 4.6, 35.7, 51.4, "Northern Iran"),
                quake(3600, 5.1, 38.3, 142.4, "Near east coast of Honshu, Japan"),
                quake(7200, 2.8, 36.2, -117.9, "Central California"),
                quake(9000, 3.4, 37.9, 23.7, "Southern Greece"));
        startFromSplash("http://127.0.0.1:" + server.getPort(), editor -> { });

        assertTrue(Services.fetchSucceeded);
        // One row per quake although three feeds served it; the EUGS copy is kept, titles are
        // title-cased, the country is filled in and no row is marked notified.
        assertEquals(Arrays.asList(
                "Northern Iran|4.6|EUGS|Iran|0",
                "Near East Coast Of Honshu, Japan|5.1|EUGS|Japan|0",
                "Central California|2.8|EUGS|United States|0",
                "Southern Greece|3.4|EUGS|Greece|0"), rows());
        // In normal mode the foreground notice carries the app description, unlike the
        // emergency-mode text checked in a later test.
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_description), foreground.extras.get(Notification.EXTRA_TEXT));
        assertEquals(Arrays.asList(), alerts());

        // A further start command, as a restart alarm sends, replaces the refresh timer rather than adding one.
        Timer refresh = service.get().refreshTimer;
        service.startCommand(0, 2);
        // A cancelled Timer rejects new tasks with IllegalStateException, so the throw shows the
        // second command cancelled the old timer.
        assertThrows(IllegalStateException.class, () -> refresh.schedule(new TimerTask() {
            public void run() { }
        }, 0));
    }

    @Test
    public void alertIsRaisedOnceAndNotWhileTheAppIsVisible() throws Exception {
        writeCatalogue(
                quake(1200, 6.3, 38.3, 142.4, "Near east coast of Honshu, Japan"),
                quake(2400, 3.2, 35.9, 51.6, "Tehran, Iran"),
                quake(3600, 4.4, 36.2, -117.9, "Central California"));
        // The user's last position, as the details screen stores it: Tehran.
        startFromSplash("http://127.0.0.1:" + server.getPort(),
                editor -> editor.putString("latestUserLat", "35.69").putString("latestUserLon", "51.39"));

        // The alert title is the magnitude followed by the WithinRange text; the body is the place
        // and the quake's time.
        String magnitude = " " + app.getString(R.string.WithinRange) + " | ";
        // Sorted order puts 3.2 before 6.3; the 4.4 California quake raises no alert in this
        // setup.
        List<String> expected = Arrays.asList(
                "3.2" + magnitude + "Tehran, Iran, " + time(2400, "yyyy/MM/dd HH:mm:ss"),
                "6.3" + magnitude + "Near East Coast Of Honshu, Japan, " + time(1200, "yyyy/MM/dd HH:mm:ss"));
        assertEquals(expected, alerts());
        // Tapping an alert opens the quake's details.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (Services.alertChannelId.equals(n.getChannelId())) {
                // getSavedIntent gives the intent wrapped in the PendingIntent, whose title extra
                // must begin the notification text.
                Intent details = shadowOf(n.contentIntent).getSavedIntent();
                assertEquals(Details.class.getName(), details.getComponent().getClassName());
                assertTrue(n.extras.get(Notification.EXTRA_TEXT).toString().startsWith(details.getStringExtra("title") + ", "));
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(Services.alertChannelId).getImportance());
        assertEquals(750, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // A second round over the same catalogue must add no alert, since the shown quakes are
        // already marked notified.
        round();
        assertEquals(expected, alerts());

        // A new quake while the app is on screen is marked notified but not shown, then or later.
        Services.appVisible = true;
        writeCatalogue(
                quake(1200, 6.3, 38.3, 142.4, "Near east coast of Honshu, Japan"),
                quake(2400, 3.2, 35.9, 51.6, "Tehran, Iran"),
                quake(3600, 4.4, 36.2, -117.9, "Central California"),
                quake(300, 6.8, -33.0, -72.0, "Offshore Valparaiso, Chile"));
        round();
        Services.appVisible = false;
        round();
        assertEquals(expected, alerts());
        // notified is 1 for the two alerted quakes and for the suppressed Chile quake, and 0 for
        // California, which raised no alert.
        assertEquals(Arrays.asList(
                "Offshore Valparaiso, Chile|6.8|EUGS|Chile|1",
                "Near East Coast Of Honshu, Japan|6.3|EUGS|Japan|1",
                "Tehran, Iran|3.2|EUGS|Iran|1",
                "Central California|4.4|EUGS|United States|0"), rows());
    }

    @Test
    public void countryBackfillFillsStoredRowsOffline() throws Exception {
        // The rows below are inserted straight into the table, with no round, before the back-fill
        // runs.
        createService();
        storeRow(2, "Tehran, Iran", "4.1", 600, 35.69, 51.39, "");
        // At sea east of Honshu: the back-fill probes around the point until it reaches land.
        storeRow(1, "Off east coast of Honshu", "5.0", 900, 35.0, 141.5, "");
        storeRow(0, "Already known", "3.0", 1200, 48.86, 2.35, "Somewhere");

        // Runs on the test thread, so all its updates are done when run returns.
        new EarthquakeUpdateTask(3).run();

        List<String> countries = new ArrayList<>();
        // Ordered by id, newest id first, so the indexes below are Tehran, Honshu, then the row
        // that already had a country.
        try (Cursor c = database().rawQuery("SELECT country, iso, iso3, tags FROM Earthquakes ORDER BY id DESC", null)) {
            while (c.moveToNext()) countries.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        assertEquals(3, countries.size());
        // tags begin with the country name and both codes, padded with spaces, and carry more
        // names after them.
        assertTrue(countries.get(0), countries.get(0).startsWith("Iran|IR|IRN| Iran IR IRN "));
        assertTrue(countries.get(0), countries.get(0).contains(" ایران "));
        assertTrue(countries.get(1), countries.get(1).startsWith("Japan|JP|JPN| Japan JP JPN "));
        // A row that already had a country is left as it was, its iso, iso3 and tags still empty.
        assertEquals("Somewhere|||", countries.get(2));
    }

    @Test
    public void serviceInEmergencyModeGoesForegroundAsksForBatteryExemptionAndSchedulesRestarts() throws Exception {
        // Both switches are on: the service runs in the background and in emergency mode.
        prefs().edit().putBoolean("BackgroundServicesStatus", true).putBoolean("EmergencyModeStatus", true).commit();
        // Set on QuakeUtils directly, as no Splash runs in this test.
        QuakeUtils.feedBaseUrl = "http://127.0.0.1:" + server.getPort();
        // An empty catalogue, so the battery request is the only alert that can appear.
        writeCatalogue();
        service = Robolectric.buildService(Services.class).create().startCommand(0, 1);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.emergency_mode_description), foreground.extras.get(Notification.EXTRA_TEXT));
        assertTrue(Services.emergencyTimer != null);
        // Ten seconds later, as the app is not exempt from battery optimisation, it asks to be.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The battery request is posted on the alert channel, so alerts() returns it as the only
        // entry.
        assertEquals(Arrays.asList(app.getString(R.string.battery_notification_title) + " | " + app.getString(R.string.battery_notification_text)), alerts());

        // Calls what the system calls when the app's task is swiped away from the recent tasks
        // list.
        service.get().onTaskRemoved(new Intent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One alarm per delay from 500 ms to 48 h, each restarting the service.
        assertEquals(16, alarms.getScheduledAlarms().size());
        // Earliest trigger time over all alarms, which must be the shortest delay.
        long first = Long.MAX_VALUE;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            first = Math.min(first, alarm.getTriggerAtMs());
            assertEquals(Services.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // Robolectric's clock does not move between scheduling and this check, so the shortest
        // delay lands exactly 500 ms after now.
        assertEquals(SystemClock.elapsedRealtime() + 500, first);
    }

    @Test
    public void failingSourceIsRetriedThreeTimesThenTheRoundEndsWithPartialData() throws Exception {
        writeCatalogue(quake(600, 4.6, 35.7, 51.4, "Northern Iran"));
        // In front of the stand-in: the USGS feed answers with a page that is not GeoJSON.
        AtomicInteger usgsRequests = new AtomicInteger();
        // Port 0 lets the system pick a free port; getAddress reports the one bound.
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", exchange -> {
            byte[] body;
            // A query naming geojson marks a USGS request; anything else is fetched from the feed
            // server at the same path and query and passed back.
            if (exchange.getRequestURI().getQuery() != null && exchange.getRequestURI().getQuery().contains("geojson")) {
                usgsRequests.incrementAndGet();
                body = "<html>Service busy</html>".getBytes(StandardCharsets.UTF_8);
            } else {
                try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + exchange.getRequestURI()).openStream()) {
                    body = in.readAllBytes();
                }
            }
            // Status 200 with an HTML body, so the failure the service sees comes from the
            // content, not from HTTP.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        front.start();
        try {
            startFromSplash("http://127.0.0.1:" + front.getAddress().getPort(), editor -> { });
        } finally {
            // Stopped in finally, so the port is released even when the start fails.
            front.stop(0);
        }
        // Four USGS requests: the first plus the three retries that retriesLeft allows.
        assertEquals(4, usgsRequests.get());
        assertTrue(Services.fetchFailed);
        assertFalse(Services.fetchSucceeded);
        // The round still stores, once, what the other feeds returned.
        assertEquals(Arrays.asList("Northern Iran|4.6|EUGS|Iran|0"), rows());
    }

    @Test
    public void roundMergesTheFeedsAndDropsQuakesPastTheKeepingPeriod() throws Exception {
        // Three days: of the two stored rows, the one two days old stays and the one four days old
        // is dropped.
        prefs().edit().putInt("DataKeepingDays", 3).commit();
        createService();
        storeRow(1, "Kept From Last Week", "4.0", 2 * 86400, 10.0, 10.0, "");
        storeRow(0, "Too Old", "4.0", 4 * 86400, 11.0, 11.0, "");
        // Seismic portal, IRSC and USGS lists, merged in that order.
        Services.seismicPortalQuakes.add(earthquake("EUGS", "PORTAL QUAKE", 4.6, 1000, 32.0, 53.0, null));
        Services.irscQuakes.add(earthquake("IRSC", "Irsc copy 5 s later", 4.6, 995, 32.0, 53.0, null));
        Services.irscQuakes.add(earthquake("IRSC", "Irsc quake", 5.0, 500, 33.0, 54.0, null));
        Services.usgsQuakes.add(earthquake("USGS", "usgs 6 s later", 4.6, 994, 32.0, 53.0, null));
        Services.usgsQuakes.add(earthquake("USGS", "usgs copy 2 s later", 5.04, 498, 33.0, 54.0, null));
        Services.usgsQuakes.add(earthquake("USGS", "usgs other magnitude", 5.1, 499, 33.0, 54.0, null));

        // Works on the three static lists and does its database work on workerThread, which the
        // join waits for.
        Services.processQuakes();
        Services.workerThread.join(60000);

        List<String> rows = rows();
        // At 32, 53 the IRSC copy 5 s after the portal quake with equal magnitude is merged away,
        // but the USGS entry 6 s after it is kept; at 33, 54 USGS's 5.04 two seconds after IRSC's
        // 5.0 is merged, while 5.1 stays. Rows sort by time, so 499 s ago comes first, and the
        // stored row gets its country filled.
        assertEquals(Arrays.asList(
                "Usgs Other Magnitude|5.1|USGS|Iran|0",
                "Irsc Quake|5.0|IRSC|Iran|0",
                "Usgs 6 S Later|4.6|USGS|Iran|0",
                "Portal Quake|4.6|EUGS|Iran|0",
                "Kept From Last Week|4.0|EUGS|Nigeria|0"), rows);
    }

    @Test
    public void alertsFollowDistanceMagnitudeDangerAndOwnCountry() throws Exception {
        // Location permission lets the near-me rule compare each quake with the stored position in
        // Tehran.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Near-me alerts within 250 km at magnitude 3.0 or more, very-dangerous alerts, and
        // own-country alerts for Japan.
        prefs().edit().putBoolean("NearMeNotificationStatus", true).putInt("NearMeDistanceValue", 250)
                .putFloat("MagnitudeMinimumValue", 3.0f).putBoolean("VeryDangerousNotificationStatus", true)
                .putBoolean("ShowMyCountryNotificationStatus", true).putString("userCountry", "Japan")
                .putString("latestUserLat", "35.69").putString("latestUserLon", "51.39").commit();
        createService();
        // Each entry tests one rule: 36.5, 51.4 lies about 90 km from Tehran at exactly the
        // minimum, so it alerts; 36.3, 59.6 lies about 740 km east, so 5.5 does not; 6.0 alerts as
        // very dangerous but 5.9 does not; the Japanese 3.5 alerts while 2.0 is below the minimum.
        Services.usgsQuakes.addAll(Arrays.asList(
                earthquake("USGS", "near, at the minimum", 3.0, 100, 36.5, 51.4, "Iran"),
                earthquake("USGS", "near, below the minimum", 2.9, 200, 34.6, 50.9, "Iran"),
                earthquake("USGS", "too far", 5.5, 300, 36.3, 59.6, "Iran"),
                earthquake("USGS", "very dangerous", 6.0, 400, -33.0, -72.0, "Chile"),
                earthquake("USGS", "strong, not very dangerous", 5.9, 500, -30.0, -71.0, "Chile"),
                earthquake("USGS", "own country", 3.5, 600, 36.0, 140.0, "Japan"),
                earthquake("USGS", "own country, below the minimum", 2.0, 700, 35.0, 139.0, "Japan")));

        Services.processQuakes();
        Services.workerThread.join(60000);

        List<String> alerts = alerts();
        String magnitude = " " + app.getString(R.string.WithinRange) + " | ";
        // The list is the failure message; in sorted order the three alerts are 3.0, 3.5 and 6.0.
        assertEquals(alerts.toString(), 3, alerts.size());
        assertTrue(alerts.get(0), alerts.get(0).startsWith("3.0" + magnitude + "Near, At The Minimum, "));
        assertTrue(alerts.get(1), alerts.get(1).startsWith("3.5" + magnitude + "Own Country, "));
        assertTrue(alerts.get(2), alerts.get(2).startsWith("6.0" + magnitude + "Very Dangerous, "));
        // Each is recorded once, so that no later round shows it again.
        try (Cursor c = app.openOrCreateDatabase("Notified", Context.MODE_PRIVATE, null).rawQuery("SELECT power FROM Notified", null)) {
            HashSet<String> notified = new HashSet<>();
            while (c.moveToNext()) notified.add(c.getString(0));
            // Compared as sets, so the check holds whatever order the rows come back in.
            assertEquals(new HashSet<>(Arrays.asList("3.0", "3.5", "6.0")), notified);
        }
    }
}
