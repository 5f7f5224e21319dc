package earthquake.ui;

import java.util.ArrayList;
import java.util.TimerTask;

import me.belmenix.earthquaketracker.Search;

/**
 * Timer Task for UI (Search)
 */
public final class SearchUpdateTask extends TimerTask {
    public final Search search;

    public SearchUpdateTask(Search host) {
        this.search = host; // Save reference to host Activity
    }

    /**
     * Does nothing until the load is flagged as fully or partly done, so the timer keeps ticking
     * until then.
     */
    public final void run() {
        // Main task
        if (!search.fullyLoaded && !search.partiallyLoaded) {
            return;
        }

        // Action 0 always runs first. The searchRunning flag is cleared on the timer thread, not on
        // the UI thread.
        search.runOnUiThread(new SearchActionRunnable(this, 0));
        this.search.searchRunning = false;
        if (this.search.fullyLoaded) {
            this.search.runOnUiThread(new SearchActionRunnable(this, 1));
        } else if (this.search.partiallyLoaded) {
            // When a source is marked unavailable, action 2 runs instead of action 3, even if
            // results exist.
            if (this.search.usgsUnavailable || this.search.seismicUnavailable) {
                this.search.runOnUiThread(new SearchActionRunnable(this, 2));
            } else {
                ArrayList results = this.search.earthquakes;
                if (results != null && results.size() > 0) {
                    this.search.runOnUiThread(new SearchActionRunnable(this, 3));
                }
            }
        }

        ArrayList results = this.search.earthquakes;
        // Action 4 runs for null or empty results, also after an error.
        if (results == null || results.size() <= 0) {
            this.search.runOnUiThread(new SearchActionRunnable(this, 4));
        }

        this.search.runOnUiThread(new SearchActionRunnable(this, 5));
        // The timer is cancelled and purged, so this task finishes at most once per timer.
        this.search.loadingTimer.cancel();
        this.search.loadingTimer.purge();
    }
}
