package earthquake.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import me.belmenix.earthquaketracker.Search;

/**
 * Turns a pull to refresh into a search click on the held Search.
 */
public final class SearchCallback implements SwipeRefreshLayout.OnRefreshListener {

    public final Search search;

    public SearchCallback(Search search) {
        this.search = search;
    }

    @Override
    public void onRefresh() {
        search.onSearchClicked();
    }
}
