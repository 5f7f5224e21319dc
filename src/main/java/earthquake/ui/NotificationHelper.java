/*
 * Static one-call wrappers around notification-channel, vibration and StrictMode APIs; the class
 * is abstract and holds no state. Every wrapped API exists only from API 26, so callers must check
 * the version first.
 */
package earthquake.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.StrictMode;
import android.os.VibrationEffect;

public abstract class NotificationHelper {

    public static NotificationChannel createChannel(String channelId, String channelName) {
        // IMPORTANCE_NONE gives a channel whose notifications are not shown; createHighChannel
        // below differs only in using IMPORTANCE_HIGH.
        return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
    }

    public static void setPublicLockscreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static NotificationChannel createHighChannel(String channelId, String channelName) {
        return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
    }

    public static VibrationEffect createOneShotVibration(long milliseconds) {
        return VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void clearSound(NotificationChannel channel) {
        // Passing null for both the sound and its audio attributes makes the channel silent.
        channel.setSound(null, null);
    }

    public static void enableUnbufferedIoCheck(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }
}
