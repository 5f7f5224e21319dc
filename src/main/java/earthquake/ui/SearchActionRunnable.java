/*
 * Runs one of several UI updates on a Search screen reached through a SearchUpdateTask, chosen by
 * the action code given at construction. The branches stop the refresh spinner, show filtered
 * results with a snackbar shown at most once, show results with a snackbar whose action goes back
 * through ViewClickListener, show only such a snackbar, reveal the empty layout, or re-enable the
 * search controls and clear the loading indicators. Each branch returns on its own, so exactly one
 * runs per call.
 */
package earthquake.ui;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import me.belmenix.earthquaketracker.Search;
import com.google.android.material.snackbar.Snackbar;

public final class SearchActionRunnable implements Runnable {

    /**
     * Codes 0 to 4 have their own branches, and any other value falls to the default, which
     * restores the search controls.
     */
    public final int action;
    public final SearchUpdateTask host;

    public SearchActionRunnable(SearchUpdateTask host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                host.search.swipeRefresh.setRefreshing(false);
                return;
            case 1: {
                Search search = host.search;
                search.showFilteredResults(false);

                // completionShown limits this message to one showing while the flag stays set.
                if(!search.completionShown){
                    search.completionShown = true;
                    final Snackbar snackbar = Snackbar.make(search.findViewById(android.R.id.content), 2131820663, Snackbar.LENGTH_LONG);
                    // The action's listener is given this snackbar itself, with code 1.
                    snackbar.setAction(2131820818, new ClickListener(snackbar, 1));
                    snackbar.show();
                }
                return;
            }
            case 2: {
                Search search = host.search;
                search.showFilteredResults(false);

                final Snackbar snackbar = Snackbar.make(search.findViewById(android.R.id.content), 2131820668, Snackbar.LENGTH_LONG);
                // Cases 2 and 3 use the same action text but give ViewClickListener codes 0 and 1
                // respectively.
                snackbar.setAction(2131820829, new ViewClickListener(host, 0));
                snackbar.show();
                return;
            }
            case 3: {
                final Snackbar snackbar = Snackbar.make(host.search.findViewById(android.R.id.content), 2131820873, Snackbar.LENGTH_LONG);
                snackbar.setAction(2131820829, new ViewClickListener(host, 1));
                snackbar.show();
                return;
            }
            case 4:
                host.search.emptyLayout.setVisibility(View.VISIBLE);
                return;
            default: {
                Search search = host.search;

                // Enable buttons
                search.dateRangeField.setBackground(search.getDrawable(2131165349));
                search.searchField.setBackground(search.getDrawable(2131165349));
                search.dateRangeField.setEnabled(true);
                search.dateRangeClearButton.setEnabled(true);
                search.searchField.setEnabled(true);
                search.searchClearButton.setEnabled(true);
                search.searchButton.setEnabled(true);

                // Show icons
                search.leftIcon.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight)
                        .duration(search.fadeDurationMs)
                        .repeat(0)
                        .playOn(search.leftIcon);
                search.rightIcon.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight)
                        .duration(search.fadeDurationMs)
                        .repeat(0)
                        .playOn(search.rightIcon);

                // Swipe
                if(search.swipeRefresh.isRefreshing()){
                    // The spinner and the shimmer are reset only when they are showing, so calling
                    // this while idle leaves them untouched.
                    search.swipeRefresh.setRefreshing(false);
                }

                // Loading
                if(search.shimmerLayout.getVisibility() == View.VISIBLE){
                    search.shimmerLayout.setVisibility(View.GONE);
                    search.shimmerLayout.stopShimmerAnimation();
                }
            }
        }
    }
}
