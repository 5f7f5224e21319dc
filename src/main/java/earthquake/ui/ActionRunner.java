/*
 * Runs one of five actions chosen by kind, casting target to the type that kind needs, so pairing
 * a kind with the wrong target throws ClassCastException only when run() executes. Kind 0
 * relaunches the app from a Restart screen, kind 1 refreshes a Search's filtered results through a
 * RefreshTask, kind 2 may post a battery-optimization notification, kind 3 leaves Settings for
 * Restart, and any other kind delegates to FetchTimerTask.runAction().
 */
package earthquake.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import me.belmenix.earthquaketracker.R;
import me.belmenix.earthquaketracker.Restart;
import me.belmenix.earthquaketracker.Search;
import me.belmenix.earthquaketracker.Services;
import me.belmenix.earthquaketracker.Settings;
import me.belmenix.earthquaketracker.Splash;

public final class ActionRunner implements Runnable {

    public final int kind;
    public final Object target;

    public ActionRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Restart restart = (Restart) target;
                Intent intent = new Intent(restart, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Splash is started before the process exits, and the NEW_TASK and CLEAR_TASK
                // flags open it in a fresh task with the old activities removed; exiting first
                // would end the app without relaunching it.
                restart.startActivity(intent);
                Runtime.getRuntime().exit(0);
                break;
            }
            case 1:
                ((Search) ((RefreshTask) target).target). showFilteredResults(false);
                break;
            case 2: {
                Services services = (Services) target;
                Context context = Services.appContext;
                // isIgnoringBatteryOptimizations exists only from API 23 (M), so the version test
                // must come first; the && short-circuits on older devices and no notification is
                // posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                        .isIgnoringBatteryOptimizations(context.getPackageName())) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + services.getPackageName()));
                    Services.showNotification(services.getString(2131820633), services.getString(2131820587), intent,
                            false, services.getString(2131820696));
                }
                break;
            }
            case 3: {
                Settings settings = (Settings) target;
                settings.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                settings.startActivity(new Intent(settings, Restart.class));
                settings.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                settings.finish();
                break;
            }
            default:
                ((FetchTimerTask) target).runAction();
                break;
        }
    }
}
