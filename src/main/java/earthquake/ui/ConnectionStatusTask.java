/*
 * Timer task that switches the main title between a connecting state and the normal title, driven
 * by the shared fetch flags in Services. The activity's titleChanged remembers which title is up,
 * so each switch is posted once. Every run then posts one more StatusTextRunnable, which either
 * advances the subtitle dots or hides them.
 */
package earthquake.ui;

import java.util.TimerTask;

import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Services;

public final class ConnectionStatusTask extends TimerTask
{
    public final Main activity;

    public ConnectionStatusTask(Main activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (!Services.fetchSucceeded && !Services.fetchFailed && !this.activity.titleChanged)
        {
            this.activity.titleChanged = true;

            if (!Main.searchMode)
            {
                this.activity.runOnUiThread(new StatusTextRunnable(this, 0));
            }
        } else if ((Services.fetchSucceeded || Services.fetchFailed) && this.activity.titleChanged)
        {
            this.activity.titleChanged = false;

            if (!Main.searchMode)
            {
                this.activity.runOnUiThread(new StatusTextRunnable(this,1));
            }
        }

        // Dots cycle only while the connecting title is up and search is off. In every other case,
        // action 3 hides the subtitle.
        if (this.activity.titleChanged && !Main.searchMode)
        {
            this.activity.runOnUiThread(new StatusTextRunnable(this,2));
        } else
        {
            this.activity.runOnUiThread(new StatusTextRunnable(this,3));
        }

    }
}
