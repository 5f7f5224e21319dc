package earthquake.ui;

import me.belmenix.earthquaketracker.Search;

/**
 * Only holds a Search reference and has no behaviour of its own.
 */
public final class SearchHolder {

    public final Search search;

    public SearchHolder(Search search) {
        this.search = search;
    }
}
