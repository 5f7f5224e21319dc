package earthquake.ui;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.quake2.Earthquake;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Search;

/**
 * This uses the same kind-to-host mapping as the click listener: 0 list fragment, 1
 * NearMeFragment, 2 Search, others SettingsFragment.
 */
public final class ResultLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final RecyclerView.Adapter holder;
    public final int position;

    public ResultLongClickListener(RecyclerView.Adapter adapter, int position, int kind) {
        this.kind = kind;
        this.holder = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        int kind = this.kind;
        int position = this.position;
        EarthquakeAdapter earthquakeAdapter = (EarthquakeAdapter)this.holder;
        switch (kind) {
            case 0:
                // The country is preferred, and the title is used only when country is null.
                // Main.selectedText holds the result.
                Main.selectedText = ((Earthquake)earthquakeAdapter.items.get(position)).country != null ? ((Earthquake)earthquakeAdapter.items.get(position)).country : ((Earthquake)earthquakeAdapter.items.get(position)).title;
                EarthquakeListFragment fragment = (EarthquakeListFragment)earthquakeAdapter.host;
                Context context = fragment.getActivity();
                // This throws NullPointerException when getActivity() gives null. The NearMe branch checks
                // instead and skips the vibration.
                Objects.requireNonNull(context);
                Vibrator vibrator = (Vibrator)context.getSystemService("vibrator");
                // Vibration is opt-in: a missing VibrationNotificationStatus preference reads as
                // false.
                boolean vibrationNotificationStatus = fragment.prefs.getBoolean("VibrationNotificationStatus", false);
                if(vibrationNotificationStatus) {
                    // API 26 and up take the helper's one-shot effect, while older versions use
                    // the plain 75 ms overload.
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(NotificationHelper.createOneShotVibration(75));
                        break;
                    }
                    vibrator.vibrate(75L);
                }
                break;

            case 1:
                Main.selectedText = ((Earthquake)earthquakeAdapter.items.get(position)).country != null ? ((Earthquake)earthquakeAdapter.items.get(position)).country : ((Earthquake)earthquakeAdapter.items.get(position)).title;
                NearMeFragment fragment3 = (NearMeFragment)earthquakeAdapter.host;
                if (fragment3.getActivity() != null) {
                    Context context1 = fragment3.getActivity();
                    Objects.requireNonNull(context1);
                    Vibrator vibrator1 = (Vibrator)context1.getSystemService("vibrator");
                    boolean vibrationOn1 = fragment3.prefs.getBoolean("VibrationNotificationStatus", false);
                    if (vibrationOn1) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            vibrator1.vibrate(NotificationHelper.createOneShotVibration(75));
                            return true;
                        }
                        vibrator1.vibrate(75L);
                    }
                }
                break;

            case 2:
                // Search fills its own search field instead of Main.selectedText, using the same
                // country-then-title choice.
                String country = ((Earthquake)earthquakeAdapter.items.get(position)).country;
                Object host = earthquakeAdapter.host;
                if (country != null) {
                    ((Search)host).searchField.setText(((Earthquake)earthquakeAdapter.items.get(position)).country);
                } else {
                    ((Search)host).searchField.setText(((Earthquake)earthquakeAdapter.items.get(position)).title);
                }
                Search search = (Search)host;
                Vibrator searchVibrator = (Vibrator)search.getSystemService("vibrator");
                boolean searchVibrationOn = search.preferences.getBoolean("VibrationNotificationStatus", false);
                if (!searchVibrationOn) break;
                if (Build.VERSION.SDK_INT >= 26) {
                    searchVibrator.vibrate(NotificationHelper.createOneShotVibration(75));
                    break;
                }
                searchVibrator.vibrate(75);
                break;

            default:
                Main.selectedText = ((Earthquake)earthquakeAdapter.items.get(position)).country != null ? ((Earthquake)earthquakeAdapter.items.get(position)).country : ((Earthquake)earthquakeAdapter.items.get(position)).title;
                SettingsFragment fragment1 = (SettingsFragment)earthquakeAdapter.host;
                Context context2 = fragment1.getActivity();
                Objects.requireNonNull(context2);
                Vibrator vibrator2 = (Vibrator)context2.getSystemService("vibrator");
                boolean vibrationOn2 = fragment1.prefs.getBoolean("VibrationNotificationStatus", false);
                if (vibrationOn2) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator2.vibrate(NotificationHelper.createOneShotVibration(75));
                        break;
                    }
                    vibrator2.vibrate(75L);
                }
                break;
        }
        // The long press is consumed, so lifting the finger does not also deliver a click that
        // opens Details.
        return true;
    }
}
