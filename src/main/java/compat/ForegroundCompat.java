package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** The foreground start of API 34 and later, which names the service's type. */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    public static void startForeground(Service service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
