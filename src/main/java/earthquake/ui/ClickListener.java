package earthquake.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import me.belmenix.earthquaketracker.Main;

import pager.ViewPagerHolder;
import pager.ViewPagerHolderWrapper;

/**
 * Every mode ends in applyState(3) on the holder. Reaching it through ViewPagerHolderWrapper
 * requires ViewPagerHolder to be that type.
 */
public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final ViewPagerHolder target;

    public ClickListener(ViewPagerHolder holder, int mode) {
        this.mode = mode;
        this.target = holder;
    }

    @Override
    public void onClick(View v) {
        int mode = this.mode;
        ViewPagerHolder target = this.target;
        switch (mode) {
            default:
                int index = SearchUpdateTask.INDEX;
                ViewPagerHolderWrapper wrapper = target;
                wrapper.applyState(3);
                return;
            case 0:
                ConstraintLayout panel = Main.filterPanelOne;
                ViewPagerHolderWrapper wrapper2 = target;
                wrapper2.applyState(3);
        }

    }
}
