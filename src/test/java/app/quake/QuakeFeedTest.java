/*
 * Robolectric tests for the three feed callbacks and for the country lookup. Each feed test hands
 * a callback a hand-built OkHttp Response, then reads the static state in Services: the source's
 * quake list, its loaded flag and its fetching flag. setUp empties the lists and marks every
 * source as fetching, and tearDown clears those flags, so one test's state does not reach the
 * next. The country test loads the boundaries through QuakeFeed's context constructor, then
 * queries land points, sea points and an out-of-range latitude.
 */
package app.quake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.belmenix.earthquaketracker.Services;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The three feed callbacks (the answer of each feed turned into quakes, a bad answer leaving the
 * source to be fetched again) and the offline country lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class QuakeFeedTest {
    // 2024-03-20 12:34:56 UTC
    private static final long TIME = 1710938096000L;

    /**
     * Services' fields are static and outlive each test, so they are reset here before every test.
     */
    @Before
    public void setUp() {
        Services.seismicPortalQuakes.clear();
        Services.irscQuakes.clear();
        Services.usgsQuakes.clear();
        // Another source still in flight, so that a callback's scheduleFetch leaves the round be.
        Services.seismicPortalFetching = Services.irscFetching = Services.usgsFetching = true;
    }

    @After
    public void tearDown() {
        Services.seismicPortalFetching = Services.irscFetching = Services.usgsFetching = false;
    }

    /**
     * Builds a response without any network. OkHttp's builder needs a request, protocol, code and
     * message. The body is labelled JSON whatever its text, so the XML and HTML answers below go
     * through this same helper.
     */
    private static Response response(int code, String body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("status " + code)
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build();
    }

    /**
     * Flattens each quake into one pipe-separated line in a fixed field order, so a whole list
     * compares as a single string and a mismatch shows which field differs.
     */
    private static String describe(List<Earthquake> quakes) {
        List<String> lines = new ArrayList<>();
        for (Earthquake q : quakes) {
            lines.add(q.id + "|" + q.title + "|" + q.magnitude + "|" + q.depth + "|" + q.time.getTime() + "|" + q.latitude
                    + "|" + q.longitude + "|" + q.url + "|" + q.server);
        }
        return lines.toString();
    }

    @Test
    public void seismicPortalJsonGivesItsQuakesAndABadAnswerKeepsTheLastOnes() {
        QuakeFeed feed = new QuakeFeed(15);
        // Only the first feature has a magnitude; the second has none and is expected to be
        // dropped. The first feature's time carries 0.7 s, but TIME ends in 000 ms, so the
        // fraction of a second is discarded.
        feed.onResponse(null, response(200, "{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"properties\":{\"time\":\"2024-03-20T12:34:56.7Z\",\"flynn_region\":\"SOUTHERN IRAN\",\"lat\":28.1,\"lon\":55.2,"
                + "\"depth\":12.0,\"mag\":4.6,\"magtype\":\"mb\",\"unid\":\"20240320_0001\"}},"
                + "{\"properties\":{\"time\":\"2024-03-20T13:00:00.0Z\",\"flynn_region\":\"CRETE, GREECE\",\"lat\":35.0,\"lon\":25.0,"
                + "\"depth\":8.0,\"unid\":\"20240320_0002\"}}]}"));
        // The url is built from unid, and the server tag is EUGS.
        String parsed = "[1|SOUTHERN IRAN|4.6|12.0|" + TIME + "|28.1|55.2|https://www.seismicportal.eu/eventdetails.html?unid=20240320_0001|EUGS]";
        assertEquals(parsed, describe(Services.seismicPortalQuakes));
        assertTrue(Services.seismicPortalLoaded);
        assertFalse(Services.seismicPortalFetching);

        // Set again by hand because the first answer cleared it; otherwise the next assertFalse
        // would pass without the callback doing anything.
        Services.seismicPortalFetching = true;
        // A 200 answer whose body is not JSON marks the source unloaded but keeps the earlier list
        // instead of clearing it.
        feed.onResponse(null, response(200, "<html>Service busy</html>"));
        assertFalse(Services.seismicPortalLoaded);
        assertFalse(Services.seismicPortalFetching);
        assertEquals(parsed, describe(Services.seismicPortalQuakes));

        // Loaded is forced true first, so only the callback can turn it false on the 503 answer.
        Services.seismicPortalLoaded = true;
        feed.onResponse(null, response(503, "{\"features\":[]}"));
        assertFalse(Services.seismicPortalLoaded);
        assertEquals(parsed, describe(Services.seismicPortalQuakes));
    }

    @Test
    public void usgsGeoJsonGivesItsQuakesAndABadAnswerKeepsTheLastOnes() {
        UsgsFeed feed = new UsgsFeed(16);
        // Coordinates are read in longitude, latitude, depth order: in the expected line -33.2 is
        // the latitude, -71.5 the longitude and 35.0 the depth. The feature whose mag is null is
        // left out.
        feed.onResponse(null, response(200, "{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"properties\":{\"mag\":5.2,\"place\":\"10 km SW of Valparaiso, Chile\",\"time\":" + TIME + ","
                + "\"url\":\"https://earthquake.usgs.gov/earthquakes/eventpage/us0001\",\"magType\":\"mww\"},"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[-71.5,-33.2,35.0]},\"id\":\"us0001\"},"
                + "{\"type\":\"Feature\",\"properties\":{\"mag\":null,\"place\":\"Unknown\",\"time\":" + TIME + ",\"url\":\"u\"},"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[1,2,3]},\"id\":\"us0002\"}]}"));
        // The feed's time is already in epoch milliseconds, so it comes through as TIME unchanged.
        String parsed = "[1|10 km SW of Valparaiso, Chile|5.2|35.0|" + TIME + "|-33.2|-71.5|https://earthquake.usgs.gov/earthquakes/eventpage/us0001|USGS]";
        assertEquals(parsed, describe(Services.usgsQuakes));
        assertTrue(Services.usgsLoaded);
        assertFalse(Services.usgsFetching);

        Services.usgsFetching = true;
        // Valid JSON without a features array counts as a bad answer, just as non-JSON does for
        // the seismic feed.
        feed.onResponse(null, response(200, "{\"error\":\"too many requests\"}"));
        assertFalse(Services.usgsLoaded);
        assertFalse(Services.usgsFetching);
        assertEquals(parsed, describe(Services.usgsQuakes));
    }

    @Test
    public void irscXmlGivesItsCompleteEventsAndBadXmlLeavesTheSourceUnloaded() {
        IrscFeed feed = new IrscFeed(15);
        // The XML parser turns &amp; into a plain ampersand. The second event has no magnitude and
        // no url and is not listed.
        feed.onResponse(null, response(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<events>\n"
                + "  <event>\n    <region>Tehran &amp; Karaj</region>\n    <mag>3.1</mag>\n    <depth>8</depth>\n"
                + "    <time>2024-03-20 12:34:56</time>\n    <lat>35.7</lat>\n    <lon>51.4</lon>\n    <url>http://irsc.example/1</url>\n  </event>\n"
                + "  <event>\n    <region>No magnitude</region>\n    <time>2024-03-20 12:00:00</time>\n    <lat>30</lat>\n    <lon>50</lon>\n  </event>\n"
                + "</events>\n"));
        // Depth 8 comes back as 8.0. The plain time string equals TIME, so it is read as UTC.
        assertEquals("[1|Tehran & Karaj|3.1|8.0|" + TIME + "|35.7|51.4|http://irsc.example/1|IRSC]", describe(Services.irscQuakes));
        assertTrue(Services.irscLoaded);
        assertFalse(Services.irscFetching);

        Services.irscFetching = true;
        // The unclosed mag element makes the XML malformed, and the source ends unloaded.
        feed.onResponse(null, response(200, "<events><event><mag>3.1</event></events>"));
        assertFalse(Services.irscLoaded);
        assertFalse(Services.irscFetching);
    }

    @Test
    public void countryLookupNamesTheCountryOfALandPointAndNoneAtSea() {
        // Clearing the static first shows that the constructor loads the boundaries, rather than
        // reusing ones left by another test.
        QuakeUtils.countryBoundaries = null;
        new QuakeFeed(RuntimeEnvironment.getApplication());
        assertNotNull("countries_map.ser did not load", QuakeUtils.countryBoundaries);

        // The result is an array of names: the English name first, then the two- and three-letter
        // codes, with names in other languages at later indexes, such as 6 and 14.
        String[] tehran = QuakeFeed.getCountryNames(35.69, 51.39, false);
        assertArrayEquals(new String[]{"Iran", "IR", "IRN"}, Arrays.copyOf(tehran, 3));
        assertEquals("ایران", tehran[14]);
        String[] tokyo = QuakeFeed.getCountryNames(35.68, 139.69, false);
        assertArrayEquals(new String[]{"Japan", "JP", "JPN"}, Arrays.copyOf(tokyo, 3));
        assertEquals("Japon", tokyo[6]);
        assertEquals("France", QuakeFeed.getCountryNames(48.86, 2.35, false)[0]);
        assertEquals("Chile", QuakeFeed.getCountryNames(-33.45, -70.67, false)[0]);
        // A longitude past 180 wraps around.
        assertEquals("Chile", QuakeFeed.getCountryNames(-33.45, -70.67 + 360, false)[0]);
        // At sea: off the east coast of Honshu and in the middle of the Pacific.
        assertNull(QuakeFeed.getCountryNames(35.0, 141.5, false));
        // A point at sea gives null, not an empty array.
        assertNull(QuakeFeed.getCountryNames(0.0, -140.0, false));
        // Unlike longitude, which wraps, a latitude beyond 90 is rejected with
        // IllegalArgumentException.
        try {
            QuakeFeed.getCountryNames(91.0, 0.0, false);
            fail("latitude out of bounds accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
