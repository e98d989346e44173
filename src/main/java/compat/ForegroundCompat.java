package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Stand-in for the API 29 helper that starts a service in the foreground with a service type. The
 * id 102 is the one SessionService and TimeoutTimer notify and cancel; the type matches the
 * manifest's foregroundServiceType (dataSync).
 */
public final class ForegroundCompat {
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(102, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
