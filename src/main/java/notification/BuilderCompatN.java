/*
 * Forwards setLargeIcon to Notification.Builder, taking an Icon object rather than a bitmap, and
 * returns the builder.
 */
package notification;

import android.app.Notification;
import android.graphics.drawable.Icon;

/**
 * Stand-in for androidx.core.app.NotificationCompatBuilder.Api23Impl.
 */
public final class BuilderCompatN {
    public static Notification.Builder setLargeIcon(Notification.Builder builder, Icon icon) {
        return builder.setLargeIcon(icon);
    }
}
