/*
 * Hides a given TextView when the animation it listens to ends; the start and repeat callbacks do
 * nothing.
 */
package earthquake.ui;

import android.view.animation.Animation;
import android.widget.TextView;

public final class TextViewHider implements Animation.AnimationListener {

    public final TextView textView;

    public TextViewHider(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        this.textView.setVisibility(TextView.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
