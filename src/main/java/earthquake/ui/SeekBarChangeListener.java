/*
 * Serves one of two Settings seek bars, chosen by mode. Mode 0 turns progress into a near-me
 * distance, and any other mode turns it into a minimum magnitude. Each change stores the value and
 * shows it in a label, in Persian digits when QuakeUtils reports Farsi. It also raises a Main
 * flag, unless the matching restoring flag on Settings is set.
 */
package earthquake.ui;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Settings;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Settings owner;
    public final SharedPreferences prefs;

    public SeekBarChangeListener(Settings owner, SharedPreferences prefs, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.prefs = prefs;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0:
                SharedPreferences prefs = this.prefs;
                Settings owner = this.owner;

                int distStep = owner.nearMeDistanceStep;
                // Progress 0 maps to one step, not to zero. With a step of 50, progress 3 gives 3
                // × 50 + 50 = 200.
                int distValue = progress * distStep + distStep;

                prefs
                        .edit()
                        .putInt("NearMeDistanceValue", distValue)
                        .apply();

                TextView label = owner.findViewById(2131296983);

                if (QuakeUtils.isFarsiLanguage(owner)) {
                    label.setText(QuakeUtils.toPersianDigits(String.valueOf(distValue)));
                } else {
                    label.setText(String.valueOf(distValue));
                }

                // While restoringNearMeDistance is set, the value is still saved and shown, but
                // Main.distanceAllFinished is left alone.
                if (!owner.restoringNearMeDistance) {
                    Main.distanceAllFinished = true;
                }

                return;
            default:
                prefs = this.prefs;
                owner = this.owner;
                float step = owner.magnitudeStep;

                // The same one-step offset applies here: with a step of 0.5, progress 4 gives 0.5
                // + 4 × 0.5 = 2.5.
                float minValue = step + (float) progress * step;
                prefs
                        .edit()
                        .putFloat("MagnitudeMinimumValue", minValue)
                        .apply();

                label = owner.findViewById(2131296966);

                if (QuakeUtils.isFarsiLanguage(owner)) {
                    label.setText(QuakeUtils.toPersianDigits(String.valueOf(minValue)));
                } else {
                    label.setText(String.valueOf(minValue));
                }

                // While restoringMagnitudeMinimum is set, only the Main.magnitudeAllFinished flag
                // is skipped.
                if (!owner.restoringMagnitudeMinimum) {
                    Main.magnitudeAllFinished = true;
                }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
