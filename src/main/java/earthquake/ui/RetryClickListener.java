/*
 * Retry action for the snackbars that TaskUiRunnable shows; both action codes call retry on the
 * fragment of the owning FetchTimerTask.
 */
package earthquake.ui;

import android.view.View;

// FetchTimerTask Snackbar retry action
public final class RetryClickListener implements View.OnClickListener
{
    public final int action;
    public final FetchTimerTask owner;

    public RetryClickListener(FetchTimerTask task, int action)
    {
        this.action = action;
        this.owner = task;
    }

    @Override
    public final void onClick(View view)
    {
        // The code only records which snackbar created the listener: 0 for the code 2 snackbar and
        // 1 for the code 3 snackbar.
        switch (this.action)
        {
            case 0:
                this.owner.fragment.retry();
                break;
            default:
                this.owner.fragment.retry();
                break;
        }
    }
}
