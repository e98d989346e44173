/*
 * Forwards setRemoteInputHistory to Notification.Builder, passing the text array through, and
 * returns the builder.
 */
package notification;

import android.app.Notification;

/**
 * Stand-in for androidx.core.app.NotificationCompatBuilder.Api24Impl.
 */
public final class BuilderCompatO {
    public static Notification.Builder setRemoteInputHistory(Notification.Builder builder, CharSequence[] text) {
        return builder.setRemoteInputHistory(text);
    }
}
