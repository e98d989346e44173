/*
 * Static wrappers for the group and local-only setters of Notification.Builder. Each forwards its
 * one argument to the builder and returns what the setter returns, so calls can be chained on a
 * single builder.
 */
package notification;

import android.app.Notification;

/**
 * Stand-in for androidx.core.app.NotificationCompatBuilder.Api20Impl: static calls on
 * Notification.Builder.
 */
public final class BuilderCompatL {
    public static Notification.Builder setLocalOnly(Notification.Builder builder, boolean localOnly) {
        return builder.setLocalOnly(localOnly);
    }

    public static Notification.Builder setGroup(Notification.Builder builder, String groupKey) {
        return builder.setGroup(groupKey);
    }

    public static Notification.Builder setSortKey(Notification.Builder builder, String sortKey) {
        return builder.setSortKey(sortKey);
    }

    /**
     * A summary is matched to its children through the key given to setGroup, so the summary and
     * the children need the same group key.
     */
    public static Notification.Builder setGroupSummary(Notification.Builder builder, boolean isGroupSummary) {
        return builder.setGroupSummary(isGroupSummary);
    }
}
