package splash;

import android.app.Activity;

/**
 * The launch screen from API 31, which the system draws itself; it is held the same way, by
 * holding back the activity's first frame.
 */
public class SplashScreenHandler extends SplashHandler {
    public SplashScreenHandler(Activity activity) {
        super(activity);
    }
}
