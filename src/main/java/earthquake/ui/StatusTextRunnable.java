/*
 * UI-thread step posted by ConnectionStatusTask, which decides each tick which step runs. Code 0
 * clears the subtitle and bounces in the connecting title, and code 1 bounces in the normal title.
 * Code 2 advances a dot animation in the subtitle, and any other code hides the subtitle. The
 * owner's activity supplies every view.
 */
package earthquake.ui;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.R;

public final class StatusTextRunnable implements Runnable
{
    public final int action;
    public final ConnectionStatusTask owner;

    public StatusTextRunnable(ConnectionStatusTask owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        Main activity = this.owner.activity;

        switch (this.action)
        {
            case 0:
                activity.subtitleView.setText("");
                // The 500 ms bounce is started before the new text is set.
                YoYo.with(Techniques.BounceInDown).duration(500).repeat(0).playOn(activity.titleView);
                activity.titleView.setText(activity.getString(R.string.main_title_connecting));
                break;

            case 1:
                YoYo.with(Techniques.BounceInDown).duration(500).repeat(0).playOn(activity.titleView);
                activity.titleView.setText(activity.getString(R.string.main_title));
                break;

            case 2:
                // Cycles the dots shown while connecting
                if (activity.subtitleView != null)
                {
                    if (activity.subtitleView.getVisibility() != View.VISIBLE)
                    {
                        // Code 3 sets the subtitle INVISIBLE, so each connecting tick has to make
                        // it visible again.
                        activity.subtitleView.setVisibility(View.VISIBLE);
                    }

                    // The subtitle steps through a five-state cycle, "" then " " then "." then
                    // ".." then "..." then back to "", one state per tick. Text that matches none
                    // of these is left unchanged until code 0 clears it.
                    if (activity.subtitleView.getText().equals(""))
                    {
                        activity.subtitleView.setText(" ");
                    } else if (activity.subtitleView.getText().equals(" "))
                    {
                        activity.subtitleView.setText(".");
                    } else if (activity.subtitleView.getText().equals("."))
                    {
                        activity.subtitleView.setText("..");
                    } else if (activity.subtitleView.getText().equals(".."))
                    {
                        activity.subtitleView.setText("...");
                    } else if (activity.subtitleView.getText().equals("..."))
                    {
                        activity.subtitleView.setText("");
                    }
                }
                break;

            default:
                if (activity.subtitleView != null)
                {
                    if (activity.subtitleView.getVisibility() == View.VISIBLE)
                    {
                        // INVISIBLE keeps the subtitle's space in the layout.
                        activity.subtitleView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }
}
