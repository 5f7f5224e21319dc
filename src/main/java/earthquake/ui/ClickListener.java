/*
 * Snackbar action listener: a click on the action view dismisses the snackbar given to the
 * constructor, whatever the mode.
 */
package earthquake.ui;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Every mode ends by dismissing the snackbar.
 */
public final class ClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Held from construction, so the click dismisses this snackbar and not one looked up from the
     * clicked view.
     */
    public final Snackbar snackbar;

    public ClickListener(Snackbar snackbar, int mode) {
        this.mode = mode;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        int mode = this.mode;
        Snackbar snackbar = this.snackbar;
        switch (mode) {
            default:
                snackbar.dismiss();
                return;
            case 0:
                snackbar.dismiss();
        }

    }
}
