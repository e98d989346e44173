/*
 * Static wrappers for the category, color, visibility, public-version, sound and person setters of
 * Notification.Builder. Each forwards its arguments and returns the builder the setter returns, so
 * calls chain.
 */
package notification;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

/**
 * Stand-in for androidx.core.app.NotificationCompatBuilder.Api21Impl: static calls on
 * Notification.Builder.
 */
public final class BuilderCompatM {
    public static Notification.Builder setCategory(Notification.Builder builder, String category) {
        return builder.setCategory(category);
    }

    public static Notification.Builder setColor(Notification.Builder builder, int argb) {
        return builder.setColor(argb);
    }

    public static Notification.Builder setVisibility(Notification.Builder builder, int visibility) {
        return builder.setVisibility(visibility);
    }

    /**
     * The notification given here is what the system shows in place of this one on a secure lock
     * screen when the visibility is private.
     */
    public static Notification.Builder setPublicVersion(Notification.Builder builder, Notification n) {
        return builder.setPublicVersion(n);
    }

    /**
     * The attributes go with the sound URI in a single call.
     */
    public static Notification.Builder setSound(Notification.Builder builder, Uri sound, AudioAttributes audioAttributes) {
        return builder.setSound(sound, audioAttributes);
    }

    public static Notification.Builder addPerson(Notification.Builder builder, String uri) {
        return builder.addPerson(uri);
    }
}
