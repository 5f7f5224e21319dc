/*
 * Finds the country of the earthquake at one list position and passes it to that row on the UI
 * thread. For modes 0, 1 and the world mode, run first makes sure the static QuakeUtils.database
 * handle is open, reopening "EQDatabase" through the host fragment's activity if needed. It then
 * marks the mode's busy slot, queries Earthquakes by the item's formatted time and magnitude, and
 * walks the rows until one has a non-empty country. It posts that country in a CountryUpdater,
 * releases the slot, closes the cursor and cancels itself. Mode 2 never touches the database and
 * posts a RowUpdater once the search item already carries a country. The database handle and the
 * busy slots are static, so every instance of this task shares them.
 */
package earthquake.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.TimerTask;

import app.quake.Earthquake;
import app.quake.QuakeUtils;
import earthquake.runners.RowUpdater;
import me.belmenix.earthquaketracker.Search;

/**
 * Looks up the country of one listed earthquake in the local database and hands it to the row on the UI thread.
 * The mode selects the screen whose adapter and holder this task serves.
 */
public final class EarthquakeLookupTask extends TimerTask {
    /**
     * Position in adapter.items.
     */
    public final int index;
    /**
     * 0 serves the magnitude 5+ list fragment, 1 the near-me fragment and 2 the search results. Any
     * other value serves WorldListFragment, the world list.
     */
    public final int mode;
    /**
     * Passed unchanged to the updater; run casts it by mode only once a country is found, so a
     * holder of the wrong type fails at that point rather than here.
     */
    public final RecyclerView.ViewHolder holder;
    /**
     * Always cast to EarthquakeAdapter, whose host must match the mode: EarthquakeListFragment for
     * 0, NearMeFragment for 1, the Search activity for 2 and WorldListFragment otherwise.
     */
    public final RecyclerView.Adapter source;

    /**
     * The holder must be of the type its mode casts to: EarthquakeViewHolder for 0,
     * NearMeViewHolder for 1, SearchResultViewHolder for 2, FlagViewHolder for any other mode.
     */
    public EarthquakeLookupTask(RecyclerView.Adapter adapter, int index, RecyclerView.ViewHolder holder, int mode) {
        this.mode = mode;
        this.source = adapter;
        this.index = index;
        this.holder = holder;
    }

    /**
     * A TimerTask runs on its Timer's background thread, so every view change here goes through
     * runOnUiThread. Only a found country, a null or empty list (database modes) or an index past
     * the end (mode 2) calls cancel(). A miss or an error returns without it, so a task scheduled
     * with a period tries again on its next run.
     */
    @Override
    public final void run() {
        // Shared busy slots, one per database mode: mode 0 uses slot 1, mode 1 uses slot 2 and the
        // world mode uses slot 0. Each slot is set just before its query.
        boolean[] busyFlags = QuakeUtils.busyFlags;
        // Modes 0 and 1 and the world mode repeat the same steps and differ only in host type,
        // busy slot, holder type and the number given to CountryUpdater.
        switch (this.mode) {
            case 0: {
                EarthquakeAdapter adapter;
                Cursor cursor;
                // Holds the exception that ends the row loop abnormally; it is set only right
                // before a break, so it is never read unset.
                Exception error;
                try {
                    adapter = (EarthquakeAdapter) source;
                    // A null or empty list leaves nothing to look up, so the task cancels itself
                    // instead of retrying.
                    if (adapter.items == null) {
                        this.cancel();
                        return;
                    }

                    if (adapter.items.size() <= 0) {
                        this.cancel();
                        return;
                    }

                    // SimpleDateFormat is not thread-safe, so each run builds its own. The query
                    // compares the time column as text, so only rows whose time was stored in
                    // exactly this pattern, with English zone names, can match.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
                    SQLiteDatabase db = QuakeUtils.database;
                    Context ctx;
                    // Reopens the shared handle when it is missing or closed. If it is closed and
                    // the fragment has no activity, the closed handle stays, the query below
                    // throws and the catch handles it.
                    if (db != null) {
                        if (!db.isOpen() && ((EarthquakeListFragment) adapter.host).getActivity() != null) {
                            ctx = ((EarthquakeListFragment) adapter.host).getActivity();
                            Objects.requireNonNull(ctx);
                            QuakeUtils.database = ctx.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                        }
                    } else {
                        // With no handle at all, a detached fragment makes requireNonNull throw,
                        // which the catch logs and records after releasing the slot.
                        ctx = ((EarthquakeListFragment) adapter.host).getActivity();
                        Objects.requireNonNull(ctx);
                        QuakeUtils.database = ctx.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                    }

                    // Set just before the query. Every exit after this point calls releaseBusy(1),
                    // and so does the catch, which also runs for failures before this line.
                    busyFlags[1] = true;
                    // Reads country, iso and iso3 for rows where time equals the formatted item
                    // time and power equals magnitude.toString(). If the list shrank so that, say,
                    // three items remain and index is 3, get throws here and the catch releases
                    // the slot.
                    cursor = QuakeUtils.database.query("Earthquakes", new String[]{"country", "iso", "iso3"}, "time=? AND power=?", new String[]{df.format(adapter.items.get(index).time), adapter.items.get(index).magnitude.toString()}, null, null, null);
                    // No matching row: the slot is released and the cursor closed, but the task
                    // stays scheduled.
                    if (!cursor.moveToFirst()) {
                        QuakeUtils.releaseBusy(1);
                        cursor.close();
                        return;
                    }
                } catch (Exception e) {
                    QuakeUtils.releaseBusy(1);
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }

                // Checks rows in cursor order and stops at the first non-empty country, skipping
                // empty ones. A null country makes isEmpty throw, and the inner catch logs it and
                // moves on, so one bad row does not end the lookup.
                while (true) {
                    try {
                        if (cursor.isAfterLast()) {
                            QuakeUtils.releaseBusy(1);
                            cursor.close();
                            return;
                        }
                    } catch (Exception e) {
                        error = e;
                        break;
                    }

                    try {
                        String country = cursor.getString(cursor.getColumnIndex("country"));
                        String iso = cursor.getString(cursor.getColumnIndex("iso"));
                        String iso3 = cursor.getString(cursor.getColumnIndex("iso3"));
                        if (!country.isEmpty()) {
                            // The list may have shrunk or the fragment may have detached since the
                            // query, so index and activity are checked again. If either check
                            // fails, nothing is posted, but the lookup still ends and cancels.
                            if (((EarthquakeListFragment) adapter.host).getActivity() != null && adapter.items != null && adapter.items.size() > index) {
                                Activity act = ((EarthquakeListFragment) adapter.host).getActivity();
                                Objects.requireNonNull(act);
                                // The last argument to CountryUpdater is 0 here, 1 in the near-me
                                // mode and 2 in the world mode.
                                act.runOnUiThread(new CountryUpdater(this, index, country, iso, iso3, (EarthquakeViewHolder) holder, 0));
                            }

                            QuakeUtils.releaseBusy(1);
                            cursor.close();
                            this.cancel();
                            return;
                        }
                    } catch (Exception e) {
                        // Reporting is guarded as well; the loop stops only if logging or
                        // Crashlytics throws, and that exception is kept in error.
                        try {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        } catch (Exception reportError) {
                            error = reportError;
                            break;
                        }
                    }

                    // Once past the last row, isAfterLast turns true and the next pass returns
                    // with the slot released.
                    try {
                        cursor.moveToNext();
                    } catch (Exception e) {
                        error = e;
                        break;
                    }
                }

                // Reached only through a break, after isAfterLast, moveToNext or error reporting
                // threw.
                QuakeUtils.releaseBusy(1);
                error.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(error);
                return;
            }
            // Same lookup as mode 0 for the near-me fragment, with busy slot 2 and
            // NearMeViewHolder. The null check on the database comes first here, but the reopening
            // behaves as in mode 0.
            case 1: {
                EarthquakeAdapter adapter;
                Cursor cursor;
                Exception error;
                try {
                    adapter = (EarthquakeAdapter) source;
                    if (adapter.items == null) {
                        this.cancel();
                        return;
                    }

                    if (adapter.items.size() <= 0) {
                        this.cancel();
                        return;
                    }

                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
                    SQLiteDatabase db = QuakeUtils.database;
                    Context ctx;
                    if (db == null) {
                        ctx = ((NearMeFragment) adapter.host).getActivity();
                        Objects.requireNonNull(ctx);
                        QuakeUtils.database = ctx.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                    } else if (!db.isOpen() && ((NearMeFragment) adapter.host).getActivity() != null) {
                        ctx = ((NearMeFragment) adapter.host).getActivity();
                        Objects.requireNonNull(ctx);
                        QuakeUtils.database = ctx.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                    }

                    busyFlags[2] = true;
                    cursor = QuakeUtils.database.query("Earthquakes", new String[]{"country", "iso", "iso3"}, "time=? AND power=?", new String[]{df.format(adapter.items.get(index).time), adapter.items.get(index).magnitude.toString()}, null, null, null);
                    if (!cursor.moveToFirst()) {
                        QuakeUtils.releaseBusy(2);
                        cursor.close();
                        return;
                    }
                } catch (Exception e) {
                    QuakeUtils.releaseBusy(2);
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }

                while (true) {
                    try {
                        if (cursor.isAfterLast()) {
                            QuakeUtils.releaseBusy(2);
                            cursor.close();
                            return;
                        }
                    } catch (Exception e) {
                        error = e;
                        break;
                    }

                    try {
                        String country = cursor.getString(cursor.getColumnIndex("country"));
                        String iso = cursor.getString(cursor.getColumnIndex("iso"));
                        String iso3 = cursor.getString(cursor.getColumnIndex("iso3"));
                        if (!country.isEmpty()) {
                            if (((NearMeFragment) adapter.host).getActivity() != null && adapter.items != null && adapter.items.size() > index) {
                                Activity act = ((NearMeFragment) adapter.host).getActivity();
                                Objects.requireNonNull(act);
                                // Passes 1 as the updater's last argument.
                                CountryUpdater updater = new CountryUpdater(this, index, country, iso, iso3, (NearMeViewHolder) holder, 1);
                                act.runOnUiThread(updater);
                            }

                            QuakeUtils.releaseBusy(2);
                            cursor.close();
                            this.cancel();
                            return;
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        } catch (Exception reportError) {
                            error = reportError;
                            break;
                        }
                    }

                    try {
                        cursor.moveToNext();
                    } catch (Exception e) {
                        error = e;
                        break;
                    }
                }

                QuakeUtils.releaseBusy(2);
                error.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(error);
                return;
            }
            // Search results need no database because the item already carries its country, so the
            // task only waits for it to be set. An empty or null country returns without
            // cancelling, and the next periodic run checks again.
            case 2: {
                EarthquakeAdapter adapter = (EarthquakeAdapter) source;
                // Example: with 4 results and index 4 the row no longer exists, so the task
                // cancels itself.
                if (adapter.items.size() <= index) {
                    this.cancel();
                } else {
                    Object host = adapter.host;
                    if (adapter.items.get(index).country != null && !adapter.items.get(index).country.isEmpty()) {
                        // The host here is the Search activity itself, not a fragment, so it is
                        // used directly for runOnUiThread.
                        Activity act = (Search) host;
                        SearchResultViewHolder resultHolder = (SearchResultViewHolder) holder;
                        // RowUpdater gets no country codes, only the task, the position, the
                        // holder and 2.
                        act.runOnUiThread(new RowUpdater(this, index, resultHolder, 2));
                        this.cancel();
                    }
                }

                return;
            }
            // The same lookup as mode 0, for the world list fragment, using slot 0 and the flag
            // holder.
            default: {
                EarthquakeAdapter adapter;
                Cursor cursor;
                Exception error;
                try {
                    adapter = (EarthquakeAdapter) source;
                    if (adapter.items == null) {
                        this.cancel();
                        return;
                    }

                    if (adapter.items.size() <= 0) {
                        this.cancel();
                        return;
                    }

                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
                    SQLiteDatabase db = QuakeUtils.database;
                    Context ctx;
                    if (db != null) {
                        if (!db.isOpen() && ((WorldListFragment) adapter.host).getActivity() != null) {
                            ctx = ((WorldListFragment) adapter.host).getActivity();
                            Objects.requireNonNull(ctx);
                            QuakeUtils.database = ctx.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                        }
                    } else {
                        ctx = ((WorldListFragment) adapter.host).getActivity();
                        Objects.requireNonNull(ctx);
                        QuakeUtils.database = ctx.openOrCreateDatabase("EQDatabase", Context.MODE_PRIVATE, null);
                    }

                    // Slot 0 belongs to the world mode.
                    busyFlags[0] = true;
                    // Same query as mode 0; a failure here releases slot 0 in the catch.
                    cursor = QuakeUtils.database.query("Earthquakes", new String[]{"country", "iso", "iso3"}, "time=? AND power=?", new String[]{df.format(adapter.items.get(index).time), adapter.items.get(index).magnitude.toString()}, null, null, null);
                    if (!cursor.moveToFirst()) {
                        QuakeUtils.releaseBusy(0);
                        cursor.close();
                        return;
                    }
                } catch (Exception e) {
                    QuakeUtils.releaseBusy(0);
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }

                while (true) {
                    try {
                        if (cursor.isAfterLast()) {
                            QuakeUtils.releaseBusy(0);
                            cursor.close();
                            return;
                        }
                    } catch (Exception e) {
                        error = e;
                        break;
                    }

                    try {
                        String country = cursor.getString(cursor.getColumnIndex("country"));
                        String iso = cursor.getString(cursor.getColumnIndex("iso"));
                        String iso3 = cursor.getString(cursor.getColumnIndex("iso3"));
                        if (!country.isEmpty()) {
                            if (((WorldListFragment) adapter.host).getActivity() != null && adapter.items != null && adapter.items.size() > index) {
                                Activity act = ((WorldListFragment) adapter.host).getActivity();
                                Objects.requireNonNull(act);
                                // The updater gets 2 here, the same number the task itself uses
                                // for search results, not the world mode's own value.
                                CountryUpdater updater = new CountryUpdater(this, index, country, iso, iso3, (FlagViewHolder) holder, 2);
                                act.runOnUiThread(updater);
                            }

                            QuakeUtils.releaseBusy(0);
                            cursor.close();
                            this.cancel();
                            return;
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        } catch (Exception reportError) {
                            error = reportError;
                            break;
                        }
                    }

                    try {
                        cursor.moveToNext();
                    } catch (Exception e) {
                        error = e;
                        break;
                    }
                }

                // As in mode 0, reached only when a break left the loop.
                QuakeUtils.releaseBusy(0);
                error.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        }
    }
}
