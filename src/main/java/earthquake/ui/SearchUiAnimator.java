package earthquake.ui;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Search;

/**
 * Applies one status change to the Search screen's hint and loading texts. It touches views, so it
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
        int mode = this.mode;
        Search search = this.owner.search;
        switch (mode) {
            case 0:
                // Clearing the hint also restarts the dot cycle of mode 2 from its first step.
                search.hintText.setText("");
                YoYo.AnimationComposer composer = YoYo.with(Techniques.BounceInDown).duration(500L).repeat(0);
                composer.playOn(search.loadingText);
                search.loadingText.setText(search.getString(R.string.search_updating));
                break;
            case 1:
                YoYo.AnimationComposer refreshComposer = YoYo.with(Techniques.BounceInDown).duration(500L).repeat(0);
                refreshComposer.playOn(search.loadingText);
                search.loadingText.setText(search.getString(R.string.refreshing));
                break;
            case 2:
                // 0 is View.VISIBLE. A hint text outside the five-step cycle is left as it is and
                // never advanced.
                if (search.hintText.getVisibility() != 0) {
                    search.hintText.setVisibility(0);
                }

                // cycles the hint through "", " ", ".", "..", "..."
                if (search.hintText.getText().equals("")) {
                    search.hintText.setText(" ");
                } else if (search.hintText.getText().equals(" ")) {
                    search.hintText.setText(".");
                } else if (search.hintText.getText().equals(".")) {
                    search.hintText.setText("..");
                } else if (search.hintText.getText().equals("..")) {
                    search.hintText.setText("...");
                } else if (search.hintText.getText().equals("...")) {
                    search.hintText.setText("");
                }
                break;
            default:
                // 4 is View.INVISIBLE, which hides the hint but keeps its space in the layout.
                if (search.hintText.getVisibility() == 0) {
                    search.hintText.setVisibility(4);
                }
        }
    }
}
