/*
 * Timer task whose action code picks one of four polling jobs for a WorldListFragment: following a
 * pending list refresh, following search-text changes, following result-count changes, and (any
 * other code) watching for the end of a fetch. Each job reads static state in Services and Main on
 * the timer thread. It hands the view work to the activity's UI thread through
 * TimerActionRunnable, TaskUiRunnable or EarthquakeUpdateTask. runAction holds the UI-side
 * callbacks that those runnables call back into, again chosen by action.
 */
package earthquake.ui;

import android.view.View;

import java.util.Objects;
import java.util.TimerTask;

import me.belmenix.earthquaketracker.Main;
import me.belmenix.earthquaketracker.Services;
import quake.data.EarthquakeUpdateTask;
import reporting.ErrorReporter;

public final class FetchTimerTask extends TimerTask
{
    /**
     * Set at construction; it picks both the job that run performs and the callback that runAction
     * performs.
     */
    public final int action;
    public final WorldListFragment fragment;

    public FetchTimerTask(WorldListFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        switch (this.action)
        {
            case 0:
                // refreshPosted latches so markListRefreshed("world") runs once per pending round.
                // It is cleared once listRefreshPending drops, allowing the next round to trigger
                // again.
                if (!this.fragment.refreshPosted
                        && Services.listRefreshPending
                        && Services.fetchSucceeded
                        && this.fragment.getActivity() != null)
                {
                    // The latch is set before posting, so later ticks in the same round skip this
                    // branch while listRefreshPending stays true.
                    this.fragment.refreshPosted = true;
                    Services.markListRefreshed("world");
                    // For action 0, TimerActionRunnable code 0 reaches runAction, which refreshes
                    // the list.
                    Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new TimerActionRunnable(this, 0));
                } else if (this.fragment.refreshPosted && !Services.listRefreshPending)
                {
                    this.fragment.refreshPosted = false;
                }
                break;

            case 1:
                // Both guards are needed: the posts need an attached activity, and the equals
                // calls below need a non-null searchText.
                if (this.fragment.getActivity() != null && Main.searchText != null)
                {
                    if (Main.searchMode)
                    {
                        // In search mode a visible new-quakes button is hidden: code 0 reaches
                        // runAction, which for action 1 sets that button GONE.
                        if (this.fragment.newQuakesButton.getVisibility() == View.VISIBLE)
                        {
                            Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new TimerActionRunnable(this, 0));
                        }
                    }

                    // lastSearchText holds the text last acted on, so each change refreshes once.
                    // For example, typing "a" in search mode stores "a" and posts one refresh; the
                    // next tick sees equal text and posts nothing.
                    if (Main.searchMode && !Main.searchText.equals(this.fragment.lastSearchText))
                    {
                        this.fragment.lastSearchText = Main.searchText;
                        Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new TimerActionRunnable(this, 1));
                    } else if (!Main.searchText.equals(this.fragment.lastSearchText))
                    {
                        // Outside search mode the stored text becomes empty and the list is
                        // refreshed. Once searchText is also empty, the two match and nothing more
                        // is posted.
                        this.fragment.lastSearchText = "";
                        Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new TimerActionRunnable(this, 2));
                    }
                }
                break;

            case 2:
                // Acts only when the result list's size differs from the last recorded count.
                if (this.fragment.results != null
                        && this.fragment.lastResultCount != this.fragment.results.size())
                {
                    // The update is posted only when there are results, a tab other than 0 is
                    // selected and an activity is attached.
                    if (this.fragment.results.size() > 0
                            && Main.selectedTab != 0
                            && this.fragment.getActivity() != null)
                    {
                        Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new EarthquakeUpdateTask(5));
                    }

                    // An empty list does not overwrite the count. For example, going from 5
                    // results to 0 leaves 5 stored, and nothing is posted while the list is empty
                    // because the check above needs a size above 0.
                    if (this.fragment.results.size() != 0)
                    {
                        this.fragment.lastResultCount = this.fragment.results.size();
                    }
                }
                break;

            default:
                try
                {
                    if ((Services.fetchSucceeded || Services.fetchFailed)
                            && this.fragment.getActivity() != null)
                    {
                        // The fetch-end branch first posts TaskUiRunnable code 0. That calls
                        // runAction, which for this action stops the swipe-refresh indicator, and
                        // then one outcome runnable follows.
                        Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new TaskUiRunnable(this, 0));
                        this.fragment.taskRunning = false;

                        // Outcomes: success refreshes the list (code 1); a failure with any source
                        // loaded refreshes and offers retry (code 2); a failure with a non-empty
                        // Services.quakes offers retry (code 3); a failure with neither shows the
                        // error layout (code 4).
                        if (Services.fetchSucceeded)
                        {
                            Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new TaskUiRunnable(this, 1));
                        } else if (Services.fetchFailed)
                        {
                            if (Services.seismicPortalLoaded
                                    || Services.irscLoaded
                                    || Services.usgsLoaded)
                            {
                                Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new TaskUiRunnable(this, 2));
                            } else if (Services.quakes != null
                                    && Services.quakes.size() > 0)
                            {
                                Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new TaskUiRunnable(this, 3));
                            } else
                            {
                                Objects.requireNonNull(this.fragment.getActivity()).runOnUiThread(new TaskUiRunnable(this, 4));
                            }
                        }

                        // Timer.cancel stops fragment.fetchTimer from running any more scheduled
                        // tasks, and purge removes the cancelled tasks from its queue.
                        this.fragment.fetchTimer.cancel();
                        this.fragment.fetchTimer.purge();
                    }
                } catch (Exception e)
                {
                    // Exceptions are reported here rather than thrown, because an uncaught
                    // exception in a TimerTask ends the Timer's thread.
                    ErrorReporter.getInstance().report(e);
                }
                break;
        }
    }

    /**
     * Runs callback for the specified action.
     */
    public final void runAction()
    {
        // Runs on the UI thread through TimerActionRunnable or TaskUiRunnable code 0. Action 0
        // refreshes the list, action 1 hides the new-quakes button, and every other action stops
        // the swipe-refresh indicator.
        switch (this.action)
        {
            case 0:
                this.fragment.refreshList(false, false);
                break;
            case 1:
                this.fragment.newQuakesButton.setVisibility(View.GONE);
                break;
            default:
                this.fragment.swipeRefresh.setRefreshing(false);
                break;
        }
    }

}
