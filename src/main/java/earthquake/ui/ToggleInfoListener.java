/*
 * Each click flips about.isExpanded and then shows one of infoText and backToHome while hiding the
 * other, fading in whichever appears. The open state lives on the About activity, not in this
 * listener.
 */
package earthquake.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import me.belmenix.earthquaketracker.About;

/**
 * Info button of the About screen: opens the info text (hiding the way back home and scrolling
 * down to it) or closes it again.
 */
public final class ToggleInfoListener implements View.OnClickListener {
    public final About about;
    public final TextView infoText;
    public final ImageButton infoButton;
    public final LinearLayout backToHome;
    public final ScrollView scrollView;

    public ToggleInfoListener(About about, TextView infoText, ImageButton infoButton, LinearLayout backToHome, ScrollView scrollView) {
        this.about = about;
        this.infoText = infoText;
        this.infoButton = infoButton;
        this.backToHome = backToHome;
        this.scrollView = scrollView;
    }

    @Override
    public void onClick(View view) {
        // Flipped before the test, so the branch follows the new state: a click while isExpanded
        // is false opens the text.
        about.isExpanded = !about.isExpanded;
        if (about.isExpanded) {
            infoText.setVisibility(View.VISIBLE);
            backToHome.setVisibility(View.GONE);
            YoYo.with(Techniques.FadeIn).duration(500).repeat(0).playOn(infoText);
            // Posted so the scroll runs after layout has measured the now visible infoText;
            // scrolling at once would use the old, shorter content height.
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        } else {
            infoText.setVisibility(View.GONE);
            backToHome.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(500).repeat(0).playOn(backToHome);
        }
    }
}
