/*
 * One task class runs four jobs chosen by kind. Each reads the fragment's fields and static flags
 * on Services and Main from the timer thread and posts view changes with runOnUiThread. Kinds 0
 * and 1 keep latches on the fragment, updateLock and searchQuery, so repeated ticks post a rebuild
 * only when the watched state has changed. The default kind cancels the fragment's refreshTimer
 * once a fetch has succeeded or failed, which ends its own repeats together with any other task on
 * that timer.
 */
package earthquake.ui;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.util.TimerTask;

import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Services;
import quake.data.EarthquakeUpdateTask;
import reporting.ErrorReporter;

/**
 * NearMeFragment's timer task, the near-me twin of PollTask. 0 rebuilds the list once per refresh
 * round of the service and raises its "nearme" flag, 1 follows the search text, 2 marks the page's
 * tab when its list changed while another page shows, and any other value waits for the fetch that
 * refreshEarthquakes started to end. View work is posted to the UI thread.
 */
public final class NearMeTimerTask extends TimerTask {

    public final NearMeFragment fragment;
    public final int kind;

    public NearMeTimerTask(NearMeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        switch (kind) {
            case 0:
                // updateLock lets one rebuild through per pending round.
                if (!fragment.updateLock && Services.listRefreshPending && Services.fetchSucceeded && activity != null) {
                    // Released only by the else branch once listRefreshPending turns false, so a
                    // round still pending on the next tick posts nothing.
                    fragment.updateLock = true;
                    Services.markListRefreshed("nearme");
                    activity.runOnUiThread(() -> fragment.updateList(false, false));
                } else if (fragment.updateLock && !Services.listRefreshPending) {
                    fragment.updateLock = false;
                }
                break;
            case 1:
                if (activity != null && Main.searchText != null) {
                    // Reads the button's visibility first, so an already hidden button does not
                    // cost a posted UI task on every tick.
                    if (Main.searchMode && fragment.newQuakeButton.getVisibility() == View.VISIBLE) {
                        activity.runOnUiThread(() -> fragment.newQuakeButton.setVisibility(View.GONE));
                    }
                    // searchQuery holds the text already handled, so one change posts one rebuild.
                    if (Main.searchMode && !Main.searchText.equals(fragment.searchQuery)) {
                        fragment.searchQuery = Main.searchText;
                        activity.runOnUiThread(() -> fragment.updateList(false, false));
                    } else if (!Main.searchText.equals(fragment.searchQuery)) {
                        fragment.searchQuery = "";
                        activity.runOnUiThread(() -> fragment.updateList(false, false));
                    }
                }
                break;
            case 2:
                // lastResultCount is updated only for a non-empty list. With sizes 5, then 0, then
                // 5 again, the empty list posts nothing and keeps the count at 5, so the return to
                // 5 does not mark the tab.
                if (fragment.nearbyEarthquakes != null && fragment.lastResultCount != fragment.nearbyEarthquakes.size()) {
                    if (fragment.nearbyEarthquakes.size() > 0 && Main.selectedTab != 2 && activity != null) {
                        activity.runOnUiThread(new EarthquakeUpdateTask(2));
                    }
                    if (fragment.nearbyEarthquakes.size() != 0) {
                        fragment.lastResultCount = fragment.nearbyEarthquakes.size();
                    }
                }
                break;
            default:
                try {
                    if ((Services.fetchSucceeded || Services.fetchFailed) && activity != null) {
                        activity.runOnUiThread(() -> fragment.swipeRefresh.setRefreshing(false));
                        fragment.loadingStarted = false;
                        // Outcomes in order: a successful fetch rebuilds. A failed fetch with at
                        // least one source loaded still rebuilds and offers a retry. With no
                        // source loaded but earlier quakes held, it only offers a retry. With
                        // nothing at all, it swaps the shimmer for the empty layout.
                        if (Services.fetchSucceeded) {
                            activity.runOnUiThread(() -> fragment.updateList(false, false));
                        } else if (Services.seismicPortalLoaded || Services.irscLoaded || Services.usgsLoaded) {
                            activity.runOnUiThread(() -> {
                                fragment.updateList(false, false);
                                showRetry(activity, R.string.fetch_error);
                            });
                        } else if (Services.quakes != null && Services.quakes.size() > 0) {
                            activity.runOnUiThread(() -> showRetry(activity, R.string.no_internet));
                        } else {
                            activity.runOnUiThread(() -> {
                                fragment.emptyLayout.setVisibility(View.VISIBLE);
                                fragment.shimmerLayout.setVisibility(View.GONE);
                                fragment.shimmerLayout.stopShimmerAnimation();
                            });
                        }
                        // The outcome is handled once.
                        fragment.refreshTimer.cancel();
                        fragment.refreshTimer.purge();
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                break;
        }
    }

    /**
     * Takes the activity from its caller, which has already checked it is non-null, to find the
     * content view the snackbar attaches to.
     */
    public void showRetry(Activity activity, int message) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.retry, view -> fragment.refreshEarthquakes(false));
        snackbar.show();
    }
}
