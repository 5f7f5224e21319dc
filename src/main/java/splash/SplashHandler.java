package splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The launch screen before API 31, where the window background of the launch theme is the splash.
 * It stays on screen while the condition holds: the activity's first frame is held back until then.
 */
public class SplashHandler {
    public final Activity activity;

    public SplashHandler(Activity activity) {
        this.activity = activity;
    }

    /** Called before super.onCreate. The app's theme is the one in the manifest, so nothing changes here. */
    public void install() {
    }

    public void setKeepOnScreenCondition(KeepOnScreenCondition condition) {
        View content = this.activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (condition.shouldKeepOnScreen()) {
                    return false;
                }
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public interface KeepOnScreenCondition {
        boolean shouldKeepOnScreen();
    }
}
