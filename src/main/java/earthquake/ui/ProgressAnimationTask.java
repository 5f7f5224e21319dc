/*
 * Timer task whose run hands runAction to the activity's UI thread in every branch, so all of its
 * view work runs there. Action 0 starts an interstitial ad load when a show is requested, ads are
 * enabled and the interval has passed; AdLoadCallback receives the result. Actions 1 and 2 may
 * light one of the activity's progress spinners at random. Any other code moves a pending selected
 * text into the search field.
 */
package earthquake.ui;

import android.widget.ProgressBar;

import java.util.Random;
import java.util.TimerTask;

import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Main;

public final class ProgressAnimationTask extends TimerTask
{
    public static final int ACTION_NONE;

    public final int action;
    public final Main activity;

    static
    {
        ACTION_NONE = 0;
    }

    public ProgressAnimationTask(Main activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Runs callback for the specified action.
     */
    public final void runAction()
    {
        switch (this.action)
        {
            case 0:
                if (Main.interstitialMustShow)
                {
                    // The flag is cleared before the checks, so a request that fails the enabled
                    // or interval test is dropped rather than retried on the next tick.
                    Main.interstitialMustShow = false;
                    if (QuakeUtils.interstitialAdsEnabled && this.activity.isIntervalElapsed("Ads_Interstitial_Latest_Show_Time", this.activity.interstitialIntervalDivisor))
                    {
                        AdRequest.Builder requestBuilder = new AdRequest.Builder();
                        AdRequest request = requestBuilder.build();
                        // The load completes later through AdLoadCallback, which stores the ad and
                        // sets Main.interstitialReady.
                        InterstitialAd.load(this.activity, QuakeUtils.interstitialAdUnitId, request, new AdLoadCallback());
                    }
                }
                break;
            case 1:
            {
                // Action 1 first makes every bar fully transparent, so afterwards at most one
                // spinner has a visible alpha; action 2 skips this step and can add to spinners
                // already shown.
                for (ProgressBar bar : this.activity.progressBars)
                {
                    bar.setAlpha(0.0F);
                }
                // nextInt(12) returns 0 to 11, so progressBars needs at least 12 entries.
                // nextInt(spinnerChance) == 1 hits about once in spinnerChance runs: spinnerChance
                // 4 lights a bar on about a quarter of runs, and spinnerChance 1 never does
                // because nextInt(1) is always 0. A value of 0 or less makes nextInt throw.
                int index = new Random().nextInt(12);
                if (new Random().nextInt(this.activity.spinnerChance) == 1)
                {
                    this.activity.progressBars[index].setIndeterminateDrawable(new Circle());
                    this.activity.progressBars[index].setAlpha(this.activity.spinnerAlpha);
                }
                break;
            }
            case 2:
            {
                int index = new Random().nextInt(12);
                if (new Random().nextInt(this.activity.spinnerChance) == 1)
                {
                    this.activity.progressBars[index].setIndeterminateDrawable(new Circle());
                    this.activity.progressBars[index].setAlpha(this.activity.spinnerAlpha);
                }
                break;
            }
            default:
            {
                // Main.selectedText is used once: search mode is turned on if needed, the text is
                // copied into searchInput, and the static is reset to empty so later runs skip it.
                String pending = Main.selectedText;
                if (pending != null && !pending.equals(""))
                {
                    this.activity.snackbarDismissed = true;
                    if (!Main.searchMode)
                    {
                        this.activity.toggleSearchMode();
                    }
                    this.activity.searchInput.setText(Main.selectedText);
                    Main.selectedText = "";
                }
                break;
            }
        }
    }

    @Override
    public final void run()
    {
        switch (this.action)
        {
            case 0:
                this.activity.runOnUiThread(this::runAction);
                break;
            case 1:
                this.activity.runOnUiThread(this::runAction);
                break;
            case 2:
                this.activity.runOnUiThread(this::runAction);
                break;
            default:
                this.activity.runOnUiThread(this::runAction);
                break;
        }
    }
}
