package earthquake.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.haipq.android.flagkit.FlagImageView;

import java.util.TimerTask;

import app.quake.QuakeFeed;
import me.belmenix.earthquaketracker.Details;
import reporting.ErrorReporter;

/**
 * Finds the country of the quake on the details screen. A country that came with the quake is
 * shown at once. Otherwise the country map is read at the epicentre on the first run and, while
 * nothing is found, at eight points around it (N, NE, E, SE, S, SW, W, NW) 0.1 degree further out
 * on each later run, as SearchTask does for search results. The first name found is shown through
 * LocationUiRunnable and the task stops.
 */
public final class CountryLookupTask extends TimerTask {
    public final Details details;
    public final ProgressBar progressBar;
    public final TextView countryView;
    public final FlagImageView flagView;
    public int round = 0;

    public CountryLookupTask(Details details, ProgressBar progressBar, TextView countryView, FlagImageView flagView) {
        this.details = details;
        this.progressBar = progressBar;
        this.countryView = countryView;
        this.flagView = flagView;
    }

    @Override
    public void run() {
        try {
            String[] names = null;
            if (details.country != null && !details.country.isEmpty()) {
                names = new String[]{details.country, details.countryIso, details.countryIso3};
            } else {
                // Loads the shared country map once.
                new QuakeFeed(details);
                double offset = 0.1 * round;
                double[][] ring = round == 0 ? new double[][]{{0, 0}}
                        : new double[][]{{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
                round++;
                for (double[] step : ring) {
                    double lat = Math.max(-90, Math.min(90, details.latitude + step[0] * offset));
                    names = QuakeFeed.getCountryNames(lat, details.longitude + step[1] * offset, false);
                    if (names != null) {
                        break;
                    }
                }
            }
            if (names != null && !names[0].isEmpty()) {
                details.runOnUiThread(new LocationUiRunnable(this, names[0], names[1], names[2], progressBar, countryView, flagView));
                cancel();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
