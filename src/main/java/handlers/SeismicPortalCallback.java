package handlers;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.quake2.Earthquake;
import app.quake2.QuakeUtils;
import me.belmenix.earthquaketracker.Search;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import reporting.ErrorReporter;

/**
 * Reads the seismic portal's answer for the search range into Search.primaryQuakes, marks the
 * source done or not and hands over to Search.retryFetch.
 */
public final class SeismicPortalCallback implements Callback {
    public final Search search;

    public SeismicPortalCallback(Search search) {
        this.search = search;
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        synchronized (search) {
            // The list only ever holds this search's answer
            search.primaryQuakes.clear();
            search.seismicUnavailable = !response.isSuccessful();
            search.seismicPortalDone = false;
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    Objects.requireNonNull(body);
                    JSONArray features = new JSONObject(body.string()).getJSONArray("features");
                    for (int i = 0; i < features.length(); i++) {
                        // A feature that fails to parse is reported and skipped
                        try {
                            JSONObject properties = features.getJSONObject(i).getJSONObject("properties");
                            Earthquake earthquake = new Earthquake();
                            earthquake.id = i + 1;
                            earthquake.title = properties.getString("flynn_region");
                            earthquake.magnitude = properties.getDouble("mag");
                            earthquake.magnitudeType = properties.optString("magtype", "");
                            earthquake.depth = properties.getDouble("depth");
                            earthquake.time = QuakeUtils.parseDate(properties.getString("time").substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", false);
                            earthquake.latitude = properties.getDouble("lat");
                            earthquake.longitude = properties.getDouble("lon");
                            earthquake.url = "https://www.seismicportal.eu/eventdetails.html?unid=" + properties.getString("unid");
                            earthquake.server = "EUGS";
                            search.primaryQuakes.add(earthquake);
                        } catch (Exception e) {
                            ErrorReporter.getInstance().report(e);
                        }
                    }
                    search.seismicPortalDone = true;
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            } finally {
                response.close();
            }
            search.seismicInFlight = false;
            search.retryFetch();
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        synchronized (search) {
            search.primaryQuakes.clear();
            search.seismicUnavailable = true;
            search.seismicPortalDone = false;
            search.seismicInFlight = false;
            search.retryFetch();
        }
    }
}
