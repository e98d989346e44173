/*
 * Forwards two builder setters, the contextual-actions switch and the bubble metadata, to
 * Notification.Builder and returns the builder the setter returns.
 */
package notification;

import android.app.Notification;

/**
 * Stand-in for androidx.core.app.NotificationCompatBuilder.Api29Impl.
 */
public final class BuilderCompatQ {
    public static Notification.Builder setAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean allowed) {
        return builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static Notification.Builder setBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata data) {
        return builder.setBubbleMetadata(data);
    }
}
