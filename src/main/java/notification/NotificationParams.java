/*
 * Plain mutable holder with no logic: the caller sets each field before building. No field has an
 * initializer, so the lists, extras, context and intent start null and both booleans start false.
 * The lists are raw ArrayLists, so their element types are not checked.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the fields of androidx.core.app.NotificationCompat.Builder that SessionService fills
 * before it builds its notification.
 */
public final class NotificationParams {
    public ArrayList actions;
    public ArrayList persons;
    public ArrayList invisibleActions;
    public ArrayList people;
    public boolean showWhen;
    public boolean allowContextualActions;
    public Notification notification;
    public Context context;
    public String channelId;
    public PendingIntent contentIntent;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public Bundle extras;
}
