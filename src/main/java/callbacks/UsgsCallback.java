/*
 * Each outcome of the USGS call, an answer or a transport failure, runs under the Search object's
 * lock. Other code that locks on the same Search therefore sees the flags and secondaryQuakes
 * change together with the retryFetch call. usgsUnavailable marks a failed request, usgsDone a
 * body read through, and usgsInFlight is cleared before retryFetch runs.
 */
package callbacks;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.quake.UsgsFeed;
import me.belmenix.earthquaketracker.Search;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import reporting.ErrorReporter;

/**
 * Reads USGS's GeoJSON answer for the search range into Search.secondaryQuakes, marks the source
 * done or not and hands over to Search.retryFetch.
 */
public final class UsgsCallback implements Callback {
    public final Search search;

    public UsgsCallback(Search search) {
        this.search = search;
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        synchronized (search) {
            // The list only ever holds this search's answer
            search.secondaryQuakes.clear();
            // An unsuccessful status counts as unavailable. A successful one whose body fails to
            // parse leaves both flags false.
            search.usgsUnavailable = !response.isSuccessful();
            search.usgsDone = false;
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    Objects.requireNonNull(body);
                    JSONArray features = new JSONObject(body.string()).getJSONArray("features");
                    for (int i = 0; i < features.length(); i++) {
                        // A feature that fails to parse is reported and skipped
                        try {
                            search.secondaryQuakes.add(UsgsFeed.parseFeature(features.getJSONObject(i), i + 1));
                        } catch (Exception e) {
                            ErrorReporter.getInstance().report(e);
                        }
                    }
                    // Set only after the loop, so a body that is not JSON or has no features array
                    // leaves it false.
                    search.usgsDone = true;
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            } finally {
                // Closes the response on every path, including the unsuccessful one whose body is
                // never read.
                response.close();
            }
            search.usgsInFlight = false;
            search.retryFetch();
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        synchronized (search) {
            search.secondaryQuakes.clear();
            search.usgsUnavailable = true;
            search.usgsDone = false;
            search.usgsInFlight = false;
            search.retryFetch();
        }
    }
}
