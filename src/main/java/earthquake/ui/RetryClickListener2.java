package earthquake.ui;

import android.view.View;

/**
 * Retry action for the PollDialogRunner snackbars. Both kinds call startLoading, so kind only
 * records the origin.
 */
public final class RetryClickListener2 implements View.OnClickListener {

    public final int kind;
    public final PollTask target;


    public RetryClickListener2(PollTask target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                target.target.startLoading();
                break;
            default:
                target.target.startLoading();
                break;
        }
    }
}
