/*
 * Turns one HTTP answer of the IRSC feed into Earthquake objects with an XML pull parser. Every
 * outcome (bad status, parsed body, exception or transport failure) clears irscFetching, sets
 * irscLoaded to whether the body was read through, and calls Services.scheduleFetch. A quake is
 * kept only when its closing event tag arrives with time, magnitude, latitude and longitude all
 * set. The kind field is stored but never read here.
 */
package app.quake;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

import me.belmenix.earthquaketracker.Services;

import org.xmlpull.v1.XmlPullParser;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import reporting.ErrorReporter;

/**
 * Callback of the IRSC feed. The feed's element names are not known here, so it reads the
 * plainest event list that carries the model's fields:
 * <pre>
 * &lt;events&gt;
 *   &lt;event&gt;
 *     &lt;region&gt;Place text&lt;/region&gt;
 *     &lt;mag&gt;4.6&lt;/mag&gt;
 *     &lt;depth&gt;10&lt;/depth&gt;                     (km)
 *     &lt;time&gt;2024-03-20 12:34:56&lt;/time&gt;     (UTC)
 *     &lt;lat&gt;35.7&lt;/lat&gt;
 *     &lt;lon&gt;51.4&lt;/lon&gt;
 *     &lt;url&gt;http://...&lt;/url&gt;                (optional)
 *   &lt;/event&gt;
 * &lt;/events&gt;
 * </pre>
 * The quakes go to Services.irscQuakes.
 */
public final class IrscFeed implements Callback {
    public int kind;

    public IrscFeed(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // A non-success status leaves irscQuakes untouched, and the response is closed because its
        // body is never read.
        if (!response.isSuccessful()) {
            response.close();
            Services.irscLoaded = false;
            Services.irscFetching = false;
            Services.scheduleFetch();
            return;
        }
        try {
            ResponseBody responseBody = response.body();
            Objects.requireNonNull(responseBody);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(responseBody.string()));
            // As in QuakeFeed, the list is cleared once the body is in hand and refilled as the
            // events are read; an event that fails to parse is reported and skipped.
            Services.irscQuakes.clear();
            Earthquake earthquake = null;
            String tag = null;
            int count = 0;
            // tag holds the name of the element opened last and is cleared at each end tag, so
            // whitespace text between a closing tag and the next opening tag is never assigned to
            // a field.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("event")) {
                        earthquake = new Earthquake();
                        // Ids count up from 1 in document order and include incomplete events, so
                        // kept ids can have gaps: if the second of three events lacks lat, the
                        // list holds ids 1 and 3.
                        earthquake.id = ++count;
                        earthquake.server = "IRSC";
                    }
                } else if (event == XmlPullParser.TEXT && earthquake != null && tag != null) {
                    String text = parser.getText().trim();
                    // A value that fails to parse is reported and leaves its field null, so the
                    // completeness check at the event's end drops that event.
                    try {
                        switch (tag) {
                            case "region": earthquake.title = text; break;
                            case "mag": earthquake.magnitude = Double.valueOf(text); break;
                            case "depth": earthquake.depth = Double.valueOf(text); break;
                            case "time": earthquake.time = QuakeUtils.parseDate(text, "yyyy-MM-dd HH:mm:ss", false); break;
                            case "lat": earthquake.latitude = Double.valueOf(text); break;
                            case "lon": earthquake.longitude = Double.valueOf(text); break;
                            case "url": earthquake.url = text; break;
                        }
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if (parser.getName().equals("event") && earthquake != null) {
                        // Time must be set because compareTo reads it; title, depth and url may
                        // stay null.
                        if (earthquake.time != null && earthquake.magnitude != null && earthquake.latitude != null && earthquake.longitude != null) {
                            Services.irscQuakes.add(earthquake);
                        } else {
                            ErrorReporter.getInstance().report(new IllegalArgumentException("IRSC event " + count + " is incomplete"));
                        }
                        earthquake = null;
                    }
                }
            }
            // Reached only when the whole document was read. A parser exception jumps to the
            // catch, leaving irscQuakes with the events kept so far but irscLoaded false.
            Services.irscLoaded = true;
            Services.irscFetching = false;
            Services.scheduleFetch();
        } catch (Exception e) {
            Services.irscLoaded = false;
            Services.irscFetching = false;
            Services.scheduleFetch();
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        // There is no response to close here; the flags are reset as for a bad status.
        Services.irscLoaded = false;
        Services.irscFetching = false;
        Services.scheduleFetch();
    }
}
