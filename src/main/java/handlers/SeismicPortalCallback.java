/*
 * Handles the seismic portal's HTTP answer for a Search screen on OkHttp's callback thread. While
 * holding the Search's lock it refills primaryQuakes, sets seismicUnavailable and
 * seismicPortalDone from the outcome, clears seismicInFlight and then calls retryFetch. A response
 * and a failure both end with those last two steps, and OkHttp calls only one of the two methods
 * per call.
 */
package handlers;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.quake.QuakeFeed;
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
        // Holding the Search's monitor through the whole update, retryFetch included, means no
        // other synchronized code sees a cleared list next to stale flags.
        synchronized (search) {
            // The list only ever holds this search's answer
            search.primaryQuakes.clear();
            search.seismicUnavailable = !response.isSuccessful();
            // Done starts false and is set only after the whole features array is read, so a 200
            // body that is not JSON or has no "features" leaves the source not done while
            // seismicUnavailable stays false.
            search.seismicPortalDone = false;
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    Objects.requireNonNull(body);
                    JSONArray features = new JSONObject(body.string()).getJSONArray("features");
                    for (int i = 0; i < features.length(); i++) {
                        // A feature that fails to parse is reported and skipped
                        try {
                            search.primaryQuakes.add(QuakeFeed.parseFeature(features, i));
                        } catch (Exception e) {
                            ErrorReporter.getInstance().report(e);
                        }
                    }
                    search.seismicPortalDone = true;
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            } finally {
                // Closing in finally releases the response after success, a non-success status and
                // a parse failure alike.
                response.close();
            }
            // Cleared before retryFetch, so that call runs with this source no longer marked in
            // flight.
            search.seismicInFlight = false;
            search.retryFetch();
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        synchronized (search) {
            search.primaryQuakes.clear();
            // A network failure empties the list and marks the source unavailable, the same result
            // as a non-success status.
            search.seismicUnavailable = true;
            search.seismicPortalDone = false;
            search.seismicInFlight = false;
            search.retryFetch();
        }
    }
}
