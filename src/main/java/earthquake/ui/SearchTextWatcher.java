/*
 * Copies the search field into the static Main.searchText after every edit; FetchTimerTask polls
 * that value to trigger list refreshes. It also swaps the clear icon between the empty_b and
 * clear_b drawables, depending on whether any text remains. The before-change and on-change
 * callbacks do nothing.
 */
package earthquake.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.R;

public final class SearchTextWatcher implements TextWatcher
{
    public final Main activity;
    public final ImageView clearIcon;

    public SearchTextWatcher(Main mainActivity, ImageView clearIcon)
    {
        this.activity = mainActivity;
        this.clearIcon = clearIcon;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        Main.searchText = String.valueOf(s);

        if (s.toString().equals(""))
        {
            this.clearIcon.setImageDrawable(this.activity.getDrawable(R.drawable.empty_b));
        } else
        {
            this.clearIcon.setImageDrawable(this.activity.getDrawable(R.drawable.clear_b));
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
