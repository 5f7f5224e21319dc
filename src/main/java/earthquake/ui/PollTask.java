package earthquake.ui;

import android.app.Activity;
import android.view.View;

import java.util.Objects;
import java.util.TimerTask;

import quake.data.EarthquakeUpdateTask;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Services;
import reporting.ErrorReporter;

/**
 * Timer task whose work depends on kind: 0 drives the list refresh, 1 follows the search text, 2
 * watches the filtered count, and any other value waits for the first fetch to finish. Anything
 * touching views is posted to the activity's UI thread, because TimerTask runs on the timer's own
 * thread.
 */
public final class PollTask extends TimerTask {

    public final EarthquakeListFragment fragment;
    public final int kind;
    public static final int KIND_DEFAULT = 0;

    public PollTask(EarthquakeListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Touches views, so it must run on the UI thread; PollAction and PollResultRunnable post it
     * there.
     */
    public void resetViews() {
        switch (kind) {
            case KIND_DEFAULT:
                fragment.refreshList(false, false);
                break;
            case 1:
                fragment.newQuakesButton.setVisibility(View.GONE);
                break;
            default:
                fragment.refreshLayout.setRefreshing(false);
                break;
        }
    }
    @Override
    public void run() {
        switch (kind) {
            case KIND_DEFAULT:
                // The refreshPosted flag lets only one refresh be posted while a refresh is pending. It
                // is cleared once listRefreshPending goes false, so the next pending round can post
                // again.
                if (!fragment.refreshPosted && Services.listRefreshPending &&
                        Services.fetchSucceeded && fragment.getActivity() != null) {
                    fragment.refreshPosted = true;
                    Services.markListRefreshed("dangerous");
                    Activity activity = fragment.getActivity();
                    Objects.requireNonNull(activity);
                    activity.runOnUiThread(
                            this::resetViews);
                } else if (fragment.refreshPosted && !Services.listRefreshPending) {
                    fragment.refreshPosted = false;
                }
                break;
            case 1:
                if (fragment.getActivity() != null && Main.searchText != null) {
                    // In search mode a visible "new quakes" button is hidden before the list is
                    // refreshed.
                    if (Main.searchMode && fragment.newQuakesButton.getVisibility() == View.VISIBLE) {
                        Objects.requireNonNull(fragment.getActivity()).runOnUiThread(
                                new PollAction(this, 0));
                    }
                    // lastQuery holds the text already handled, so one change posts one refresh.
                    // Outside search mode lastQuery is reset to "" and a refresh is posted
                    // whenever the text differs from it.
                    if (Main.searchMode && !Main.searchText.equals(fragment.lastQuery)) {
                        fragment.lastQuery = Main.searchText;
                        Objects.requireNonNull(fragment.getActivity()).runOnUiThread(
                                new PollAction(this, 1));
                    } else if (!Main.searchText.equals(fragment.lastQuery)) {
                        fragment.lastQuery = "";
                        Objects.requireNonNull(fragment.getActivity()).runOnUiThread(
                                new PollAction(this, 2));
                    }
                }
                break;
            case 2:
                // lastResultCount only follows non-zero sizes, so an empty list keeps the old count.
                // An update is posted only for a non-empty list while selectedTab is not 1.
                if (fragment.filteredQuakes != null && fragment.lastResultCount != fragment.filteredQuakes.size()) {
                    if (fragment.filteredQuakes.size() > 0 && Main.selectedTab != 1 && fragment.getActivity() != null) {
                        Objects.requireNonNull(fragment.getActivity()).runOnUiThread(
                                new EarthquakeUpdateTask(1));
                    }
                    if (fragment.filteredQuakes.size() != 0) {
                        fragment.lastResultCount = fragment.filteredQuakes.size();
                    }
                }
                break;
            default:
                try {
                    // Runs once the fetch has ended either way. It resets the views and clears
                    // loading, then picks the outcome: a success refreshes the list; a failure
                    // with any source loaded shows the fetch-error snackbar; a failure with quakes
                    // in hand shows the no-internet snackbar; otherwise the error layout is shown.
                    if ((Services.fetchSucceeded || Services.fetchFailed) && fragment.getActivity() != null) {
                        Objects.requireNonNull(fragment.getActivity()).runOnUiThread(
                                new PollResultRunnable(this, 0));
                        fragment.loading = false;
                        if (Services.fetchSucceeded) {
                            Objects.requireNonNull(fragment.getActivity()).runOnUiThread(
                                    new PollResultRunnable(this, 1));
                        } else if (Services.fetchFailed) {
                            if (Services.seismicPortalLoaded ||
                                    Services.irscLoaded ||
                                    Services.usgsLoaded) {
                                Objects.requireNonNull(fragment.getActivity()).runOnUiThread(
                                        new PollResultRunnable(this, 2));
                            } else if (Services.quakes != null && Services.quakes.size() > 0) {
                                Objects.requireNonNull(fragment.getActivity()).runOnUiThread(
                                        new PollResultRunnable(this, 3));
                            } else {
                                Objects.requireNonNull(fragment.getActivity()).runOnUiThread(
                                        new PollResultRunnable(this, 4));
                            }
                        }
                        // Cancelling stops further ticks so this branch fires only once, and purge
                        // drops the cancelled tasks from the timer queue.
                        fragment.loadingTimer.cancel();
                        fragment.loadingTimer.purge();
                    }
                } catch (Exception e) {
                    // An uncaught exception in a TimerTask kills the Timer's thread, so any
                    // failure is reported instead.
                    ErrorReporter.getInstance().report(e);
                }
                break;
        }

    }
}
