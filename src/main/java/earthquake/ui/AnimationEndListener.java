/*
 * Hides a view once an animation ends, for use as an AnimationListener. Mode 0 hides the status
 * label of the MapReadyCallback's Details screen, and any other mode makes an ImageView fully
 * transparent. The start and repeat callbacks do nothing.
 */
package earthquake.ui;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class AnimationEndListener implements Animation.AnimationListener {

    public final int mode;
    public final Object target;

    public AnimationEndListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int mode = this.mode;
        Object target = this.target;
        // target must match the mode: mode 0 expects a MapReadyCallback and any other mode an
        // ImageView. Otherwise the cast throws.
        switch (mode) {
            default:
                ((ImageView) target).setAlpha(0.0f);
                break;
            case 0:
                ((MapReadyCallback) target).details.statusLabel.setVisibility(View.INVISIBLE);
        }
    }
}
