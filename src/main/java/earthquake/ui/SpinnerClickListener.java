/*
 * Opens a Spinner's dropdown when another view is clicked, as if the spinner itself were tapped.
 * Kind 0 always opens it; any other kind opens it only while the spinner is enabled, so a disabled
 * spinner stays closed.
 */
package earthquake.ui;

import android.view.View;
import android.widget.Spinner;

public final class SpinnerClickListener implements View.OnClickListener {
    public final int kind;
    public final Spinner spinner;

    public SpinnerClickListener(Spinner spinner, int kind) {
        this.kind = kind;
        this.spinner = spinner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.spinner.performClick();
                return;
            default:
                Spinner spinner = this.spinner;
                if (spinner.isEnabled()) {
                    spinner.performClick();
                    return;
                }
                return;
        }
    }
}
