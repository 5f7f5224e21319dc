package earthquake.ui;

import android.view.View;

/**
 * Click listener that starts loading on the search screen
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final SearchUpdateTask task;

    public ViewClickListener(SearchUpdateTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    /**
     * Either kind starts loading on the host search screen.
     */
    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            this.task.search.startLoading();
        } else {
            this.task.search.startLoading();
        }
    }
}
