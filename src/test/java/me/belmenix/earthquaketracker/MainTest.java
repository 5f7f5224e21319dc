/*
 * Opens Splash and Main in Robolectric on quakes written by the service's own processing code, and
 * checks what the three list pages show and how search, long press, day tabs, distance units and
 * the country back-fill change them. setUp resets the app's statics and sets the default zone to
 * UTC. Each test then stores quakes with store or storeStandard and opens the app with launch. The
 * pages refresh from java.util.Timer threads that post to the main looper, so settle alternates
 * real sleeps with idling the paused looper. tearDown destroys the activity and restores the zone.
 */
package me.belmenix.earthquaketracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import app.quake.Earthquake;
import app.quake.QuakeUtils;
import earthquake.ui.EarthquakeAdapter;
import earthquake.ui.EarthquakeListFragment;
import earthquake.ui.NearMeFragment;
import earthquake.ui.WorldListFragment;
import quake.data.EarthquakeUpdateTask;

/**
 * Splash and Main with its three list pages (world, magnitude 5 and up, near me) on quakes that
 * the service's own code stored in EQDatabase.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class MainTest {
    /**
     * One day in milliseconds, used to place the yesterday and older timestamps relative to
     * midnight.
     */
    private static final long DAY = 86400000L;
    /**
     * Titles as the lists show them, in title case; quake() upper-cases its input, so a match also
     * shows the app converting the case back.
     */
    private static final String TEHRAN = "10 Km N Of Tehran", KARAJ = "5 Km W Of Karaj", TOKYO = "20 Km S Of Tokyo",
            MASHHAD = "12 Km E Of Mashhad", VALPARAISO = "Offshore Of Valparaiso";
    /**
     * Captured when JUnit builds the instance, before setUp replaces the default, so tearDown can
     * put the machine's zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences prefs;
    private ActivityController<Main> controller;
    /**
     * Timestamps in milliseconds set in setUp so that each falls in a fixed day tab: today,
     * yesterday and older.
     */
    private long today, yesterday, older;

    @Before
    public void setUp() {
        // UTC makes the midnight below and the app's day tabs use the same day boundaries on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the app reads, so values put here are what Splash, Main and
        // Services see.
        prefs = app.getSharedPreferences("ZamyadEarthquakeTracker", 0);
        // Granting location and enabling the network provider lets Main ask for a location and
        // receive the simulated one in ownCountryJoinsNearMeFromTheLocationFix.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The app keeps its state in statics, which outlive one test's application.
        QuakeUtils.database = null;
        // Search state and the rebuild flags live in Main's statics; a value left over from one
        // test would filter or rebuild the lists of the next.
        Main.searchMode = false;
        Main.searchText = "";
        Main.selectedText = "";
        Main.selectedTab = 0;
        Main.distanceAllFinished = false;
        Main.magnitudeAllFinished = false;
        // The fetch-round flags are what the pages' timers watch; starting them false means no
        // refresh is pending when Main opens.
        Services.fetchSucceeded = false;
        Services.fetchFailed = false;
        Services.checkRunning = false;
        Services.quakes = new ArrayList<>();
        // Midnight of the current day in UTC, the start of the Today tab.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        // Halfway through today, and a minute later, so that a minute earlier is still today.
        today = start + (System.currentTimeMillis() - start) / 2 + 60000;
        // Noon of the previous day, so it falls in the Yesterday tab.
        yesterday = start - DAY / 2;
        // Midnight three days back; subtracting a minute or two from it, as storeStandard does,
        // still stays in the Older tab.
        older = start - 3 * DAY;
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
        TimeZone.setDefault(zone);
    }

    // Helpers

    private static Earthquake quake(String title, double magnitude, double lat, double lon, long time) {
        // Builds an unsaved quake with fixed depth, URL and server so the Details extras can be
        // checked against known values.
        Earthquake q = new Earthquake();
        q.title = title.toUpperCase();
        q.magnitude = magnitude;
        q.depth = 10.0;
        q.latitude = lat;
        q.longitude = lon;
        // Whole seconds only: for example 1234567 ms becomes 1234000 ms, the value
        // tappingARowOpensDetailsWithItsQuake expects back.
        q.time = new Date(time / 1000 * 1000);
        q.url = "https://feed.example/" + lat;
        q.server = "usgs";
        return q;
    }

    /** Stores quakes as a fetch round does: the service merges, sorts and writes them, then back-fills the countries. */
    private void store(Earthquake... quakes) throws InterruptedException {
        // Context and preferences must be set before processQuakes, which works through these
        // statics rather than through arguments.
        Services.appContext = app;
        Services.prefs = prefs;
        Services.usgsQuakes.clear();
        // The quakes go in as if the USGS fetch had returned them, replacing anything left by an
        // earlier call.
        Services.usgsQuakes.addAll(Arrays.asList(quakes));
        Services.processQuakes();
        // Emptied again so a later round or test does not merge the same quakes in a second time.
        Services.usgsQuakes.clear();
        // Waits up to 60 s for the worker that back-fills the countries; join returns without
        // error if the worker is still running, so later assertions would then see rows without
        // countries.
        Services.workerThread.join(60000);
    }

    /** Five quakes over three days around a user in Tehran, and one under the minimum magnitude. */
    private void storeStandard() throws InterruptedException {
        // Order here does not matter, because processQuakes sorts; the lists are expected newest
        // first: Tehran, Karaj, Tokyo, Mashhad, Valparaiso, with Qom at 1.0 dropped below the 1.5
        // minimum.
        store(quake(VALPARAISO, 6.1, -33.0, -71.7, older - 60000),
                quake(TEHRAN, 5.6, 35.8, 51.4, today),
                quake("3 km N of Qom", 1.0, 34.7, 50.9, older - 120000),
                quake(TOKYO, 4.4, 35.5, 139.7, yesterday),
                quake(KARAJ, 3.2, 35.8, 51.0, today - 60000),
                quake(MASHHAD, 4.1, 36.3, 59.7, older));
    }

    private void userInTehran() {
        // Stored as strings, the form the app reads back; 35.7, 51.4 is 0.1 degree south of the
        // Tehran quake, about 11 km.
        prefs.edit().putString("latestUserLat", "35.7").putString("latestUserLon", "51.4").apply();
    }

    /** Opens the app as the launcher does: Splash, then the Main it hands on to. */
    private Main launch() {
        // Splash finishes in onCreate, so, as on a device, it never becomes visible.
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        // The intent Splash started is the one Main receives; setup runs it through create, start,
        // resume and visible.
        controller = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Gives the pages' first timer ticks time to post their list builds and the looper time to
        // run them.
        settle(300);
        return controller.get();
    }

    /** Lets real time pass for the app's timers while the main looper runs what they post. */
    private static void settle(long millis) {
        // Steps in 50 ms slices, so a request is rounded up to the next multiple of 50 and
        // settle(0) does nothing.
        for (long t = 0; t < millis; t += 50) {
            try {
                // Real sleep, because java.util.Timer threads run on wall-clock time that
                // Robolectric's looper clock does not advance.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Runs whatever the timers posted during the sleep and moves the main looper's clock
            // forward by the same slice.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(Main main, Class<T> type) {
        // Returns the first attached fragment that is an instance of type, so a subclass of the
        // requested class would also match.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's item list rather than the views, so every item counts, including
        // those not laid out; it needs an adapter to be set.
        for (Object q : ((EarthquakeAdapter) list.getAdapter()).items)
            out.add(((Earthquake) q).title);
        return out;
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out now at its own size (or a large one before its first layout).
        int width = list.getWidth() > 0 ? list.getWidth() : 1000, height = list.getHeight() > 0 ? list.getHeight() : 4000;
        // RecyclerView only creates and binds rows during layout, so it is measured and laid out
        // here before a row is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
        // Null if the position is past the rows that fit into the laid-out height.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int centre(Drawable drawable) {
        // Fails with a ClassCastException unless the drawable is a BitmapDrawable; with native
        // graphics its pixels hold the colour actually drawn.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // One pixel in the middle is taken as the colour, so two badges count as the same colour
        // only if their centres match.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void resumeAgain() {
        // A pause and resume runs Main's onResume again, where the pages rebuild when a Settings
        // flag such as distanceAllFinished has been raised.
        controller.pause().resume();
        settle(100);
    }

    // Jobs

    @Test
    public void splashSeedsDefaultsOnceAndHandsOnToMain() {
        // Set before Splash is created so the test can see Splash copy it into
        // QuakeUtils.feedBaseUrl.
        prefs.edit().putString("feedBaseUrl", "http://127.0.0.1:8123").apply();
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        // FirstTime turns false once the defaults are written, which keeps the second launch below
        // from overwriting them.
        assertFalse(prefs.getBoolean("FirstTime", true));
        assertEquals(250, prefs.getInt("NearMeDistanceValue", 0));
        assertEquals(1.5f, prefs.getFloat("MagnitudeMinimumValue", 0), 0);
        assertEquals(7, prefs.getInt("DataKeepingDays", 0));
        assertTrue(prefs.getBoolean("VibrationNotificationStatus", false));
        assertEquals("http://127.0.0.1:8123", QuakeUtils.feedBaseUrl);
        // Splash also starts the Services component that runs the fetch rounds.
        assertEquals(Services.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // Splash finishes itself after starting Main, so Back from Main never returns to it.
        assertTrue(splash.isFinishing());

        // A later launch keeps what the user set.
        prefs.edit().putInt("NearMeDistanceValue", 100).apply();
        // A second Splash with FirstTime already false must leave the user's 100 km in place.
        Robolectric.buildActivity(Splash.class).create();
        assertEquals(100, prefs.getInt("NearMeDistanceValue", 0));

        controller = Robolectric.buildActivity(Main.class, next).setup();
        Main main = controller.get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("World", pager.getAdapter().getPageTitle(0));
        assertEquals("Magnitude 5+", pager.getAdapter().getPageTitle(1));
        assertEquals("Near me", pager.getAdapter().getPageTitle(2));
        // Back steps toward page 0 and leaves from there.
        pager.setCurrentItem(2, false);
        // From page 2 one Back press moves to page 1; the next two reach page 0 and then finish
        // the activity.
        main.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.isFinishing());
    }

    @Test
    public void threeListsShowTheStoredQuakesNewestFirst() throws Exception {
        userInTehran();
        storeStandard();
        Main main = launch();
        // World: everything at or above the minimum magnitude (1.5).
        RecyclerView world = page(main, WorldListFragment.class).recyclerView;
        // Newest first: Tehran (today), Karaj (a minute earlier), Tokyo (yesterday), then Mashhad
        // before Valparaiso a minute older; Qom at 1.0 is missing.
        assertEquals(Arrays.asList(TEHRAN, KARAJ, TOKYO, MASHHAD, VALPARAISO), titles(world));
        View top = row(world, 0);
        // The title is split: the part up to and including "Of" goes in card_title and the place
        // in card_subtitle_upper.
        assertEquals("10 Km N Of", text(top, R.id.card_title));
        assertEquals("Tehran", text(top, R.id.card_subtitle_upper));
        // The earthquake_time view shows the magnitude with one decimal.
        assertEquals("5.6", text(top, R.id.earthquake_time));
        // The three-letter code comes from the country back-fill that store waits for.
        assertEquals("IRN", text(top, R.id.card_cc));
        assertTrue(text(top, R.id.card_subtitle_lower).startsWith("Today"));
        // Magnitude 5 and up.
        assertEquals(Arrays.asList(TEHRAN, VALPARAISO), titles(page(main, EarthquakeListFragment.class).recyclerView));
        // Near me: within 250 km of the stored position.
        NearMeFragment near = page(main, NearMeFragment.class);
        // Tehran is about 11 km and Karaj about 38 km from 35.7, 51.4; Mashhad and Tokyo are far
        // outside 250 km.
        assertEquals(Arrays.asList(TEHRAN, KARAJ), titles(near.recyclerView));
        assertEquals(View.VISIBLE, near.recyclerView.getVisibility());
    }

    @Test
    public void listsShowTheStoredQuakesWhenANewRoundStartsBeforeTheirRefresh() throws Exception {
        userInTehran();
        Main main = launch();
        // Nothing is stored yet, so the world list starts empty.
        assertEquals(0, titles(page(main, WorldListFragment.class).recyclerView).size());
        // The service's round stores the quakes and ends; the pages' timers see the end and post
        // their refresh.
        storeStandard();
        // Marks the round as ended, which is what the pages' timers wait for before posting a
        // refresh.
        Services.fetchSucceeded = true;
        // A real sleep without idling: the timers post their refresh, but the paused looper does
        // not run it yet.
        Thread.sleep(1500);
        // A new round starts (as requestFetch does, on a location fix) before the refresh runs.
        Services.fetchSucceeded = false;
        // Now the looper runs the refresh posted during the sleep.
        settle(300);
        assertEquals(Arrays.asList(TEHRAN, KARAJ, TOKYO, MASHHAD, VALPARAISO), titles(page(main, WorldListFragment.class).recyclerView));
        assertEquals(Arrays.asList(TEHRAN, VALPARAISO), titles(page(main, EarthquakeListFragment.class).recyclerView));
    }

    @Test
    public void searchModeFiltersTheListsByTheTypedText() throws Exception {
        userInTehran();
        storeStandard();
        Main main = launch();
        // btn_close switches Main into search mode and shows searchInput.
        main.findViewById(R.id.btn_close).performClick();
        assertTrue(Main.searchMode);
        // No title contains "iran", so the three matches show that the search also looks at the
        // stored country.
        main.searchInput.setText("iran");
        // Longer than the search timer's interval plus the list rebuild.
        settle(600);
        assertEquals(Arrays.asList(TEHRAN, KARAJ, MASHHAD), titles(page(main, WorldListFragment.class).recyclerView));
        // Karaj and Mashhad match the text but are under 5.0, so only Tehran remains on the
        // magnitude page.
        assertEquals(Arrays.asList(TEHRAN), titles(page(main, EarthquakeListFragment.class).recyclerView));
        assertEquals(Arrays.asList(TEHRAN, KARAJ), titles(page(main, NearMeFragment.class).recyclerView));
        main.searchInput.setText("tokyo");
        settle(600);
        assertEquals(Arrays.asList(TOKYO), titles(page(main, WorldListFragment.class).recyclerView));
        // Tokyo at 4.4 leaves the magnitude 5 page empty, which shows its empty-state layout
        // instead of rows.
        assertEquals(View.VISIBLE, page(main, EarthquakeListFragment.class).emptyStateLayout.getVisibility());
        // Turned, the screen keeps the search, its text and what it finds.
        controller.recreate();
        settle(600);
        // The old instance is gone after recreate, so the new one must be fetched again.
        main = controller.get();
        assertTrue(Main.searchMode);
        assertEquals("tokyo", main.searchInput.getText().toString());
        assertEquals(Arrays.asList(TOKYO), titles(page(main, WorldListFragment.class).recyclerView));
        // Back first clears the text, then leaves search mode.
        main.onBackPressed();
        settle(600);
        assertEquals(5, titles(page(main, WorldListFragment.class).recyclerView).size());
        // With the text already empty, the second Back leaves search mode.
        main.onBackPressed();
        assertFalse(Main.searchMode);
    }

    @Test
    public void tappingARowOpensDetailsWithItsQuake() throws Exception {
        userInTehran();
        storeStandard();
        Main main = launch();
        // Tehran is the top row of all three pages, so every click must send the same extras.
        Class<?>[] pages = {WorldListFragment.class, EarthquakeListFragment.class, NearMeFragment.class};
        RecyclerView[] lists = {page(main, WorldListFragment.class).recyclerView,
                page(main, EarthquakeListFragment.class).recyclerView, page(main, NearMeFragment.class).recyclerView};
        Intent intent = null;
        for (int p = 0; p < 3; p++) {
            row(lists[p], 0).performClick();
            intent = shadowOf(main).getNextStartedActivity();
            // The page's class name is the assertion message, to tell which page's click failed.
            assertEquals(pages[p].getSimpleName(), Details.class.getName(), intent.getComponent().getClassName());
            Bundle extras = intent.getExtras();
            assertEquals(TEHRAN, extras.getString("title"));
            assertEquals(5.6, extras.getDouble("power"), 0);
            assertEquals(35.8, extras.getDouble("lat"), 0);
            assertEquals(51.4, extras.getDouble("lon"), 0);
            assertEquals(10.0, extras.getDouble("depth"), 0);
            assertEquals("Iran", extras.getString("country"));
            assertEquals("IR", extras.getString("iso"));
            assertEquals("IRN", extras.getString("iso3"));
            assertEquals("https://feed.example/35.8", extras.getString("url"));
            assertEquals("usgs", extras.getString("server"));
            assertEquals(0, extras.getInt("id"));
        }
        // Built from the intent sent by the near-me page, the last one in the loop.
        Details details = Robolectric.buildActivity(Details.class, intent).create().get();
        assertEquals(TEHRAN, details.title);
        assertEquals(5.6, details.magnitude, 0);
        // The event time arrives in whole seconds, as quake() stored it.
        assertEquals(new Date(today / 1000 * 1000), details.eventTime);
    }

    @Test
    public void longPressCopiesTheCountryIntoMainSearch() throws Exception {
        userInTehran();
        storeStandard();
        Main main = launch();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        View row = row(page(main, NearMeFragment.class).recyclerView, 1);
        // A finger held on the row past the long-press timeout.
        long down = SystemClock.uptimeMillis();
        // A touch down at (10, 10) inside the row starts the long-press countdown.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger lifts right after the long press fires.
        new Handler(Looper.getMainLooper()).postDelayed(() -> row.dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0)), ViewConfiguration.getLongPressTimeout() + 10);
        // Moves the looper clock past both the long-press callback and the delayed up event,
        // running them in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle(600);
        // The long press must be consumed, so the up event must not also count as a click that
        // opens Details.
        assertNull("a long press opens nothing", shadowOf(main).getNextStartedActivity());
        // The long press vibrates for 75 ms.
        assertEquals(75, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(Main.searchMode);
        // Karaj's country, not its title, is copied into the search field.
        assertEquals("Iran", main.searchInput.getText().toString());
        // The world page is then filtered by that country: the three Iranian quakes.
        assertEquals(Arrays.asList(TEHRAN, KARAJ, MASHHAD), titles(page(main, WorldListFragment.class).recyclerView));
    }

    // Rules

    @Test
    public void magnitudeBandsColourTheBadges() throws Exception {
        // Pairs on each side of 4.0 and 5.0, spaced a second apart so the rows stay in this order.
        store(quake("A Of Tehran", 3.9, 35.8, 51.4, today), quake("B Of Tehran", 4.0, 35.8, 51.4, today - 1000),
                quake("C Of Tehran", 4.9, 35.8, 51.4, today - 2000), quake("D Of Tehran", 5.0, 35.8, 51.4, today - 3000));
        Main main = launch();
        RecyclerView world = page(main, WorldListFragment.class).recyclerView;
        int green = centre(app.getDrawable(R.drawable.circle_green));
        int orange = centre(app.getDrawable(R.drawable.circle_orange));
        int red = centre(app.getDrawable(R.drawable.circle_red));
        // The badge drawables must differ at their centres, or the row checks below could pass
        // with any colour.
        assertNotEquals(green, orange);
        assertNotEquals(orange, red);
        // 3.9 is green, 4.0 and 4.9 orange, 5.0 red: each band includes its lower bound.
        int[] expected = {green, orange, orange, red};
        for (int i = 0; i < 4; i++)
            assertEquals("row " + i, expected[i], centre(row(world, i).findViewById(R.id.earthquake_time).getBackground()));
        // 4.9 stays 4.9, so the orange row is not a rounding of 5.0.
        assertEquals("4.9", text(row(world, 2), R.id.earthquake_time));
    }

    @Test
    public void aStoreThatCannotBeReadLeavesTheListsEmptyAndTheRoundGoesOn() throws Exception {
        userInTehran();
        // A table without the quake columns, as a damaged file gives: every read of it fails.
        app.openOrCreateDatabase("EQDatabase", 0, null).execSQL("CREATE TABLE Earthquakes (id INTEGER PRIMARY KEY, title TEXT)");
        // Reads that never give up would hold the test for ever: after 30 s the table is dropped,
        // which lets them end, and the test fails.
        AtomicBoolean dropped = new AtomicBoolean();
        // Runs on its own thread so it can unblock reads that hold the test thread; it only sets
        // dropped if it is not interrupted first.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(30000);
                // A separate connection to the same file, opened by path, because the app's
                // connection may be busy in the blocked reads.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("EQDatabase").getPath(), null, 0);
                db.execSQL("DROP TABLE Earthquakes");
                db.close();
                dropped.set(true);
            } catch (InterruptedException e) {
                // The test ended in time.
            }
        });
        watchdog.start();
        Main main = launch();
        // Each page must end up with an empty list rather than crash or keep waiting.
        assertEquals(0, titles(page(main, WorldListFragment.class).recyclerView).size());
        assertEquals(0, titles(page(main, EarthquakeListFragment.class).recyclerView).size());
        assertEquals(0, titles(page(main, NearMeFragment.class).recyclerView).size());
        // The service's round reads the same store and goes on with the fetched quake.
        store(quake(TEHRAN, 5.6, 35.8, 51.4, today));
        // The fetched quake reaches Services.quakes even though the stored rows could not be read.
        assertEquals(TEHRAN, Services.quakes.get(0).title);
        // Ends the watchdog's sleep; its catch clause returns without dropping the table.
        watchdog.interrupt();
        // True only if 30 s passed and the watchdog had to drop the table to free the reads.
        assertFalse("the reads never gave up", dropped.get());
    }

    @Test
    public void dayTabsCountAndFilterTheList() throws Exception {
        userInTehran();
        storeStandard();
        Main main = launch();
        WorldListFragment world = page(main, WorldListFragment.class);
        // Today holds Tehran and Karaj, Yesterday Tokyo, Older Mashhad and Valparaiso; Qom is
        // under the minimum and counted nowhere.
        assertEquals("All 5", text(world.countAllView));
        assertEquals("Today 2", text(world.countTodayView));
        assertEquals("Yesterday 1", text(world.countYesterdayView));
        assertEquals("Older 2", text(world.countOlderView));
        // Clicking a count filters the list to that day.
        world.countYesterdayView.performClick();
        assertEquals(Arrays.asList(TOKYO), titles(world.recyclerView));
        world.countOlderView.performClick();
        assertEquals(Arrays.asList(MASHHAD, VALPARAISO), titles(world.recyclerView));
        // The counts stay those of every match while a tab filters.
        assertEquals("All 5", text(world.countAllView));

        EarthquakeListFragment big = page(main, EarthquakeListFragment.class);
        // On the magnitude page only Tehran (today) and Valparaiso (older) qualify.
        assertEquals("Yesterday 0", text(big.countYesterdayView));
        big.countYesterdayView.performClick();
        // Picking the empty Yesterday tab leaves filterMode at 1, the same value the search
        // fallback below is expected to give.
        assertEquals(1, big.filterMode);
        big.countTodayView.performClick();
        assertEquals(Arrays.asList(TEHRAN), titles(big.recyclerView));

        // A tab that the search empties falls back to all.
        main.findViewById(R.id.btn_close).performClick();
        // "chile" matches Valparaiso's country, not its title.
        main.searchInput.setText("chile");
        settle(600);
        // Today is now empty, so the page shows every match while filterMode reads 1.
        assertEquals(1, big.filterMode);
        assertEquals(Arrays.asList(VALPARAISO), titles(big.recyclerView));
        assertEquals("Today 0", text(big.countTodayView));
    }

    @Test
    public void nearMeDistanceCountsInKmOrMiles() throws Exception {
        userInTehran();
        // FirstTime false keeps Splash from replacing the 30 km limit with its default of 250.
        prefs.edit().putBoolean("FirstTime", false).putInt("NearMeDistanceValue", 30).putFloat("MagnitudeMinimumValue", 1.5f).apply();
        storeStandard();
        Main main = launch();
        NearMeFragment near = page(main, NearMeFragment.class);
        // Karaj is 38 km away: out of 30 km.
        assertEquals(Arrays.asList(TEHRAN), titles(near.recyclerView));
        // 0.1 degree of latitude is about 11.1 km, shown as "11 km away"; the top row then puts
        // the distance in the title and the whole place title below it.
        assertEquals("11 km away", text(row(near.recyclerView, 0), R.id.card_title));
        assertEquals(TEHRAN, text(row(near.recyclerView, 0), R.id.card_subtitle_upper));

        // Settings switches to miles and flags the lists, which rebuild on resume: 38 km is 24 mi.
        prefs.edit().putBoolean("MileSystemStatus", true).apply();
        // Raised as Settings does after a unit change; Main rebuilds the pages on its next resume.
        Main.distanceAllFinished = true;
        resumeAgain();
        // In miles the limit of 30 reads as 30 mi, about 48 km, so Karaj at 24 mi joins.
        assertEquals(Arrays.asList(TEHRAN, KARAJ), titles(near.recyclerView));
        // 11.1 km is about 6.9 mi, and the row shows 6.
        assertEquals("6 mi away", text(row(near.recyclerView, 0), R.id.card_title));
        // The 10 km in the title is converted as well: 10 / 1.609 is about 6.2 mi.
        assertEquals("6.2 mi N Of Tehran", text(row(near.recyclerView, 0), R.id.card_subtitle_upper));
        assertEquals("6.2 mi N Of", text(row(page(main, WorldListFragment.class).recyclerView, 0), R.id.card_title));

        // Leaving the screen stops the page's timers.
        controller.pause().stop().destroy();
        // Cleared so tearDown does not run pause, stop and destroy a second time.
        controller = null;
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, so each
        // timer must have been cancelled on destroy.
        for (Timer timer : Arrays.asList(near.updateTimer, near.searchTimer, near.earthquakeTimer))
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                public void run() { }
            }, 0));
    }

    @Test
    public void ownCountryJoinsNearMeFromTheLocationFix() throws Exception {
        // No stored position; the country rule is switched on so that a location reading decides
        // the list.
        prefs.edit().putBoolean("FirstTime", false).putInt("NearMeDistanceValue", 30).putFloat("MagnitudeMinimumValue", 1.5f)
                .putBoolean("ShowMyCountryInNearMeStatus", true).apply();
        storeStandard();
        Main main = launch();
        NearMeFragment near = page(main, NearMeFragment.class);
        // No position yet: nothing is listed.
        assertNull(near.recyclerView.getAdapter());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        fix.setTime(System.currentTimeMillis());
        // Delivers a network-provider location at 35.7, 51.4 to the listeners Main registered.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle(100);
        // The location handler stores the country and the position in preferences.
        assertEquals("Iran", prefs.getString("userCountry", null));
        assertEquals("35.7", prefs.getString("latestUserLat", null));
        // The list follows when the service's round ends.
        Services.fetchSucceeded = true;
        settle(1200);
        // Mashhad is 750 km away and Karaj out of 30 km, but both are in Iran; Qom is under the minimum.
        assertEquals(Arrays.asList(TEHRAN, KARAJ, MASHHAD), titles(near.recyclerView));

        prefs.edit().putBoolean("ShowMyCountryInNearMeStatus", false).apply();
        Main.distanceAllFinished = true;
        resumeAgain();
        // Without the country rule only Tehran, within 30 km, remains.
        assertEquals(Arrays.asList(TEHRAN), titles(near.recyclerView));
    }

    @Test
    public void aRowWithoutCountryGetsItOnceTheServiceFindsIt() throws Exception {
        userInTehran();
        storeStandard();
        // As the service stores a round before its back-fill has run.
        ContentValues none = new ContentValues();
        // Blank strings, not nulls, are what the rows look like before the back-fill.
        none.put("country", "");
        none.put("iso", "");
        none.put("iso3", "");
        // A null where clause updates every row; QuakeUtils.database was opened by store.
        QuakeUtils.database.update("Earthquakes", none, null, null);
        Main main = launch();
        RecyclerView[] lists = {page(main, WorldListFragment.class).recyclerView,
                page(main, EarthquakeListFragment.class).recyclerView, page(main, NearMeFragment.class).recyclerView};
        for (RecyclerView list : lists) {
            // A row with a blank country shows a spinner instead of a flag.
            assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.progressBar).getVisibility());
            assertEquals("", ((Earthquake) ((EarthquakeAdapter) list.getAdapter()).items.get(0)).country);
        }
        // Runs the back-fill on the test thread, so the database holds the countries before the
        // rows next ask.
        new EarthquakeUpdateTask(3).run();
        // Each row asks the database again every 4 seconds.
        settle(4500);
        for (RecyclerView list : lists) {
            View top = row(list, 0);
            // INVISIBLE, not GONE: the spinner gives way to the flag.
            assertEquals(View.INVISIBLE, top.findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.VISIBLE, top.findViewById(R.id.flag_image).getVisibility());
            assertEquals("IRN", text(top, R.id.card_cc));
            assertEquals("Iran", ((Earthquake) ((EarthquakeAdapter) list.getAdapter()).items.get(0)).country);
        }
    }
}
