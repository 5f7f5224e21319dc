/*
 * Periodic check that starts work when something has changed. In mode 0 the target is the Search
 * activity: a new search text is stored as latestSearch and an ActionRunner(1) is posted to the UI
 * thread. Because of that, one change triggers only once however often the task runs. In any other
 * mode the target is unused, and a fetch through Services starts when none is running and the
 * auto-update interval has passed.
 */
package earthquake.ui;

import android.content.ContextWrapper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Search;
import me.belmenix.earthquaketracker.Services;

public final class RefreshTask extends TimerTask {
    public final ContextWrapper target;
    public final int mode;

    public RefreshTask(ContextWrapper wrapper, int mode) {
        this.mode = mode;
        this.target = wrapper;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ContextWrapper target = this.target;

        switch (mode) {
            case 0:
                Search search = (Search) target;

                // Both texts must be non-null, so while latestSearch is null no change is ever
                // acted on.
                if (search.searchText != null && search.latestSearch != null && !search.searchText.equals(search.latestSearch)) {
                    search.latestSearch = search.searchText;
                    search.runOnUiThread(new ActionRunner(1, this));
                }
                break;
            default:
                if (!Services.fetchInProgress) {
                    if (Services.lastCheckTime != null) {
                        // The interval is autoUpdateStepMinutes times 60,000 ms, so the value counts
                        // minutes: a value of 5 waits 300,000 ms. With no previous check time, a
                        // fetch starts at once.
                        Date due = new Date(Services.lastCheckTime.getTime() + QuakeUtils.autoUpdateStepMinutes * 60000L);
                        Date now = Calendar.getInstance().getTime();
                        if (now.compareTo(due) < 0) {
                            return;
                        }
                    }

                    // Flagged before the request so that the list refresh stays marked as pending
                    // while the fetch runs.
                    Services.listRefreshPending = true;
                    Services.requestFetch(Services.appContext);
                }
        }
    }
}
