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

    public final EarthquakeListFragment target;
    public final int kind;
    public static final int KIND_DEFAULT = 0;

    public PollTask(EarthquakeListFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Touches views, so it must run on the UI thread; PollAction and PollDialogRunner post it
     * there.
     */
    public void resetViews() {
        switch (kind) {
            case KIND_DEFAULT:
                target.refreshList(false, false);
                break;
            case 1:
                target.newQuakesButton.setVisibility(View.GONE);
                break;
            default:
                target.refreshLayout.setRefreshing(false);
                break;
        }
    }
    @Override
    public void run() {
        switch (kind) {
            case KIND_DEFAULT:
                // The refreshing flag lets only one refresh be posted while alerts are pending. It
                // is cleared once allAlertsPending goes false, so the next pending round can post
                // again.
                if (!target.refreshing && Services.allAlertsPending &&
                        Services.fetchSucceeded && target.getActivity() != null) {
                    target.refreshing = true;
                    Services.setAlertFlag("dangerous");
                    Activity activity = target.getActivity();
                    Objects.requireNonNull(activity);
                    activity.runOnUiThread(
                            this::resetViews);
                } else if (target.refreshing && !Services.allAlertsPending) {
                    target.refreshing = false;
                }
                break;
            case 1:
                if (target.getActivity() != null && Main.searchText != null) {
                    // In search mode a visible "new quakes" button is hidden before the list is
                    // refreshed.
                    if (Main.searchMode && target.newQuakesButton.getVisibility() == View.VISIBLE) {
                        Objects.requireNonNull(target.getActivity()).runOnUiThread(
                                new PollAction(this, 0));
                    }
                    // lastQuery holds the text already handled, so one change posts one refresh.
                    // Outside search mode lastQuery is reset to "" and a refresh is posted
                    // whenever the text differs from it.
                    if (Main.searchMode && !Main.searchText.equals(target.lastQuery)) {
                        target.lastQuery = Main.searchText;
                        Objects.requireNonNull(target.getActivity()).runOnUiThread(
                                new PollAction(this, 1));
                    } else if (!Main.searchText.equals(target.lastQuery)) {
                        target.lastQuery = "";
                        Objects.requireNonNull(target.getActivity()).runOnUiThread(
                                new PollAction(this, 2));
                    }
                }
                break;
            case 2:
                // initialCount only follows non-zero sizes, so an empty list keeps the old count.
                // An update is posted only for a non-empty list while selectedTab is not 1.
                if (target.filteredQuakes != null && target.initialCount != target.filteredQuakes.size()) {
                    if (target.filteredQuakes.size() > 0 && Main.selectedTab != 1 && target.getActivity() != null) {
                        Objects.requireNonNull(target.getActivity()).runOnUiThread(
                                new EarthquakeUpdateTask(1));
                    }
                    if (target.filteredQuakes.size() != 0) {
                        target.initialCount = target.filteredQuakes.size();
                    }
                }
                break;
            default:
                try {
                    // Runs once the fetch has ended either way. It resets the views and clears
                    // loading, then picks the outcome: a success refreshes the list; a failure
                    // with any source loaded shows the fetch-error snackbar; a failure with quakes
                    // in hand shows the no-internet snackbar; otherwise the error layout is shown.
                    if ((Services.fetchSucceeded || Services.fetchFailed) && target.getActivity() != null) {
                        Objects.requireNonNull(target.getActivity()).runOnUiThread(
                                new PollDialogRunner(this, 0));
                        target.loading = false;
                        if (Services.fetchSucceeded) {
                            Objects.requireNonNull(target.getActivity()).runOnUiThread(
                                    new PollDialogRunner(this, 1));
                        } else if (Services.fetchFailed) {
                            if (Services.seismicPortalLoaded ||
                                    Services.irscLoaded ||
                                    Services.usgsLoaded) {
                                Objects.requireNonNull(target.getActivity()).runOnUiThread(
                                        new PollDialogRunner(this, 2));
                            } else if (Services.quakes != null && Services.quakes.size() > 0) {
                                Objects.requireNonNull(target.getActivity()).runOnUiThread(
                                        new PollDialogRunner(this, 3));
                            } else {
                                Objects.requireNonNull(target.getActivity()).runOnUiThread(
                                        new PollDialogRunner(this, 4));
                            }
                        }
                        // Cancelling stops further ticks so this branch fires only once, and purge
                        // drops the cancelled tasks from the timer queue.
                        target.loadingTimer.cancel();
                        target.loadingTimer.purge();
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
