package earthquake.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;

import me.belmenix.earthquaketracker.Main;

/**
 * Every mode ends by dismissing the snackbar.
 */
public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final Snackbar target;

    public ClickListener(Snackbar holder, int mode) {
        this.mode = mode;
        this.target = holder;
    }

    @Override
    public void onClick(View v) {
        int mode = this.mode;
        Snackbar target = this.target;
        switch (mode) {
            default:
                int index = SearchUpdateTask.INDEX;
                target.dismiss();
                return;
            case 0:
                ConstraintLayout panel = Main.filterPanelOne;
                target.dismiss();
        }

    }
}
