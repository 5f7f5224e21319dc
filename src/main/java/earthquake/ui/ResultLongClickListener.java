/*
 * Handles a long press on a result row by copying the item's country, or its title when the
 * country is null, into a shared place, then giving a 75 ms vibration if the host's preferences
 * enable it. For kinds 0, 1 and the default branch the text goes into the static
 * Main.selectedText, while for kind 2 it goes into the Search screen's search field. The
 * preference key is "VibrationNotificationStatus" with a default of false, so vibration stays off
 * until the key is set to true. Every path returns true.
 */
package earthquake.ui;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.quake.Earthquake;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Search;

/**
 * This uses the same kind-to-host mapping as the click listener: 0 list fragment, 1
 * NearMeFragment, 2 Search, others WorldListFragment.
 */
public final class ResultLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final int position;

    public ResultLongClickListener(RecyclerView.Adapter adapter, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The cast happens before the switch, so an adapter of another type fails for every kind.
        EarthquakeAdapter earthquakeAdapter = (EarthquakeAdapter)this.adapter;
        switch (kind) {
            case 0:
                // An item with country "Japan" gives "Japan"; an item with a null country gives
                // its title instead.
                Main.selectedText = earthquakeAdapter.items.get(position).country != null ? earthquakeAdapter.items.get(position).country : earthquakeAdapter.items.get(position).title;
                EarthquakeListFragment fragment = (EarthquakeListFragment)earthquakeAdapter.host;
                Context context = fragment.getActivity();
                // This throws NullPointerException when getActivity() gives null. The NearMe branch checks
                // instead and skips the vibration.
                Objects.requireNonNull(context);
                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                // A missing key reads as false, so nothing vibrates until the preference is stored
                // as true.
                boolean vibrationNotificationStatus = fragment.prefs.getBoolean("VibrationNotificationStatus", false);
                if(vibrationNotificationStatus) {
                    // From API 26 the effect-based vibrate is used, and the break keeps the older
                    // vibrate(long) call from also running.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(NotificationHelper.createOneShotVibration(75));
                        break;
                    }
                    vibrator.vibrate(75L);
                }
                break;

            case 1:
                Main.selectedText = earthquakeAdapter.items.get(position).country != null ? earthquakeAdapter.items.get(position).country : earthquakeAdapter.items.get(position).title;
                NearMeFragment nearMeFragment = (NearMeFragment)earthquakeAdapter.host;
                // This check means the requireNonNull just below never throws in this branch.
                if (nearMeFragment.getActivity() != null) {
                    Context nearMeContext = nearMeFragment.getActivity();
                    Objects.requireNonNull(nearMeContext);
                    Vibrator nearMeVibrator = (Vibrator)nearMeContext.getSystemService(Context.VIBRATOR_SERVICE);
                    boolean nearMeVibrationOn = nearMeFragment.prefs.getBoolean("VibrationNotificationStatus", false);
                    if (nearMeVibrationOn) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            nearMeVibrator.vibrate(NotificationHelper.createOneShotVibration(75));
                            // Returning here gives the same true result that the break would
                            // reach.
                            return true;
                        }
                        nearMeVibrator.vibrate(75L);
                    }
                }
                break;

            case 2:
                String country = earthquakeAdapter.items.get(position).country;
                Object host = earthquakeAdapter.host;
                // This branch writes to the search field instead, so Main.selectedText keeps
                // whatever value it held before.
                if (country != null) {
                    ((Search)host).searchField.setText(earthquakeAdapter.items.get(position).country);
                } else {
                    ((Search)host).searchField.setText(earthquakeAdapter.items.get(position).title);
                }
                Search search = (Search)host;
                Vibrator searchVibrator = (Vibrator)search.getSystemService(Context.VIBRATOR_SERVICE);
                // Search keeps its settings in a field named preferences, not prefs, but reads the
                // same key and default.
                boolean searchVibrationOn = search.preferences.getBoolean("VibrationNotificationStatus", false);
                if (!searchVibrationOn) break;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    searchVibrator.vibrate(NotificationHelper.createOneShotVibration(75));
                    break;
                }
                // The int 75 widens to a long, so this is the same 75 ms call as in the other
                // branches.
                searchVibrator.vibrate(75);
                break;

            default:
                Main.selectedText = earthquakeAdapter.items.get(position).country != null ? earthquakeAdapter.items.get(position).country : earthquakeAdapter.items.get(position).title;
                WorldListFragment worldFragment = (WorldListFragment)earthquakeAdapter.host;
                Context worldContext = worldFragment.getActivity();
                // As in kind 0, a null activity throws NullPointerException here, after
                // Main.selectedText has already been set.
                Objects.requireNonNull(worldContext);
                Vibrator worldVibrator = (Vibrator)worldContext.getSystemService(Context.VIBRATOR_SERVICE);
                boolean worldVibrationOn = worldFragment.prefs.getBoolean("VibrationNotificationStatus", false);
                if (worldVibrationOn) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        worldVibrator.vibrate(NotificationHelper.createOneShotVibration(75));
                        break;
                    }
                    worldVibrator.vibrate(75L);
                }
                break;
        }
        // The long press is consumed, so lifting the finger does not also deliver a click that
        // opens Details.
        return true;
    }
}
