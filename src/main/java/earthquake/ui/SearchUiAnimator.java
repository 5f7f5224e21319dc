package earthquake.ui;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Search;

/**
 * Applies one status change to the Search screen's loading text and dots. It touches views, so it
 * must run on the UI thread.
 */
public final class SearchUiAnimator implements Runnable {
    public final int mode;
    public final StatusUpdateTask owner;

    public SearchUiAnimator(StatusUpdateTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        Search search = this.owner.search;
        switch (mode) {
            case 0:
                // Clearing the dots also restarts the dot cycle of mode 2 from its first step.
                search.loadingDotsText.setText("");
                YoYo.with(Techniques.BounceInDown).duration(500L).repeat(0).playOn(search.loadingText);
                search.loadingText.setText(search.getString(R.string.search_updating));
                break;
            case 1:
                YoYo.with(Techniques.BounceInDown).duration(500L).repeat(0).playOn(search.loadingText);
                search.loadingText.setText(search.getString(R.string.refreshing));
                break;
            case 2:
                // A dots text outside the five-step cycle is left as it is and never advanced.
                if (search.loadingDotsText.getVisibility() != View.VISIBLE) {
                    search.loadingDotsText.setVisibility(View.VISIBLE);
                }

                // cycles the dots through "", " ", ".", "..", "..."
                if (search.loadingDotsText.getText().equals("")) {
                    search.loadingDotsText.setText(" ");
                } else if (search.loadingDotsText.getText().equals(" ")) {
                    search.loadingDotsText.setText(".");
                } else if (search.loadingDotsText.getText().equals(".")) {
                    search.loadingDotsText.setText("..");
                } else if (search.loadingDotsText.getText().equals("..")) {
                    search.loadingDotsText.setText("...");
                } else if (search.loadingDotsText.getText().equals("...")) {
                    search.loadingDotsText.setText("");
                }
                break;
            default:
                // INVISIBLE hides the dots but keeps their space in the layout.
                if (search.loadingDotsText.getVisibility() == View.VISIBLE) {
                    search.loadingDotsText.setVisibility(View.INVISIBLE);
                }
        }
    }
}
