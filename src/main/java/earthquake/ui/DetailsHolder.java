package earthquake.ui;

import me.belmenix.earthquaketracker.Details;

/**
 * Simple holder for Details
 */
public final class DetailsHolder {
    /**
     * Host activity, held so callbacks can reach the details screen.
     */
    public final Details detail;

    public DetailsHolder(Details value) {
        this.detail = value; // Save reference to host Activity
    }

}
