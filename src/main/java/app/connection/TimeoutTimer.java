/*
 * Counts down ten minutes (600000 ms) in one-second ticks for a SessionService. Each tick
 * refreshes notification 102 with the whole seconds left and, while heartbeats stay enabled, may
 * send a protocol-5 keep-alive through the ConnectionManager singleton. When the countdown ends, a
 * timeout action is broadcast, the notification is cancelled and the service stops itself.
 */
package app.connection;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.CountDownTimer;

import app.error.ProtocolMappers;
import app.io.RequestWriter;

import com.brilaria.it1.session.SessionService;

import app.common.AppLog;

public final class TimeoutTimer extends CountDownTimer {
    public final SessionService service;

    /**
     * Starts true. Once the catch clears it, onTick returns before reaching the send, so nothing
     * in this class sets it back.
     */
    public boolean heartbeatEnabled = true;

    public TimeoutTimer(SessionService service) {
        super(600000L, 1000L);
        this.service = service;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        SessionService sessionService = this.service;
        // Without the notification service, the whole tick is skipped, including the keep-alive.
        NotificationManager notificationManager = (NotificationManager)sessionService.getSystemService("notification");
        if (notificationManager == null) {
            return;
        }

        // Integer division truncates: 15999 ms gives 15 seconds.
        long seconds = millisUntilFinished / 1000L;
        Notification notification = this.service.buildNotification(seconds);
        notificationManager.notify(102, notification);
        if (!heartbeatEnabled) {
            return;
        }

        // Keep-alive every eighth second; a failed send stops further ones
        if (seconds <= 7L || seconds % 8L != 0L) {
            return;
        }
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        try {
            // Current time in whole seconds since the epoch, narrowed to int.
            int gmtDate = (int) (System.currentTimeMillis() / 1000L);
            RequestWriter request = new RequestWriter();
            // Message body: the zero int, the protocol number mapped through toOffset100, then the
            // timestamp; finishMessage closes the message before it is sent.
            request.protocol = 5;
            request.resetBuffer();
            request.putInt(0);
            request.putInt(ProtocolMappers.toOffset100(request.protocol));
            request.putInt(gmtDate);
            request.finishMessage();
            connectionManager.sendRequest(request);
            heartbeatEnabled = true;
        } catch (Exception error) {
            AppLog.v(connectionManager, error);
            heartbeatEnabled = false;
        }
    }

    @Override
    public final void onFinish() {
        Intent intent = new Intent();
        // The broadcast goes out before the notification-manager check, so receivers learn of the
        // timeout even when the service is not stopped here.
        intent.setAction("com.brilaria.doublemcme" + ".SessionService.timeout");
        SessionService sessionService = this.service;
        sessionService.sendBroadcast(intent);
        NotificationManager notificationManager = (NotificationManager)service.getSystemService("notification");
        if (notificationManager == null) {
            return;
        }

        // Runs only when the notification manager exists.
        notificationManager.cancel(102);
        service.stopSelf();
    }
}
