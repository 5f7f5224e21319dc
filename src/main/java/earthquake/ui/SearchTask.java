/*
 * Runs a Search-screen step chosen by kind. Kinds 0, 1, 3, 5 and 8 only repost another SearchTask
 * through runOnUiThread, to kinds 2, 4, 12 (the default case), 10 and 11, so they can be run off
 * the UI thread while the view changes still happen on it. Kinds 2, 4, 6, 7, 10, 11 and the
 * default hide buttons or icons, clear the date field's error, or hide the scroll-up button. Kind
 * 9 fills in missing country data for the Search's earthquakes by reverse lookup, widening the
 * search around any point with no match.
 */
package earthquake.ui;

import android.view.View;


import me.belmenix.earthquaketracker.Search;
import app.quake.QuakeFeed;
import reporting.ErrorReporter;

public final class SearchTask implements Runnable {

    public final int kind;
    public final Search target;

    public SearchTask(Search target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                target.runOnUiThread(
                        new SearchTask(target, 2));
                break;
            case 1:
                target.runOnUiThread(
                        new SearchTask(target, 4));
                break;
            case 2:
                target.downButton.setVisibility(View.GONE);
                break;
            case 3:
                target.runOnUiThread(
                        new SearchTask(target, 12));
                break;
            case 4:
                target.upButton.setVisibility(View.GONE);
                break;
            case 5:
                target.runOnUiThread(
                        new SearchTask(target, 10));
                break;
            case 6:
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout, so the surrounding
                // views do not shift.
                target.leftIcon.setVisibility(View.INVISIBLE);
                break;
            case 7:
                target.rightIcon.setVisibility(View.INVISIBLE);
                break;
            case 8:
                target.runOnUiThread(
                        new SearchTask(target, 11));
                break;
            case 9:
                // The new QuakeFeed is not kept; every lookup below goes through the static
                // QuakeFeed.getCountryNames.
                new QuakeFeed(target);
                for(int i = 0; i < target.earthquakes.size(); i++) {
                    // Quakes whose country is already set are skipped, so running kind 9 again
                    // only retries those still missing one.
                    if(target.earthquakes.get(i).country == null || target.earthquakes.get(i).country.isEmpty()) {
                        try {
                            double lat = target.earthquakes.get(i).latitude;
                            double lon = target.earthquakes.get(i).longitude;
                            // The first lookup is at the quake's exact point; the outward probing
                            // below starts only if it returns null.
                            String[] countryNames = QuakeFeed.getCountryNames(lat, lon, false);
                            // Order per round: N, NE, E, SE, S, SW, W, NW, stopping at the first
                            // non-null. There is no round count, yet the loop is bounded: a wrapped
                            // latitude passes ±90 by about round 2,700, and getCountryNames then
                            // throws into the catch below. Before that it ends only when a
                            // lookup succeeds. For example, round 3 from (10, 20) tries about
                            // (10.3, 20) first.
                            if (countryNames == null) {
                                // probe the eight neighbouring points, moving 0.1 degrees further out each round
                                double step = 0;
                                do {
                                    // step is incremented before use, so round 1 probes 0.1
                                    // degrees out, round 2 probes 0.2, and so on.
                                    step++;
                                    double offset = 0.1 * step;
                                    double northLat = lat + offset;
                                    if (northLat > 90) {
                                        // Past the pole, latitude continues from -90: a north
                                        // value of 90.3 becomes -89.7.
                                        northLat = ((northLat - 90) + -90);
                                    }
                                    double southLat = lat - offset;
                                    if (southLat < -90) {
                                        // Below -90 it continues from +90: -90.3 becomes 89.7.
                                        southLat = ((southLat + 90) + 90);
                                    }
                                    double eastLon = lon + offset;
                                    if (eastLon > 180) {
                                        // Longitude wraps across the antimeridian: 180.3 becomes
                                        // -179.7.
                                        eastLon = ((eastLon - 180) + -180);
                                    }
                                    double westLon = lon - offset;
                                    if (westLon < -180) {
                                        // Likewise -180.3 becomes 179.7.
                                        westLon = ((westLon + 180) + 180);
                                    }
                                    // All eight probes in a round share one offset; the corner
                                    // points move by it on both axes, so in degrees they lie about
                                    // 1.41 times as far out as the edge points.
                                    countryNames = QuakeFeed.getCountryNames(northLat, lon, false);
                                    if (countryNames != null) {
                                        break;
                                    }
                                    countryNames = QuakeFeed.getCountryNames(northLat, eastLon, false);
                                    if (countryNames != null) {
                                        break;
                                    }
                                    countryNames = QuakeFeed.getCountryNames(lat, eastLon, false);
                                    if (countryNames != null) {
                                        break;
                                    }
                                    countryNames = QuakeFeed.getCountryNames(southLat, eastLon, false);
                                    if (countryNames != null) {
                                        break;
                                    }
                                    countryNames = QuakeFeed.getCountryNames(southLat, lon, false);
                                    if (countryNames != null) {
                                        break;
                                    }
                                    countryNames = QuakeFeed.getCountryNames(southLat, westLon, false);
                                    if (countryNames != null) {
                                        break;
                                    }
                                    countryNames = QuakeFeed.getCountryNames(lat, westLon, false);
                                    if (countryNames != null) {
                                        break;
                                    }
                                    // The eighth probe has no break of its own; the loop condition
                                    // then either stops on a match or starts the next, wider
                                    // round.
                                    countryNames = QuakeFeed.getCountryNames(northLat, westLon, false);
                                } while (countryNames == null);
                            }
                            // All of the first three names must be non-empty, and fewer than three
                            // entries throws into the catch below. tags joins every entry with
                            // a leading space, so {a, b, c} gives " a b c".
                            if (!countryNames[0].isEmpty() && (!countryNames[1].isEmpty() && !countryNames[2].isEmpty())) {
                                StringBuilder builder = new StringBuilder();
                                for (String name : countryNames) {
                                    builder.append(" ").append(name);
                                }
                                // The three fields and tags are written only when all of the first
                                // three names are non-empty; otherwise the quake keeps its missing
                                // country and is looked up again the next time kind 9 runs.
                                target.earthquakes.get(i).country = countryNames[0];
                                target.earthquakes.get(i).iso = countryNames[1];
                                target.earthquakes.get(i).iso3 = countryNames[2];
                                target.earthquakes.get(i).tags = builder.toString();
                            }
                        } catch (Exception e) {
                            // A failure for one quake is reported and the loop moves on to
                            // the next quake.
                            ErrorReporter.getInstance().report(e);
                        }
                    }
                }
                break;
            case 10:
                // Kinds 10 and 11 both remove any error shown on the date range field.
                target.dateRangeField.setError(null);
                break;
            case 11:
                target.dateRangeField.setError(null);
                break;
            default:
                // Hides the scroll-up button and resets scrollUpHiding to false in the same
                // UI-thread step.
                target.scrollUpButton.setVisibility(View.GONE);
                target.scrollUpHiding = false;
                break;
        }
    }
}
