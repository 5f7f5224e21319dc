package earthquake.ui;

import java.util.TimerTask;

import me.belmenix.earthquaketracker.Services;

/**
 * Periodic task that starts the alert check when no fetch is running
 */
public final class ServicesCheckTask extends TimerTask {

    @Override
    public final void run() {
        // Skips the run until the service has stored a context.
        if (Services.appContext != null) {
            // Skips the run while a fetch is still in progress, so checks do not overlap. The
            // pending flag is set before requestFetch so the started check sees it.
            if (!Services.fetchInProgress) {
                Services.listRefreshPending = true;
                Services.requestFetch(Services.appContext);
            }
        }
    }
}
