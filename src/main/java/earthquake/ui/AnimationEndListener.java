package earthquake.ui;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Only onAnimationEnd acts.
 */
public final class AnimationEndListener implements Animation.AnimationListener {

    public final int mode;
    public final Object obj;

    public AnimationEndListener(int mode, Object obj) {
        this.mode = mode;
        this.obj = obj;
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
        Object obj = this.obj;
        // obj's type must match the mode: mode 0 expects a MapReadyCallback and any other mode an
        // ImageView. Otherwise the cast throws.
        switch (mode) {
            default:
                ((ImageView) obj).setAlpha(0.0f);
                break;
            case 0:
                ((MapReadyCallback) obj).details.statusLabel.setVisibility(4);
        }
    }
}
