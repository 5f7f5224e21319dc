/*
 * Click handler for the main activity's controls; the action code is chosen at construction. Code
 * 0 opens Settings and code 3 opens Search, each after blinking its own view. Codes 1 and 2 both
 * toggle search mode, and any other code clears a non-empty search field.
 */
package earthquake.ui;

import android.content.Intent;
import android.view.View;

import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Search;
import me.belmenix.earthquaketracker.Settings;

public final class MainButtonListener implements View.OnClickListener
{
    public final int action;
    public final Main activity;

    public MainButtonListener(Main activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.action)
        {
            case 0:
                QuakeUtils.blinkView(this.activity.findViewById(R.id.filter12_h));
                this.activity.startActivity(new Intent(this.activity, Settings.class));
                break;

            case 1:
                this.activity.toggleSearchMode();
                break;

            case 2:
                this.activity.toggleSearchMode();
                break;

            case 3:
                QuakeUtils.blinkView(this.activity.findViewById(R.id.list_h));
                this.activity.startActivity(new Intent(this.activity, Search.class));
                break;

            default:
                // An already empty field is left as it is, so there is no blink and no text-change
                // callback.
                if (!this.activity.searchInput.getText().toString().equals(""))
                {
                    QuakeUtils.blinkView(this.activity.findViewById(R.id.clear_h));
                    this.activity.searchInput.setText("");
                }
                break;
        }
    }
}
