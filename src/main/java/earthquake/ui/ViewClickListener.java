package earthquake.ui;

import android.view.View;

/**
 * Click listener that starts loading on the search screen
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int type;
    public final SearchUpdateTask search;

    public ViewClickListener(SearchUpdateTask task, int searchType) {
        this.type = searchType;
        this.search = task;
    }

    /**
     * Either type value starts loading on the host search screen.
     */
    @Override
    public final void onClick(View view) {
        if (this.type != 0) {
            this.search.search.startLoading();
        } else {
            this.search.search.startLoading();
        }
    }
}
