/*
 * Runs one of several small jobs chosen by kind. Kind 3 opens the shared earthquake database if
 * needed and marks busy slot 8. It then walks the Earthquakes rows whose country is empty and
 * resolves country names from each row's coordinates, probing outward when the exact point gives
 * nothing, and writes the names back. A failure on one row is reported and the walk goes on. A
 * failure outside the row loop releases slot 8 and is reported.
 */
package quake.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import app.quake.QuakeFeed;
import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Services;
import reporting.ErrorReporter;

/**
 * The action depends on kind. 3 fills in country data for rows that lack it, 4 clears the ringtone
 * flag, and the remaining kinds show one of Main's filter panels.
 */
public final class EarthquakeUpdateTask implements Runnable
{
    public final int kind;
    
    public EarthquakeUpdateTask(int kind) {
        this.kind = kind;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                // Without an application context nothing can be opened, so the job does nothing.
                if (Services.appContext == null) {
                    return;
                }
                // The scan runs only when createEarthquakeTable returns true; otherwise the job
                // ends without touching the database.
                if (QuakeUtils.createEarthquakeTable(Services.appContext)) {
                    try {
                        new QuakeFeed(Services.appContext);
                        // Reopens the shared handle if it was never opened or has been closed, so
                        // the query below does not hit a closed database.
                        if (QuakeUtils.database == null || !QuakeUtils.database.isOpen()) {
                            QuakeUtils.database = Services.appContext.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                        }
                        // Slot 8 stays marked for the whole scan; both the normal path and the
                        // outer catch call releaseBusy(8).
                        QuakeUtils.busyFlags[8] = true;
                        // Selects only rows whose country column is empty; rows filled by earlier
                        // runs are skipped.
                        final Cursor cursor = QuakeUtils.database.query("Earthquakes", new String[] { "id", "title", "power", "depth", "time", "lat", "lon", "country", "iso", "iso3", "url", "server", "notified", "tags" }, "country=?", new String[] { "" }, null, null, null);
                        // An empty result skips the loop and goes straight to closing the cursor.
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                // Per-row try: an exception on one row is reported, and the cursor
                                // still advances below, so the remaining rows are processed.
                                try {
                                    final double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                                    final double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                                    final String power = cursor.getString(cursor.getColumnIndex("power"));
                                    final String time = cursor.getString(cursor.getColumnIndex("time"));
                                    // A null result means the exact point did not resolve, which
                                    // starts the ring search.
                                    String[] countryInfo = QuakeFeed.getCountryNames(lat, lon, false);
                                    if (countryInfo == null) {
                                        // Probe neighbouring points in rings growing by 0.1 degree until one resolves
                                        double ring = 0.0;
                                        while (true) {
                                            // The probes go N, NE, E, SE, S, SW, W, NW, and the
                                            // first point that resolves ends the search.
                                            // With none, a wrapped latitude passes ±90 by about
                                            // ring 2,700 and getCountryNames throws into the row's
                                            // catch below.
                                            ring += 1.0;
                                            // Ring n probes at n times 0.1 degrees, so ring 3 uses
                                            // an offset of about 0.3.
                                            final double offset = 0.1 * ring;
                                            final double north = lat + offset;
                                            // Past the pole, 180 is subtracted: lat 89.95 with
                                            // offset 0.1 gives 90.05, which wraps to -89.95.
                                            final double wrappedNorth = north > 90.0 ? north - 90.0 + -90.0 : north;
                                            countryInfo = QuakeFeed.getCountryNames(wrappedNorth, lon, false);
                                            if (countryInfo != null) {
                                                break;
                                            }
                                            final double east = lon + offset;
                                            // Past the antimeridian, 180 is subtracted: lon 179.95
                                            // plus 0.1 gives 180.05, which wraps to -179.95.
                                            final double wrappedEast = east > 180.0 ? east - 180.0 + -180.0 : east;
                                            countryInfo = QuakeFeed.getCountryNames(wrappedNorth, wrappedEast, false);
                                            if (countryInfo != null) {
                                                break;
                                            }
                                            countryInfo = QuakeFeed.getCountryNames(lat, wrappedEast, false);
                                            if (countryInfo != null) {
                                                break;
                                            }
                                            final double south = lat - offset;
                                            // Below -90, 180 is added: lat -89.95 minus 0.1 gives
                                            // -90.05, which wraps to 89.95.
                                            final double wrappedSouth = south < -90.0 ? south + 90.0 + 90.0 : south;
                                            countryInfo = QuakeFeed.getCountryNames(wrappedSouth, wrappedEast, false);
                                            if (countryInfo != null) {
                                                break;
                                            }
                                            countryInfo = QuakeFeed.getCountryNames(wrappedSouth, lon, false);
                                            if (countryInfo != null) {
                                                break;
                                            }
                                            final double west = lon - offset;
                                            // Below -180, 180 is added: lon -179.95 minus 0.1
                                            // gives -180.05, which wraps to 179.95.
                                            final double wrappedWest = west < -180.0 ? west + 180.0 + 180.0 : west;
                                            countryInfo = QuakeFeed.getCountryNames(wrappedSouth, wrappedWest, false);
                                            if (countryInfo != null) {
                                                break;
                                            }
                                            countryInfo = QuakeFeed.getCountryNames(lat, wrappedWest, false);
                                            if (countryInfo != null) {
                                                break;
                                            }
                                            countryInfo = QuakeFeed.getCountryNames(wrappedNorth, wrappedWest, false);
                                            if (countryInfo != null) {
                                                break;
                                            }
                                        }
                                    }
                                    // Writes back only when the first three entries are all
                                    // non-empty; otherwise the row keeps an empty country and the
                                    // next run selects it again.
                                    if (!countryInfo[0].isEmpty() && !countryInfo[1].isEmpty() && !countryInfo[2].isEmpty()) {
                                        final StringBuilder tags = new StringBuilder();
                                        // Each entry gets a leading space, so the names Japan, JP
                                        // and JPN become " Japan JP JPN". Any entries past the
                                        // third are appended too.
                                        for (final String name : countryInfo) {
                                            tags.append(" ");
                                            tags.append(name);
                                        }
                                        final ContentValues contentValues = new ContentValues();
                                        contentValues.put("country", countryInfo[0]);
                                        contentValues.put("iso", countryInfo[1]);
                                        contentValues.put("iso3", countryInfo[2]);
                                        contentValues.put("tags", tags.toString());
                                        // The row is matched by its lat, lon, power and time,
                                        // converted to strings, not by id. Every row sharing those
                                        // four values receives the same update.
                                        QuakeUtils.database.update("Earthquakes", contentValues, "lat=? AND lon=? AND power=? AND time=?", new String[] { String.valueOf(lat), String.valueOf(lon), String.valueOf(power), String.valueOf(time) });
                                    }
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                    ErrorReporter.getInstance().report(ex);
                                }
                                // The cursor advances after the per-row catch, so a failing row is
                                // never retried within the same walk.
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                        QuakeUtils.releaseBusy(8);
                        return;
                    }
                    catch (Exception ex) {
                        // Slot 8 is released here even when the failure came before the flag was
                        // set, such as while opening the database.
                        QuakeUtils.releaseBusy(8);
                        ex.printStackTrace();
                        ErrorReporter.getInstance().report(ex);
                    }
                }
                return;
            }
            case 2: {
                // Kinds 2, 1 and every unlisted value change view visibility, so those kinds must
                // run on the thread that owns Main's views.
                Main.filterPanelThree.setVisibility(View.VISIBLE);
                return;
            }
            case 1: {
                Main.filterPanelTwo.setVisibility(View.VISIBLE);
                return;
            }
            case 4: {
                // Kind 4 only resets the flag; nothing here stops any playback.
                Services.ringtonePlaying = false;
                return;
            }
            default: {
                Main.filterPanelOne.setVisibility(View.VISIBLE);
            }
        }
    }
}
