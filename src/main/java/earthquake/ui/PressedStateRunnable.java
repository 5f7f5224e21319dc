/*
 * Sets the held layout's pressed state: true for mode 0 and false for any other mode. It changes a
 * view, so it must run on the UI thread.
 */
package earthquake.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PressedStateRunnable implements Runnable {
    public final int mode;
    public final ConstraintLayout view;

    public PressedStateRunnable(ConstraintLayout layout, int mode) {
        this.mode = mode;
        this.view = layout;
    }

    @Override
    public void run() {
        int mode = this.mode;
        View view = this.view;
        switch (mode) {
            default:
                view.setPressed(false);
                break;
            case 0:
                view.setPressed(true);
        }

    }
}
