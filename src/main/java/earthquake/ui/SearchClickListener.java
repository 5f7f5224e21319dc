/*
 * Handles a click on one of the Search screen's controls, chosen by kind: 0 closes the screen, 1
 * runs the search, 2 to 4 jump the results list to its top or bottom with a fade, 5 to 8 switch to
 * filter types 1 to 4, 9 clears the date range and any other kind clears the search text. Every
 * kind acts on the Search passed to the constructor and reads its views and counters directly.
 */
package earthquake.ui;

import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Objects;

import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Search;

public final class SearchClickListener implements View.OnClickListener {

    public final int kind;
    public final Search target;

    public SearchClickListener(Search target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ImageView searchBack = target.findViewById(R.id.search_back);
                QuakeUtils.blinkView(searchBack);
                target.finish();
                break;
            case 1:
                target.onSearchClicked();
                break;
            case 2:
                // canScrollVertically(-1) is false when the list cannot scroll up, that is when it
                // is already at the top; only then does a tap also switch to filter type 1,
                // passing true where the per-filter kinds below pass false.
                if (!target.recyclerView.canScrollVertically(-1)) {
                    target.selectFilterType(1, true);
                }
                // The fade runs for twice fadeDurationMs and, with repeat(0), plays once.
                YoYo.with(Techniques.FadeIn)
                        .duration(target.fadeDurationMs * 2L)
                        .repeat(0)
                        .playOn(target.recyclerView);
                target.recyclerView.scrollToPosition(0);
                target.setDownButtonVisible(false);
                target.setUpButtonVisible(false);
                break;
            case 3:
                YoYo.with(Techniques.FadeIn)
                        .duration(target.fadeDurationMs * 2L)
                        .repeat(0)
                        .playOn(target.recyclerView);
                // The last position is getItemCount() - 1, so with 25 results it scrolls to
                // position 24; requireNonNull throws if no adapter is set yet.
                target.recyclerView.scrollToPosition(
                        Objects.requireNonNull(target.recyclerView.getAdapter()).getItemCount() - 1);
                target.setDownButtonVisible(false);
                target.setUpButtonVisible(false);
                break;
            case 4:
                // Only this kind checks recyclerView for null; hideScrollUpButton runs either way.
                // The other kinds assume it is already set.
                if (target.recyclerView != null) {
                    YoYo.with(Techniques.FadeIn)
                            .duration(target.fadeDurationMs * 2L)
                            .repeat(0)
                            .playOn(target.recyclerView);
                    target.recyclerView.scrollToPosition(0);
                    target.setDownButtonVisible(false);
                    target.setUpButtonVisible(false);
                }
                target.hideScrollUpButton();
                break;
            case 5:
                // Each of kinds 5 to 8 acts only when its matching count is non-zero, so tapping
                // an empty category leaves the current filter and results unchanged.
                if (target.allCount != 0) {
                    target.selectFilterType(1, false);
                    target.showFilteredResults(true);
                }
                break;
            case 6:
                if (target.todayCount != 0) {
                    target.selectFilterType(2, false);
                    target.showFilteredResults(true);
                }
                break;
            case 7:
                if (target.yesterdayCount != 0) {
                    target.selectFilterType(3, false);
                    target.showFilteredResults(true);
                }
                break;
            case 8:
                if (target.olderCount != 0) {
                    target.selectFilterType(4, false);
                    target.showFilteredResults(true);
                }
                break;
            case 9:
                // Acts only on a non-empty date field; startDate and endDate are cleared along
                // with the text so the stored range matches what is shown.
                if (!target.dateRangeField.getText().toString().equals("")) {
                    ImageView calendarIcon = target.findViewById(R.id.calendar_icon);
                    QuakeUtils.blinkView(calendarIcon);
                    target.dateRangeField.setText("");
                    target.startDate = null;
                    target.endDate = null;
                }
                break;
            default:
                // Only a non-empty search field has its icon blinked and its text cleared, so
                // tapping clear on an empty field does nothing.
                if (!target.searchField.getText().toString().equals("")) {
                    ImageView searchIcon = target.findViewById(R.id.search_icon);
                    QuakeUtils.blinkView(searchIcon);
                    target.searchField.setText("");
                }
                break;
        }
    }
}
