/*
 * Dialog cancel handler with two behaviours chosen by mode. Mode 0 finishes the Main activity and
 * exits the process, and any other mode turns the held Switch back on. The target must be of the
 * type its mode casts to.
 */
package earthquake.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Switch;

import me.belmenix.earthquaketracker.Main;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public CancelListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        int mode = this.mode;
        KeyEvent.Callback target = this.target;
        switch (mode) {
            default:
                Switch toggle = (Switch) target;
                toggle.setChecked(true);
                return;
            case 0:
                Activity activity = (Main) target;
                activity.finish();
                // Exiting right after finish ends the whole process, so a cancel in mode 0 leaves
                // nothing of the app running.
                System.exit(0);
        }

    }
}
