package earthquake.ui;

import android.view.View;

/**
 * Retry action for the PollResultRunnable snackbars. Both kinds call startLoading, so kind only
 * records the origin.
 */
public final class PollRetryClickListener implements View.OnClickListener {

    public final int kind;
    public final PollTask task;


    public PollRetryClickListener(PollTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                task.fragment.startLoading();
                break;
            default:
                task.fragment.startLoading();
                break;
        }
    }
}
