/*
 * Moves a change of pressed state onto the Settings UI thread. Mode 0 posts a PressedStateRunnable
 * that presses the layout, and any other mode posts one that releases it.
 */
package earthquake.ui;

import android.app.Activity;

import androidx.constraintlayout.widget.ConstraintLayout;

import me.belmenix.earthquaketracker.Settings;

public final class PressStateScheduler implements Runnable {
    public final int mode;
    public final Settings settings;
    public final ConstraintLayout layout;

    public PressStateScheduler(Settings settings, ConstraintLayout layout, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.layout = layout;
    }

    @Override
    public void run() {
        int mode = this.mode;
        ConstraintLayout layout = this.layout;
        Activity activity = this.settings;

        switch (mode) {
            default:
                // A null check only: it throws NullPointerException if the activity is null.
                activity.getClass();
                // runOnUiThread runs the runnable at once when already on the UI thread, and
                // otherwise posts it there.
                activity.runOnUiThread(new PressedStateRunnable(layout, 1));
                break;
            case 0:
                activity.getClass();
                activity.runOnUiThread(new PressedStateRunnable(layout, 0));
        }

    }
}
