package earthquake.ui;

import me.belmenix.earthquaketracker.Search;

/**
 * Turns a() from z0.j_2 into a search click on the held Search.
 */
public final class SearchCallback implements z0.j_2 {

    public final Search search;

    public SearchCallback(Search search) {
        this.search = search;
    }

    @Override
    public void a() {
        search.onSearchClicked();
    }
}
