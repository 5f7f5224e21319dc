/*
 * Turns the seismic portal's GeoJSON feed into Earthquake objects and keeps the shared loading
 * state in Services up to date, alongside static helpers for index checks, country lookup and HTTP
 * status-line parsing. OkHttp calls onResponse or onFailure when a fetch completes; every exit
 * from either clears the fetching flag, sets the loaded flag and calls Services.scheduleFetch, so
 * the next fetch is always queued. The country lookup reads the boundaries that the Context
 * constructor loads into QuakeUtils, so that constructor must run before getCountryNames is
 * called. The kind field picks the branch taken in findPlatform and shutdownExecutor.
 */
package app.quake;

import android.content.Context;

import de.westnordost.countryboundaries.CountryBoundaries;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ProtocolException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLSocket;

import me.belmenix.earthquaketracker.Services;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.Callback;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.Call;

import reporting.ErrorReporter;

import okhttp3.internal.http.StatusLine;

import okhttp3.internal.platform.Jdk8WithJettyBootPlatform;
import okhttp3.internal.platform.Jdk9Platform;
import okhttp3.internal.platform.Platform;

public final class QuakeFeed implements Callback {
    // Selects which of the shared behaviours this instance provides.
    public int kind;

    /**
     * Defaults to kind 3, which takes the default branch in both findPlatform and
     * shutdownExecutor.
     */
    public QuakeFeed() {
        this(3);
    }

    public QuakeFeed(int kind) {
        this.kind = kind;
    }

    public final boolean isNotCancelled(Object obj) {
        // Answers false for any argument, whatever the kind.
        return false;
    }

    public final Platform findPlatform() {
        // Kind 28 only probes for the JDK 9 platform; every other kind tries the Jetty ALPN boot
        // classes instead.
        int i = this.kind;
        Platform platform = null;
        switch (i) {
            case 28:
                // Gives null when the JDK 9 platform is not available.
                return Jdk9Platform.Companion.isAvailable() ? new Jdk9Platform() : platform;
            default:
                // The "unknown" default fails parseInt, and so does a dotted value like "1.8", so
                // both fall through to the Jetty probe.
                String jvmVersion = System.getProperty("java.specification.version", "unknown");
                try {
                    Intrinsics.checkNotNullExpressionValue(jvmVersion, "jvmVersion");
                    if (Integer.parseInt(jvmVersion) >= 9) {
                        // On Java 9 or newer the Jetty probe is skipped and null is returned.
                        return platform;
                    }
                } catch (NumberFormatException unused) {
                }
                try {
                    // A null class loader looks the classes up in the bootstrap loader, where
                    // Jetty's ALPN classes live when placed on the boot class path.
                    Class<?> alpnClass = Class.forName("org.eclipse.jetty.alpn.ALPN", true, null);
                    Class<?> providerClass = Class.forName("org.eclipse.jetty.alpn.ALPN$Provider", true, null);
                    Class<?> clientProviderClass = Class.forName("org.eclipse.jetty.alpn.ALPN$ClientProvider", true, null);
                    Class<?> serverProviderClass = Class.forName("org.eclipse.jetty.alpn.ALPN$ServerProvider", true, null);
                    Method putMethod = alpnClass.getMethod("put", SSLSocket.class, providerClass);
                    Method getMethod = alpnClass.getMethod("get", SSLSocket.class);
                    Method removeMethod = alpnClass.getMethod("remove", SSLSocket.class);
                    Intrinsics.checkNotNullExpressionValue(putMethod, "putMethod");
                    Intrinsics.checkNotNullExpressionValue(getMethod, "getMethod");
                    Intrinsics.checkNotNullExpressionValue(removeMethod, "removeMethod");
                    Intrinsics.checkNotNullExpressionValue(clientProviderClass, "clientProviderClass");
                    Intrinsics.checkNotNullExpressionValue(serverProviderClass, "serverProviderClass");
                    // Only reached when all four classes and all three methods resolve; any
                    // missing one leaves platform null.
                    platform = new Jdk8WithJettyBootPlatform(putMethod, getMethod, removeMethod, clientProviderClass, serverProviderClass);
                } catch (ClassNotFoundException | NoSuchMethodException unused2) {
                }
                return platform;
        }
    }

    public final Object newMap() {
        // LinkedHashMap keeps entries in insertion order.
        return new LinkedHashMap<>();
    }

    public final void shutdownExecutor(Object obj) {
        switch (this.kind) {
            // Kind 6 expects a ScheduledExecutorService and any other kind an ExecutorService; a
            // wrong type throws ClassCastException. shutdown lets queued tasks finish but accepts
            // no new ones.
            case 6:
                ((ScheduledExecutorService) obj).shutdown();
                return;
            default:
                ((ExecutorService) obj).shutdown();
                return;
        }
    }

    public QuakeFeed(int i, int i2) {
        // Keeps i when it lies in 11 to 14 or 17 to 29 and otherwise uses 10; for example 15 gives
        // kind 10 and 20 gives kind 20.
        this(((i >= 11 && i <= 14) || (i >= 17 && i <= 29)) ? i : 10);
    }

    public QuakeFeed(Context context) {
        this.kind = 16;
        try {
            // The boundaries are loaded into a shared static field only once, so later instances
            // skip the asset read.
            if (QuakeUtils.countryBoundaries == null) {
                QuakeUtils.countryBoundaries = CountryBoundaries.load(context.getAssets().open("countries_map.ser"));
            }
        } catch (Exception e) {
            // A load failure is reported rather than thrown, leaving the boundaries null for later
            // lookups.
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            // The unsuccessful response is closed here because its body is never read.
            response.close();
            Services.seismicPortalLoaded = false;
            Services.seismicPortalFetching = false;
            Services.scheduleFetch();
            return;
        }
        try {
            ResponseBody responseBody = response.body();
            Objects.requireNonNull(responseBody);
            // Parsing the body and the features array happens before the shared list is cleared,
            // so a malformed body leaves the previous quakes in place.
            JSONArray features = new JSONObject(responseBody.string()).getJSONArray("features");
            Services.seismicPortalQuakes.clear();
            for (int i = 0; i < features.length(); i++) {
                try {
                    // A feature that fails to parse is reported and skipped, so the rest of the
                    // feed still loads.
                    Services.seismicPortalQuakes.add(parseFeature(features, i));
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().report(e);
                }
            }
            // Loaded is set true even if some features were skipped or the array was empty.
            Services.seismicPortalLoaded = true;
            Services.seismicPortalFetching = false;
            Services.scheduleFetch();
        } catch (Exception e) {
            Services.seismicPortalLoaded = false;
            Services.seismicPortalFetching = false;
            Services.scheduleFetch();
            ErrorReporter.getInstance().report(e);
        }
    }

    /** The seismic portal's feature at index as a quake, for the service and for Search's SeismicPortalCallback. */
    public static Earthquake parseFeature(JSONArray features, int index) throws JSONException {
        JSONObject properties = features.getJSONObject(index).getJSONObject("properties");
        Earthquake earthquake = new Earthquake();
        // Ids start at 1 and follow the order of the features array, so they are only unique
        // within one fetch.
        earthquake.id = index + 1;
        earthquake.title = properties.getString("flynn_region");
        earthquake.magnitude = properties.getDouble("mag");
        earthquake.magnitudeType = properties.optString("magtype", "");
        earthquake.depth = properties.getDouble("depth");
        // Only the first 19 characters are kept, matching the pattern exactly and dropping any
        // fractional seconds or zone suffix; a shorter string throws
        // StringIndexOutOfBoundsException.
        earthquake.time = QuakeUtils.parseDate(properties.getString("time").substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", false);
        earthquake.latitude = properties.getDouble("lat");
        earthquake.longitude = properties.getDouble("lon");
        earthquake.url = "https://www.seismicportal.eu/eventdetails.html?unid=" + properties.getString("unid");
        earthquake.server = "EUGS";
        return earthquake;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        // Network failures reset the flags the same way as a bad status code and queue the next
        // fetch.
        Services.seismicPortalLoaded = false;
        Services.seismicPortalFetching = false;
        Services.scheduleFetch();
    }

    public static void checkElementIndex(int index, int size) {
        // Valid element indexes run from 0 to size minus 1; with size 3, index 3 throws here.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    public static void checkPositionIndex(int index, int size) {
        // Positions may equal size, so with size 3, index 3 passes here while 4 throws.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    public static void checkPositionIndexes(int fromIndex, int toIndex, int size) {
        // Bounds are checked before order, so fromIndex 5, toIndex 2, size 10 passes this test and
        // then fails with IllegalArgumentException.
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    public static String[] getCountryNames(double latitude, double longitude, boolean localized) {
        CountryBoundaries boundaries = QuakeUtils.countryBoundaries;
        // Throws NullPointerException when the boundaries were never loaded.
        boundaries.getClass();
        if (latitude < -90.0d || latitude > 90.0d) {
            throw new IllegalArgumentException("latitude is out of bounds");
        }
        double wrappedLongitude = longitude;
        // Brings longitude into range by whole turns; 190 becomes -170 and -540 becomes -180,
        // while 540 stops at 180.
        while (wrappedLongitude < -180.0d) {
            wrappedLongitude += 360.0d;
        }
        while (wrappedLongitude > 180.0d) {
            wrappedLongitude -= 360.0d;
        }
        // The ids come sorted by area, smallest first, so a country comes after the areas inside it.
        List<String> ids = boundaries.getIds(wrappedLongitude, latitude);
        if (!ids.isEmpty()) {
            // The last id is the largest area, taken as the country.
            Locale locale = new Locale("", ids.get(ids.size() - 1));
            // Index 0 is the display name, in the default locale when localized is true and in English
            // otherwise. Index 1 is the two-letter code and 2 the three-letter code. Indexes 3 to
            // 22 hold the name in the fixed languages, in the order below. getISO3Country throws
            // MissingResourceException when no three-letter code exists, which ends in the null
            // return below.
            String[] names = new String[23];
            try {
                names[0] = localized ? locale.getDisplayCountry() : locale.getDisplayCountry(Locale.ENGLISH);
                names[1] = locale.getCountry();
                names[2] = locale.getISO3Country();
                names[3] = locale.getDisplayCountry(new Locale("ar"));
                names[4] = locale.getDisplayCountry(new Locale("zh"));
                names[5] = locale.getDisplayCountry(new Locale("fil"));
                names[6] = locale.getDisplayCountry(new Locale("fr"));
                names[7] = locale.getDisplayCountry(new Locale("de"));
                names[8] = locale.getDisplayCountry(new Locale("hi"));
                names[9] = locale.getDisplayCountry(new Locale("in"));
                names[10] = locale.getDisplayCountry(new Locale("ga"));
                names[11] = locale.getDisplayCountry(new Locale("it"));
                names[12] = locale.getDisplayCountry(new Locale("ja"));
                names[13] = locale.getDisplayCountry(new Locale("ko"));
                names[14] = locale.getDisplayCountry(new Locale("fa"));
                names[15] = locale.getDisplayCountry(new Locale("pl"));
                names[16] = locale.getDisplayCountry(new Locale("pt"));
                names[17] = locale.getDisplayCountry(new Locale("ru"));
                names[18] = locale.getDisplayCountry(new Locale("es"));
                names[19] = locale.getDisplayCountry(new Locale("sv"));
                names[20] = locale.getDisplayCountry(new Locale("th"));
                names[21] = locale.getDisplayCountry(new Locale("tr"));
                names[22] = locale.getDisplayCountry(new Locale("uk"));
                return names;
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
                return null;
            }
        }
        // No ids means the point lies in no known country, such as open sea.
        return null;
    }

    public static StatusLine parseStatusLine(String statusLine) throws ProtocolException {
        String message;
        Intrinsics.checkNotNullParameter(statusLine, "statusLine");
        // Stays HTTP/1.0 for ICY lines, which carry no version.
        Protocol protocol = Protocol.HTTP_1_0;
        int codeStart = 9;
        if (StringsKt.startsWith(statusLine, "HTTP/1.", false)) {
            // For "HTTP/1.1 200 OK", index 7 holds the minor version and index 8 must be the space
            // before the code.
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            // Only minor versions 0 and 1 are accepted; "HTTP/1.2" throws.
            int minorVersion = statusLine.charAt(7) - '0';
            if (minorVersion == 0) {
                protocol = Protocol.HTTP_1_0;
            } else if (minorVersion != 1) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            } else {
                protocol = Protocol.HTTP_1_1;
            }
        } else if (StringsKt.startsWith(statusLine, "ICY ", false)) {
            // For "ICY 200 OK" the code starts right after the four-character prefix.
            codeStart = 4;
        } else {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        // At least three characters must follow codeStart to hold the code.
        if (statusLine.length() < codeStart + 3) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        try {
            String codeText = statusLine.substring(codeStart, codeStart + 3);
            Intrinsics.checkNotNullExpressionValue(codeText, "this as java.lang.String…ing(startIndex, endIndex)");
            int code = Integer.parseInt(codeText);
            // Text after the code must begin with a space; "HTTP/1.1 200 OK" yields message "OK",
            // "HTTP/1.1 200" yields an empty message and "HTTP/1.1 200X" throws.
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) == ' ') {
                    String messageText = statusLine.substring(codeStart + 4);
                    Intrinsics.checkNotNullExpressionValue(messageText, "this as java.lang.String).substring(startIndex)");
                    message = messageText;
                } else {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
            } else {
                message = "";
            }
            return new StatusLine(protocol, code, message);
        } catch (NumberFormatException unused) {
            // A non-numeric code such as "HTTP/1.1 abc" turns into the same ProtocolException as
            // other malformed lines.
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
    }
}
