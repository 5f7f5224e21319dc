/*
 * Runs the search screen against two local feed servers, one per source, each reading its own
 * temporary CSV catalogue. An HTTP router in front records every request URI and forwards it by
 * its format parameter; setting emscDown makes it answer 500 for the JSON source without
 * forwarding. setUp starts the servers and router, points the app's feedBaseUrl at the router and
 * creates Splash so the settings are seeded. Each test writes the catalogues, opens Search, sets a
 * range and waits in awaitSearch for the background search and its posted results before reading
 * rows and counts from the laid-out views.
 */
package me.belmenix.earthquaketracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import feedserver.FeedServer;

/**
 * The search screen (J10): a range picked in the Material date picker is searched on both feed
 * sources of the feed stand-in, whose answers are merged and filtered into the list. Each source
 * has its own catalogue; a small router in front of the two stand-ins counts the requests and can
 * make the seismic portal answer 500.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static final long DAY = 86400000L;
    /**
     * Shared across tests and set to UTC in setUp; it gives the yyyy-MM-dd dates both in the
     * catalogue lines and in the expected request URIs.
     */
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Integer division drops the time of day: at 10:00 UTC, for example, the millis round down to
     * 00:00 UTC of the same day, the value the picker uses for that day.
     */
    private final long today = System.currentTimeMillis() / DAY * DAY; // UTC midnight
    private File emscCatalogue, usgsCatalogue;
    private FeedServer emscFeed, usgsFeed;
    private HttpServer router;
    /**
     * Synchronized because the router's handler threads add to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile so a change made on the test thread is seen by the router's handler threads.
     */
    private volatile boolean emscDown = false;
    private Application app;
    private Splash splash;
    private ActivityController<Main> main;
    private ActivityController<Search> controller;
    private Search search;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DAY_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        emscCatalogue = File.createTempFile("emsc", ".csv");
        usgsCatalogue = File.createTempFile("usgs", ".csv");
        emscFeed = new FeedServer(0, emscCatalogue.getPath());
        usgsFeed = new FeedServer(0, usgsCatalogue.getPath());
        emscFeed.start();
        usgsFeed.start();
        // Port 0 takes a free port; the real one is read back when building feedBaseUrl.
        router = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        router.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            // The JSON source asks with format=json and the other with format=geojson;
            // "format=geojson" does not contain "format=json", so the check splits them.
            boolean emsc = uri.contains("format=json");
            // The default answer, sent only when the JSON source is marked down.
            int status = 500;
            byte[] body = "unavailable".getBytes(StandardCharsets.UTF_8);
            if (!emsc || !emscDown) {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                        + (emsc ? emscFeed : usgsFeed).getPort() + uri).openConnection();
                status = connection.getResponseCode();
                // HttpURLConnection gives its body through the error stream once the status is 400
                // or higher.
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    body = in.readAllBytes();
                }
            }
            // The upstream status and body are passed back unchanged.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        router.start();
        app = RuntimeEnvironment.getApplication();
        // Every request from the app now goes through the router, so all of them are recorded.
        app.getSharedPreferences("ZamyadEarthquakeTracker", 0).edit()
                .putString("feedBaseUrl", "http://127.0.0.1:" + router.getAddress().getPort()).apply();
        // Splash seeds the settings (minimum magnitude 1.5, both sources on) and the feed address.
        // Only created: it holds its first frame back for good, which Robolectric would draw forever.
        splash = Robolectric.buildActivity(Splash.class).create().get();
    }

    @After
    public void tearDown() {
        // Search is torn down before Main, then the router and the two feed servers are stopped.
        if (controller != null) controller.pause().stop().destroy();
        if (main != null) main.destroy();
        router.stop(0);
        emscFeed.stop();
        usgsFeed.stop();
    }

    @Test
    public void rangePickedInPickerIsSearchedOnBothSourcesAndMergedIntoTheList() throws Exception {
        // The first array is the JSON source's catalogue, the second the GeoJSON one; each line
        // gives time and magnitude first and the place last.
        catalogues(new String[]{
                at(-1, "06:00:00") + ",4.6,mb,10,35.70,51.40,NORTHERN IRAN",
                at(0, "12:00:00") + ",5.2,mww,15,38.30,142.40,NEAR EAST COAST OF HONSHU",
                at(-2, "08:00:00") + ",4.0,mb,10,40.00,20.00,ALBANIA"}, new String[]{
                at(0, "12:00:02") + ",5.2,mww,14,38.31,142.41,Near East Coast of Honshu",
                at(0, "09:30:00") + ",3.1,ml,5,36.10,-117.70,10 km SW of Ridgecrest"});
        // Opened as the user does: Main's filter button
        main = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Main's filter button is how the user reaches Search; the intent it starts is reused
        // below.
        main.get().findViewById(R.id.btn_filter).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Search.class.getName(), opened.getComponent().getClassName());
        // Main is paused and stopped as it would be when Search covers it.
        main.pause().stop();
        controller = Robolectric.buildActivity(Search.class, opened).setup();
        search = controller.get();

        // Yesterday and today, picked through the real picker dialog.
        pick(today - DAY, today);
        // The field shows both days with slashes and a spaced tilde between them.
        assertEquals(day(-1).replace('-', '/') + "   ~   " + day(0).replace('-', '/'),
                search.dateRangeField.getText().toString());
        search.searchButton.performClick();
        // Disabled while the search runs, which keeps a second tap from starting another one.
        assertFalse(search.searchButton.isEnabled());
        awaitSearch();

        // Both sources asked once for yesterday up to the end of today
        assertEquals(Arrays.asList(
                        "/fdsnws/event/1/query?format=geojson&starttime=" + day(-1) + "&endtime=" + day(1),
                        "/fdsnws/event/1/query?format=json&start=" + day(-1) + "&end=" + day(1)),
                sorted(requests));
        // The same quake 2 s apart is listed once, newest first, titles in title case
        assertEquals(Arrays.asList("Near East Coast Of Honshu 5.2", "10 Km Sw Of Ridgecrest 3.1",
                "Unknown Northern Iran 4.6"), rows());
        assertEquals(Arrays.asList("All 3", "Today 2", "Yesterday 1", "Older 0"), counts());
        assertTrue(search.searchButton.isEnabled());

        // A second search asks again and shows what is new
        Files.write(usgsCatalogue.toPath(), Collections.singletonList(
                at(0, "15:45:00") + ",4.1,mb,33,-6.20,130.50,Banda Sea"), StandardOpenOption.APPEND);
        search.searchButton.performClick();
        awaitSearch();
        // Two requests per search, one to each source.
        assertEquals(4, requests.size());
        assertEquals(Arrays.asList("Unknown Banda Sea 4.1", "Near East Coast Of Honshu 5.2",
                "10 Km Sw Of Ridgecrest 3.1", "Unknown Northern Iran 4.6"), rows());

        // The filtered list survives a rotation, with the range and the text it is filtered by
        type("honshu");
        String range = search.dateRangeField.getText().toString();
        controller.recreate();
        search = controller.get();
        // Real time for the filter timer to run in the new instance, then the looper runs what it
        // posted.
        Thread.sleep(600);
        idle(500);
        assertEquals(Arrays.asList("Near East Coast Of Honshu 5.2"), rows());
        assertEquals("All 1", counts().get(0));
        assertEquals("honshu", search.searchField.getText().toString());
        assertEquals(range, search.dateRangeField.getText().toString());
    }

    @Test
    public void rangeOfMoreThanTwoDaysAndEmptyRangeAreRefused() throws Exception {
        open();
        // Three days exceed the limit; the field shows the error and is cleared.
        search.setDateRange(today - 3 * DAY, today);
        assertEquals(search.getString(R.string.SearchRangeTooLong), String.valueOf(search.dateRangeField.getError()));
        assertEquals("", search.dateRangeField.getText().toString());
        // The refused range is cleared, so a search asks for a range first and sends nothing
        search.searchButton.performClick();
        // With no range the search stops at a start-date error and makes no request.
        assertEquals(search.getString(R.string.SearchStartDateError), String.valueOf(search.dateRangeField.getError()));
        // The error is cleared again after about 3 s and the button stays usable.
        idle(3100);
        assertNull(search.dateRangeField.getError());
        assertTrue(search.searchButton.isEnabled());
        // Exactly two days apart is still accepted
        search.setDateRange(today - 2 * DAY, today);
        assertNull(search.dateRangeField.getError());
        // startDate holds the first day as yyyy-MM-dd.
        assertEquals(day(-2), search.startDate);
        Thread.sleep(300);
        // Setting a range alone sends nothing to either source.
        assertEquals(0, requests.size());
    }

    @Test
    public void failingSourceIsRetriedThenShownWithRetrySnackbar() throws Exception {
        catalogues(new String[]{at(0, "07:00:00") + ",4.4,mb,10,37.00,27.00,DODECANESE ISLANDS, GREECE"},
                new String[]{at(0, "09:30:00") + ",3.1,ml,5,36.10,-117.70,10 km SW of Ridgecrest"});
        // The JSON source now answers 500 to every request.
        emscDown = true;
        open();
        search(today - DAY, today);
        // Three retries after the first request, the other source asked once
        assertEquals(4, count("format=json"));
        assertEquals(1, count("format=geojson"));
        assertEquals(Collections.singletonList("10 Km Sw Of Ridgecrest 3.1"), rows());
        assertEquals(search.getString(R.string.search_source_unavailable), snackbar(R.id.snackbar_text));
        assertEquals(search.getString(R.string.retry), snackbar(R.id.snackbar_action));

        emscDown = false;
        // The snackbar's Retry action starts another search once the source is back.
        search.findViewById(R.id.snackbar_action).performClick();
        awaitSearch();
        // One more JSON request after the four earlier ones.
        assertEquals(5, count("format=json"));
        // The Greek quake at 07:00 now comes after Ridgecrest at 09:30, newest first.
        assertEquals(Arrays.asList("10 Km Sw Of Ridgecrest 3.1", "Unknown Dodecanese Islands, Greece 4.4"), rows());
        assertEquals(search.getString(R.string.search_complete), snackbar(R.id.snackbar_text));
    }

    @Test
    public void mergeKeepsOneOfTheSameQuakeWithinFiveSecondsAndSameMagnitude() throws Exception {
        catalogues(new String[]{
                at(0, "10:00:00") + ",4.5,mb,10,35.00,51.00,A",
                at(0, "11:00:00") + ",3.3,ml,10,35.00,51.00,B",
                at(0, "12:00:00") + ",5.0,mb,10,35.00,51.00,C"}, new String[]{
                at(0, "10:00:05") + ",4.55,mb,10,35.00,51.00,a usgs", // 5 s, 4.5: same quake
                at(0, "11:00:06") + ",3.3,ml,10,35.00,51.00,b usgs",  // 6 s: another quake
                at(0, "12:00:00") + ",5.1,mb,10,35.00,51.00,c usgs",  // other magnitude
                at(0, "13:00:00") + ",2.8,ml,10,35.00,51.00,d usgs",
                at(0, "13:00:01") + ",2.8,ml,10,35.00,51.00,d usgs again"});
        open();
        search(today - DAY, today);
        // A and a usgs, 5 s apart with 4.5 against 4.55, merge into one; B pairs 6 s apart and C
        // at 5.0 and 5.1 stay separate; the two D lines, both from one source 1 s apart, also
        // merge into one.
        assertEquals(Arrays.asList("Unknown D Usgs 2.8", "Unknown C 5.0", "Unknown C Usgs 5.1",
                "Unknown B Usgs 3.3", "Unknown B 3.3", "Unknown A 4.5"), rows());
    }

    @Test
    public void minimumMagnitudeTextAndDayTabsFilterTheList() throws Exception {
        catalogues(new String[]{
                at(0, "12:00:00") + ",5.2,mww,15,38.30,142.40,NEAR EAST COAST OF HONSHU",
                at(0, "08:00:00") + ",2.0,ml,9,42.80,13.10,CENTRAL ITALY",
                at(-1, "06:00:00") + ",4.6,mb,10,35.70,51.40,NORTHERN IRAN",
                at(-2, "03:00:00") + ",3.9,mb,20,-33.40,-70.60,CENTRAL CHILE"}, new String[]{
                at(0, "09:30:00") + ",3.1,ml,5,36.10,-117.70,10 km SW of Ridgecrest",
                at(-1, "20:00:00") + ",2.4,ml,30,61.20,-150.00,Southern Alaska"});
        // Written after Splash seeded 1.5, so the search reads 3.0.
        app.getSharedPreferences("ZamyadEarthquakeTracker", 0).edit().putFloat("MagnitudeMinimumValue", 3.0f).apply();
        open();
        // Today minus two days to today covers three calendar days.
        search(today - 2 * DAY, today);
        // Quakes below the minimum are in neither the list nor the counts
        assertEquals(Arrays.asList("Near East Coast Of Honshu 5.2", "10 Km Sw Of Ridgecrest 3.1",
                "Unknown Northern Iran 4.6", "Unknown Central Chile 3.9"), rows());
        // Italy at 2.0 and Alaska at 2.4 are under 3.0 and appear in no count.
        assertEquals(Arrays.asList("All 4", "Today 2", "Yesterday 1", "Older 1"), counts());

        search.findViewById(R.id.filter_older_count).performClick();
        assertEquals(Collections.singletonList("Unknown Central Chile 3.9"), rows());
        search.findViewById(R.id.filter_today_count).performClick();
        assertEquals(Arrays.asList("Near East Coast Of Honshu 5.2", "10 Km Sw Of Ridgecrest 3.1"), rows());

        // The typed text matches any field, here the source; the counts follow it
        type("usgs");
        assertEquals(Collections.singletonList("10 Km Sw Of Ridgecrest 3.1"), rows());
        assertEquals(Arrays.asList("All 1", "Today 1", "Yesterday 0", "Older 0"), counts());
        // A tab left empty by the text falls back to All
        type("mb");
        assertEquals(Arrays.asList("All 2", "Today 0", "Yesterday 1", "Older 1"), counts());
        assertEquals(1, search.filterType);
        assertEquals(Arrays.asList("Unknown Northern Iran 4.6", "Unknown Central Chile 3.9"), rows());
    }

    // --- helpers ---

    private void open() {
        // Built without an intent, as a test that does not go through Main needs.
        controller = Robolectric.buildActivity(Search.class).setup();
        search = controller.get();
    }

    /** Searches a range handed over as the picker's confirm button hands it (UTC midnights). */
    private void search(long first, long last) throws Exception {
        // Hands the range over directly, skipping the picker dialog.
        search.setDateRange(first, last);
        search.searchButton.performClick();
        awaitSearch();
    }

    /** Opens the date picker from its button, taps the two days and confirms. */
    private void pick(long first, long last) {
        search.findViewById(R.id.date_picker_button).performClick();
        // Runs the posted work that shows the picker dialog.
        idle(0);
        Dialog dialog = search.datePicker.getDialog();
        tapDay(dialog, first);
        tapDay(dialog, last);
        dialog.findViewById(R.id.confirm_button).performClick();
        idle(0);
    }

    private void tapDay(Dialog dialog, long day) {
        // The months checked in turn: the one shown, the previous one, back to the shown one, then
        // the next, so a day anywhere in those three months is found.
        int[] moves = {0, R.id.month_navigation_previous, R.id.month_navigation_next, R.id.month_navigation_next};
        for (int move : moves) {
            if (move != 0) {
                dialog.findViewById(move).performClick();
                idle(0);
            }
            for (GridView grid : grids(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                    // Each picker day cell's item is compared with the UTC-midnight millis as a
                    // Long.
                    if (Long.valueOf(day).equals(((AdapterView<?>) grid).getAdapter().getItem(p))) {
                        // The child index is the adapter position minus the first visible
                        // position.
                        grid.performItemClick(grid.getChildAt(p - grid.getFirstVisiblePosition()), p, p);
                        idle(0);
                        return;
                    }
                }
            }
        }
        // Reached only when none of the visited months shows the day.
        fail("the picker shows no " + DAY_FORMAT.format(day));
    }

    private static List<GridView> grids(View view, List<GridView> found) {
        // Hidden grids are skipped, so only the month on screen is searched.
        if (view instanceof GridView && view.isShown()) found.add((GridView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) grids(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Waits for the running search to end and for its results to be posted to the screen. */
    private void awaitSearch() throws Exception {
        // Up to 300 rounds of 50 ms, about 15 s, with the looper idled each round so posted
        // progress runs.
        for (int i = 0; i < 300 && search.searchRunning; i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertFalse("the search did not end", search.searchRunning);
        // Extra real time and looper time for the results posted after searchRunning turns false.
        Thread.sleep(200);
        idle(500);
    }

    /** Types the filter text and lets the screen's 250 ms timer pick it up. */
    private void type(String text) throws Exception {
        search.searchField.setText(text);
        // 600 ms of real time is more than the filter timer's 250 ms interval.
        Thread.sleep(600);
        idle(0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The rows the list shows: place and magnitude. */
    private List<String> rows() {
        idle(0);
        View root = search.getWindow().getDecorView();
        // Lays the window out at 1080 by 4000 so the RecyclerView binds enough rows to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        // A hidden list counts as no rows, as when the empty state is shown.
        if (search.recyclerView.getVisibility() != View.VISIBLE) return rows;
        // Reads the laid-out children, so only rows that fit into the 4000 px height are returned.
        for (int i = 0; i < search.recyclerView.getChildCount(); i++) {
            View row = search.recyclerView.getChildAt(i);
            rows.add(text(row, R.id.card_title) + " " + text(row, R.id.card_subtitle_upper) + " " + text(row, R.id.earthquake_time));
        }
        return rows;
    }

    private List<String> counts() {
        return Arrays.asList(text(search.getWindow().getDecorView(), R.id.filter_all_count),
                text(search.getWindow().getDecorView(), R.id.filter_today_count),
                text(search.getWindow().getDecorView(), R.id.filter_yesterday_count),
                text(search.getWindow().getDecorView(), R.id.filter_older_count));
    }

    private String snackbar(int id) {
        // Lets a pending snackbar be shown before its text is read.
        idle(0);
        return text(search.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int count(String source) {
        int n = 0;
        // Iterates a copy, since the router may add requests while the count runs.
        for (String request : new ArrayList<>(requests)) if (request.contains(source)) n++;
        return n;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    private void catalogues(String[] emsc, String[] usgs) throws Exception {
        // Overwrites both catalogues, so each test starts with only its own quakes.
        Files.write(emscCatalogue.toPath(), Arrays.asList(emsc));
        Files.write(usgsCatalogue.toPath(), Arrays.asList(usgs));
    }

    private String day(int offset) {
        // For example day(-1) is yesterday's UTC date as yyyy-MM-dd.
        return DAY_FORMAT.format(today + offset * DAY);
    }

    private String at(int offset, String time) {
        // Gives the time column of a catalogue line, such as yesterday's date followed by
        // "06:00:00".
        return day(offset) + " " + time;
    }
}
