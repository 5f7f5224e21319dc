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
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLSocket;

import me.belmenix.earthquaketracker.Services;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.quake2.Earthquake;
import app.quake2.QuakeUtils;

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

    public QuakeFeed() {
        this(3);
    }

    public QuakeFeed(int i) {
        this.kind = i;
    }

    public final boolean isNotCancelled(Object obj) {
        return false;
    }

    public final Platform findPlatform() {
        int i = this.kind;
        Platform platform = null;
        switch (i) {
            case 28:
                // This returns null when Jdk9Platform is not available.
                return Jdk9Platform.Companion.isAvailable() ? new Jdk9Platform() : platform;
            default:
                String property = System.getProperty("java.specification.version", "unknown");
                try {
                    Intrinsics.checkNotNullExpressionValue(property, "jvmVersion");
                    // Java 9 or later returns null here. A version such as "1.8" fails parseInt
                    // and falls through to the probe below.
                    if (Integer.parseInt(property) >= 9) {
                        return platform;
                    }
                } catch (NumberFormatException unused) {
                }
                try {
                    // A null loader means the bootstrap class loader, so these classes are found
                    // only there. Any missing class or method leaves platform null.
                    Class<?> cls2 = Class.forName("org.eclipse.jetty.alpn.ALPN", true, null);
                    Class<?> cls3 = Class.forName("org.eclipse.jetty.alpn.ALPN$Provider", true, null);
                    Class<?> cls4 = Class.forName("org.eclipse.jetty.alpn.ALPN$ClientProvider", true, null);
                    Class<?> cls5 = Class.forName("org.eclipse.jetty.alpn.ALPN$ServerProvider", true, null);
                    Method method = cls2.getMethod("put", SSLSocket.class, cls3);
                    Method method2 = cls2.getMethod("get", SSLSocket.class);
                    Method method3 = cls2.getMethod("remove", SSLSocket.class);
                    Object companion = Jdk8WithJettyBootPlatform.Companion;
                    Intrinsics.checkNotNullExpressionValue(method, "putMethod");
                    Intrinsics.checkNotNullExpressionValue(method2, "getMethod");
                    Intrinsics.checkNotNullExpressionValue(method3, "removeMethod");
                    Intrinsics.checkNotNullExpressionValue(cls4, "clientProviderClass");
                    Intrinsics.checkNotNullExpressionValue(cls5, "serverProviderClass");
                    platform = new Jdk8WithJettyBootPlatform(method, method2, method3, cls4, cls5);
                } catch (ClassNotFoundException | NoSuchMethodException unused2) {
                }
                return platform;
        }
    }

    public final Object newMap() {
        return new LinkedHashMap<>();
    }

    public final void shutdownExecutor(Object obj) {
        switch (this.kind) {
            // This expects the scheduled executor made by the same kind in createExecutor.
            case 6:
                ((ScheduledExecutorService) obj).shutdown();
                return;
            default:
                ((ExecutorService) ((Executor) obj)).shutdown();
                return;
        }
    }

    public QuakeFeed(int i, int i2) {
        this(((i >= 11 && i <= 14) || (i >= 17 && i <= 29)) ? i : 10);
    }

    public QuakeFeed(Context context) {
        this.kind = 16;
        try {
            // The map is shared and static, so it is loaded at most once across instances.
            if (QuakeUtils.adLoader == null) {
                QuakeUtils.adLoader = CountryBoundaries.load(context.getAssets().open("countries_map.ser"));
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            response.close();
            Services.seismicPortalLoaded = false;
            Services.seismicPortalFetching = false;
            Services.scheduleFetch();
            return;
        }
        try {
            ResponseBody responseBody = response.body();
            Objects.requireNonNull(responseBody);
            JSONArray jSONArray = new JSONObject(responseBody.string()).getJSONArray("features");
            // The queue is cleared only after the features array has parsed. A body that fails
            // earlier keeps the previous results.
            Services.quakesDangerousData.clear();
            for (int i = 0; i < jSONArray.length(); i++) {
                // A feature that fails to parse is reported and skipped. Index stays i + 1, so the
                // indexes can have gaps.
                try {
                    Services.quakesDangerousData.add(parseFeature(jSONArray, i));
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().report(e);
                }
            }
            // Every exit path clears the fetching flag and calls scheduleFetch, so the next fetch
            // is always scheduled. The loaded flag is set only on this path.
            Services.seismicPortalLoaded = true;
            Services.seismicPortalFetching = false;
            Services.scheduleFetch();
        } catch (Exception e2) {
            Services.seismicPortalLoaded = false;
            Services.seismicPortalFetching = false;
            Services.scheduleFetch();
            ErrorReporter.getInstance().report(e2);
        }
    }

    /** The seismic portal's feature i as a quake, for the service and for Search's SeismicPortalCallback. */
    public static Earthquake parseFeature(JSONArray jSONArray, int i) throws JSONException {
        JSONObject jSONObject3 = jSONArray.getJSONObject(i).getJSONObject("properties");
        Earthquake earthquake = new Earthquake();
        earthquake.id = i + 1;
        earthquake.title = jSONObject3.getString("flynn_region");
        earthquake.magnitude = jSONObject3.getDouble("mag");
        earthquake.magnitudeType = jSONObject3.optString("magtype", "");
        earthquake.depth = jSONObject3.getDouble("depth");
        // Only the first 19 characters, yyyy-MM-ddTHH:mm:ss, are parsed, so anything
        // after the seconds is ignored. A shorter time string throws here and the
        // feature is skipped.
        earthquake.time = QuakeUtils.parseDate(jSONObject3.getString("time").substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", false);
        earthquake.latitude = jSONObject3.getDouble("lat");
        earthquake.longitude = jSONObject3.getDouble("lon");
        earthquake.url = "https://www.seismicportal.eu/eventdetails.html?unid=" + jSONObject3.getString("unid");
        earthquake.server = "EUGS";
        return earthquake;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        Services.seismicPortalLoaded = false;
        Services.seismicPortalFetching = false;
        Services.scheduleFetch();
    }

    /**
     * The valid range is 0 to size - 1.
     */
    public static void checkElementIndex(int i, int i2) {
        if (i < 0 || i >= i2) {
            throw new IndexOutOfBoundsException("index: " + i + ", size: " + i2);
        }
    }

    /**
     * The valid range is 0 to size inclusive, so an index equal to size is allowed.
     */
    public static void checkPositionIndex(int i, int i2) {
        if (i < 0 || i > i2) {
            throw new IndexOutOfBoundsException("index: " + i + ", size: " + i2);
        }
    }

    /**
     * The range check comes before the order check. (0, 6, 5) throws IndexOutOfBoundsException and
     * (2, 1, 5) throws IllegalArgumentException.
     */
    public static void checkPositionIndexes(int i, int i2, int i3) {
        if (i < 0 || i2 > i3) {
            throw new IndexOutOfBoundsException("fromIndex: " + i + ", toIndex: " + i2 + ", size: " + i3);
        }
        if (i > i2) {
            throw new IllegalArgumentException("fromIndex: " + i + " > toIndex: " + i2);
        }
    }

    public static String[] getCountryNames(double d, double d2, boolean z) {
        CountryBoundaries adLoader = QuakeUtils.adLoader;
        // This throws NullPointerException if the map was never loaded, for example after the
        // asset failed to open in the Context constructor.
        adLoader.getClass();
        if (d < -90.0d || d > 90.0d) {
            throw new IllegalArgumentException("latitude is out of bounds");
        }
        double longitude = d2;
        // Longitude is wrapped into [-180, 180] rather than rejected, so 190 becomes -170.
        // Latitude is checked against the same kind of bounds below and throws instead.
        while (longitude < -180.0d) {
            longitude += 360.0d;
        }
        while (longitude > 180.0d) {
            longitude -= 360.0d;
        }
        // The ids come sorted by area, smallest first, so a country comes after the areas inside it.
        List<String> arrayList = adLoader.getIds(longitude, d);
        if (!arrayList.isEmpty()) {
            // Only the last name after sorting is used as the region code for the returned names.
            Locale locale = new Locale("", (String) arrayList.get(arrayList.size() - 1));
            // Index 0 is the display name, in the default locale when z is true and in English
            // otherwise. Index 1 is the two-letter code and 2 the three-letter code. Indexes 3 to
            // 22 hold the name in the fixed languages, in the order below. getISO3Country throws
            // MissingResourceException when no three-letter code exists, which ends in the null
            // return below.
            String[] strArr = new String[23];
            try {
                strArr[0] = z ? locale.getDisplayCountry() : locale.getDisplayCountry(Locale.ENGLISH);
                strArr[1] = locale.getCountry();
                strArr[2] = locale.getISO3Country();
                Locale locale2 = new Locale("ar");
                strArr[3] = locale.getDisplayCountry(locale2);
                Locale locale3 = new Locale("zh");
                strArr[4] = locale.getDisplayCountry(locale3);
                Locale locale4 = new Locale("fil");
                strArr[5] = locale.getDisplayCountry(locale4);
                Locale locale5 = new Locale("fr");
                strArr[6] = locale.getDisplayCountry(locale5);
                Locale locale6 = new Locale("de");
                strArr[7] = locale.getDisplayCountry(locale6);
                Locale locale7 = new Locale("hi");
                strArr[8] = locale.getDisplayCountry(locale7);
                Locale locale8 = new Locale("in");
                strArr[9] = locale.getDisplayCountry(locale8);
                Locale locale9 = new Locale("ga");
                strArr[10] = locale.getDisplayCountry(locale9);
                Locale locale10 = new Locale("it");
                strArr[11] = locale.getDisplayCountry(locale10);
                Locale locale11 = new Locale("ja");
                strArr[12] = locale.getDisplayCountry(locale11);
                Locale locale12 = new Locale("ko");
                strArr[13] = locale.getDisplayCountry(locale12);
                Locale locale13 = new Locale("fa");
                strArr[14] = locale.getDisplayCountry(locale13);
                Locale locale14 = new Locale("pl");
                strArr[15] = locale.getDisplayCountry(locale14);
                Locale locale15 = new Locale("pt");
                strArr[16] = locale.getDisplayCountry(locale15);
                Locale locale16 = new Locale("ru");
                strArr[17] = locale.getDisplayCountry(locale16);
                Locale locale17 = new Locale("es");
                strArr[18] = locale.getDisplayCountry(locale17);
                Locale locale18 = new Locale("sv");
                strArr[19] = locale.getDisplayCountry(locale18);
                Locale locale19 = new Locale("th");
                strArr[20] = locale.getDisplayCountry(locale19);
                Locale locale20 = new Locale("tr");
                strArr[21] = locale.getDisplayCountry(locale20);
                Locale locale21 = new Locale("uk");
                strArr[22] = locale.getDisplayCountry(locale21);
                return strArr;
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
                return null;
            }
        }
        return null;
    }

    public static StatusLine parseStatusLine(String str) throws ProtocolException {
        String str2;
        Intrinsics.checkNotNullParameter(str, "statusLine");
        Protocol tlsVersion = Protocol.HTTP_1_0;
        int i = 9;
        // "HTTP/1.x " needs at least 9 characters, a space at index 8, and x equal to 0 or 1. The
        // code then starts at index 9; for "ICY " it starts at index 4.
        if (StringsKt.startsWith(str, "HTTP/1.", false)) {
            if (str.length() < 9 || str.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(str));
            }
            int charAt = str.charAt(7) - '0';
            if (charAt == 0) {
                tlsVersion = Protocol.HTTP_1_0;
            } else if (charAt != 1) {
                throw new ProtocolException("Unexpected status line: ".concat(str));
            } else {
                tlsVersion = Protocol.HTTP_1_1;
            }
        } else if (StringsKt.startsWith(str, "ICY ", false)) {
            i = 4;
        } else {
            throw new ProtocolException("Unexpected status line: ".concat(str));
        }
        if (str.length() < i + 3) {
            throw new ProtocolException("Unexpected status line: ".concat(str));
        }
        try {
            String substring = str.substring(i, i + 3);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
            int parseInt = Integer.parseInt(substring);
            // The three-digit code must either end the line or be followed by a space and the
            // message. "HTTP/1.1 200 OK" gives 200 and "OK", and "ICY 200" gives 200 and an empty
            // message.
            if (str.length() > i + 3) {
                if (str.charAt(i + 3) == ' ') {
                    String substring2 = str.substring(i + 4);
                    Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String).substring(startIndex)");
                    str2 = substring2;
                } else {
                    throw new ProtocolException("Unexpected status line: ".concat(str));
                }
            } else {
                str2 = "";
            }
            return new StatusLine(tlsVersion, parseInt, str2);
        } catch (NumberFormatException unused) {
            throw new ProtocolException("Unexpected status line: ".concat(str));
        }
    }
}
