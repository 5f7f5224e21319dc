/*
 * Runs on a Timer thread and mirrors the Search activity's searchRunning flag into its statusShown
 * flag, posting SearchUiAnimator work to the UI thread. When searchRunning has changed, it posts
 * animator 0 if searchRunning became true and 1 if it became false. Each run then posts 2 or 3,
 * chosen by statusShown.
 */
package earthquake.ui;

import java.util.TimerTask;

import me.belmenix.earthquaketracker.Search;

public final class StatusUpdateTask extends TimerTask {
    public final Search search;

    @Override
    public final void run() {
        final Search search = this.search;
        // Animator 0 or 1 fires only when searchRunning differs from statusShown, flipping the flag; 2 or
        // 3 then fires on every run.
        if (!search.searchRunning || search.statusShown) {
            if (!search.searchRunning && (search.statusShown)) {

                search.statusShown = false;
                search.runOnUiThread(new SearchUiAnimator(this, 1));

            }
        }
        else {

            search.statusShown = true;
            search.runOnUiThread(new SearchUiAnimator(this, 0));

        }
        if (search.statusShown) {

            search.runOnUiThread(new SearchUiAnimator(this, 2));

        }
        else {

            search.runOnUiThread(new SearchUiAnimator(this, 3));

        }
    }

    public StatusUpdateTask(final Search search) {
        super();
        this.search = search;
    }
}
