package app.quake;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import me.belmenix.earthquaketracker.Services;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import reporting.ErrorReporter;

/**
 * Callback of the USGS feed (GeoJSON FeatureCollection, format=geojson): each feature's
 * properties give place, mag, time (epoch ms) and url, its geometry the coordinates
 * [lon, lat, depth]. The quakes go to Services.usgsQuakes.
 */
public final class UsgsFeed implements Callback {
    public int kind;

    public UsgsFeed(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            response.close();
            Services.usgsLoaded = false;
            Services.usgsFetching = false;
            Services.scheduleFetch();
            return;
        }
        try {
            ResponseBody responseBody = response.body();
            Objects.requireNonNull(responseBody);
            JSONArray features = new JSONObject(responseBody.string()).getJSONArray("features");
            // As in QuakeFeed, the list is cleared only once the features array has parsed.
            Services.usgsQuakes.clear();
            for (int i = 0; i < features.length(); i++) {
                // A feature that fails to parse (a null magnitude, for one) is reported and skipped.
                try {
                    Services.usgsQuakes.add(parseFeature(features.getJSONObject(i), i + 1));
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
            Services.usgsLoaded = true;
            Services.usgsFetching = false;
            Services.scheduleFetch();
        } catch (Exception e) {
            Services.usgsLoaded = false;
            Services.usgsFetching = false;
            Services.scheduleFetch();
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        Services.usgsLoaded = false;
        Services.usgsFetching = false;
        Services.scheduleFetch();
    }

    /** One GeoJSON feature as a quake: its coordinates are longitude, latitude and depth. */
    public static Earthquake parseFeature(JSONObject feature, int id) throws JSONException {
        JSONObject properties = feature.getJSONObject("properties");
        JSONArray coordinates = feature.getJSONObject("geometry").getJSONArray("coordinates");
        Earthquake earthquake = new Earthquake();
        earthquake.id = id;
        earthquake.title = properties.getString("place");
        earthquake.magnitude = properties.getDouble("mag");
        earthquake.magnitudeType = properties.optString("magType", "");
        earthquake.depth = coordinates.getDouble(2);
        earthquake.time = new Date(properties.getLong("time"));
        earthquake.latitude = coordinates.getDouble(1);
        earthquake.longitude = coordinates.getDouble(0);
        earthquake.url = properties.getString("url");
        earthquake.server = "USGS";
        return earthquake;
    }
}
