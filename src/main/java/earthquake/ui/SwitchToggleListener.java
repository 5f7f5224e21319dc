/*
 * Forwards a click on another view to a Switch by toggling it. Every position, 0 through 10 and
 * any other, runs the same toggle, so position does not change behaviour. The toggle flips the
 * checked state, which fires any OnCheckedChangeListener on the switch, so saving and dialogs
 * follow as if the switch were tapped directly.
 */
package earthquake.ui;

import android.view.View;
import android.widget.Switch;

public final class SwitchToggleListener implements View.OnClickListener {
    /**
     * Only tells instances apart; every branch of onClick does the same thing.
     */
    public final int position;
    public final Switch switchView;

    public SwitchToggleListener(Switch switchView, int position) {
        this.position = position;
        this.switchView = switchView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.position) {
            case 0:
                this.switchView.toggle();
                return;
            case 1:
                this.switchView.toggle();
                return;
            case 2:
                this.switchView.toggle();
                return;
            case 3:
                this.switchView.toggle();
                return;
            case 4:
                this.switchView.toggle();
                return;
            case 5:
                this.switchView.toggle();
                return;
            case 6:
                this.switchView.toggle();
                return;
            case 7:
                this.switchView.toggle();
                return;
            case 8:
                this.switchView.toggle();
                return;
            case 9:
                this.switchView.toggle();
                return;
            case 10:
                this.switchView.toggle();
                return;
            default:
                this.switchView.toggle();
                return;
        }
    }
}
