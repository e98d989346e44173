/*
 * Runs a foreground service that shows an ongoing notification with a minutes:seconds countdown
 * and owns a TimeoutTimer. onCreate builds the first notification for 600 seconds, puts the
 * service in the foreground with it, and only then creates and starts the timer; onDestroy cancels
 * the timer and removes notification 102. buildNotification creates the channel and a
 * NotificationParams cached in notificationState the first time it runs with no cached state.
 * Later calls reuse that state, write new content text and build a fresh Notification through the
 * compat builder helpers. Removing the app's task stops the service.
 */
package com.brilaria.it1.session;

import compat.ForegroundCompat;

import app.error.ProtocolMappers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.brilaria.ui.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.connection.TimeoutTimer;

import androidx.collection.ArraySet;

import notification.NotificationParams;
import notification.BuilderCompatL;
import notification.BuilderCompatM;
import notification.BuilderCompatN;
import notification.BuilderCompatO;
import notification.BuilderCompatP;
import notification.BuilderCompatQ;

public class SessionService extends Service {
	/**
	 * Null until onCreate runs, which is why onDestroy checks it before cancelling.
	 */
	public TimeoutTimer timer = null;
	/**
	 * Notification template and fields built on the first buildNotification call, so later calls
	 * skip channel creation and setup and only replace the content text.
	 */
	public NotificationParams notificationState = null;

	@Override
	public final IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// 600 seconds is shown as "10:00", because 600 / 60 = 10 and 600 % 60 = 0.
		Notification notification = buildNotification(600L);

		// On Q and later the compat helper starts the foreground; below Q the two-argument
		// startForeground is used with id 102, the same id onDestroy cancels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ForegroundCompat.startForeground(this, notification);
		}
		else {
			startForeground(102, notification);
		}

		// The timer is created after the service is already in the foreground, so the notification
		// exists before any countdown runs.
		timer = new TimeoutTimer(this);
		timer.start();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public final void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Id 102 matches the one given to startForeground, so this removes the countdown
			// notification.
			notificationManager.cancel(102);
		}

		super.onDestroy();
	}

	@Override
	public final void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Swiping the app away from recents stops the service, which then runs onDestroy and its
		// cleanup.
		stopSelf();
	}

	@Override
	public final boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Returns null if the notification manager is unavailable while nothing is cached yet; since
	 * notificationState stays null then, a later call retries the setup. The seconds are split
	 * into minutes and zero-padded seconds, e.g. 125 gives "2:05".
	 */
	public final Notification buildNotification(long timeLeftInSeconds) {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		int sdkInt = Build.VERSION.SDK_INT;
		// From S on a PendingIntent must declare its mutability, so FLAG_MUTABLE is passed there;
		// older versions use FLAG_UPDATE_CURRENT so an existing matching intent is updated.
		PendingIntent pendingIntent = sdkInt >= Build.VERSION_CODES.S
				? PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE)
				: PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final String notificationChannelID = "session_service_channel";

		NotificationParams notificationParams = notificationState;
		// Runs only while nothing is cached: creates the channel and fills a new params object;
		// once cached, later calls go straight to the text update.
		if (notificationParams == null) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null) {
				return null;
			}
			notificationManager.createNotificationChannel(new NotificationChannel(
					notificationChannelID, "Session Service Channel", NotificationManager.IMPORTANCE_DEFAULT
			));
			notificationParams = new NotificationParams();

			notificationParams.actions = new ArrayList<>();
			notificationParams.persons = new ArrayList<>();
			notificationParams.invisibleActions = new ArrayList<>();
			notificationParams.showWhen = true;
			notificationParams.notification = new Notification();
			notificationParams.context = this;
			notificationParams.channelId = notificationChannelID;
			notificationParams.notification.when = System.currentTimeMillis();
			notificationParams.notification.audioStreamType = -1;
			notificationParams.people = new ArrayList<>();
			notificationParams.allowContextualActions = true;

			// The object is cached before its remaining fields are set, but they are set on that
			// same object, so the cache holds them too.
			notificationState = notificationParams;

			notificationParams.notification.icon = 2131689472;
			notificationParams.contentIntent = pendingIntent;
			// Ongoing keeps the user from dismissing it, and only-alert-once keeps each text
			// refresh from alerting again.
			notificationParams.notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
			CharSequence title = getString(2131886200);
			// The title is cut to at most 5120 characters; the content text below gets the same
			// cap.
			if (title != null && title.length() > 5120) {
				title = title.subSequence(0, 5120);
			}
			notificationParams.contentTitle = title;
		}

		// Label string, two spaces, then minutes and two-digit seconds; e.g. 61 seconds becomes
		// "1:01".
		String timeFormat = String.format(
				Locale.getDefault(), "%s:  %d:%02d", getString(2131886466),
				timeLeftInSeconds / 60, timeLeftInSeconds % 60);

		if (timeFormat.length() > 5120) {
			timeFormat = String.valueOf(timeFormat.subSequence(0, 5120));
		}
		notificationParams.contentText = timeFormat;

		new ArrayList<>();
		Bundle extras = new Bundle();
		Context context = notificationParams.context;
		String channelId = notificationParams.channelId;
		Notification.Builder builder = BuilderCompatP.createBuilder(context, channelId);
		Notification notification = notificationParams.notification;
		// Copies the cached template and params onto a fresh builder; flag bits become builder
		// booleans, e.g. FLAG_ONGOING_EVENT set gives setOngoing(true).
		builder.setWhen(notification.when)
				.setSmallIcon(notification.icon, notification.iconLevel)
				.setContent(notification.contentView)
				.setTicker(notification.tickerText, null)
				.setVibrate(notification.vibrate)
				.setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
				.setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
				.setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.setDefaults(notification.defaults)
				.setContentTitle(notificationParams.contentTitle)
				.setContentText(notificationParams.contentText)
				.setContentInfo(null)
				.setContentIntent(notificationParams.contentIntent)
				.setDeleteIntent(notification.deleteIntent)
				.setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
				.setNumber(0)
				.setProgress(0, 0, false);
		BuilderCompatN.setLargeIcon(builder, null);
		builder.setSubText(null).setUsesChronometer(false).setPriority(0);

		// actions are not supported here
		Iterator actionIterator = notificationParams.actions.iterator();
		if (actionIterator.hasNext()) {
			ProtocolMappers.checkNullObject(actionIterator.next());
			throw null;
		}

		Bundle paramExtras = notificationParams.extras;
		if (paramExtras != null) {
			extras.putAll(paramExtras);
		}
		builder.setShowWhen(notificationParams.showWhen);
		BuilderCompatL.setLocalOnly(builder, false);
		BuilderCompatL.setGroup(builder, null);
		BuilderCompatL.setSortKey(builder, null);
		BuilderCompatL.setGroupSummary(builder, false);
		BuilderCompatM.setCategory(builder, null);
		BuilderCompatM.setColor(builder, 0);
		BuilderCompatM.setVisibility(builder, 0);
		BuilderCompatM.setPublicVersion(builder, null);
		BuilderCompatM.setSound(builder, notification.sound, notification.audioAttributes);

		ArrayList people = notificationParams.people;
		ArrayList persons = notificationParams.persons;
		// Below API 28 the persons list is folded into the people list; when both exist they are
		// merged through an ArraySet, so an entry present in both appears once.
		if (sdkInt < 28) {
			ArrayList list;
			if (persons == null) {
				list = null;
			} else {
				int size = persons.size();
				list = new ArrayList<>(size);
				Iterator personIterator = persons.iterator();
				if (personIterator.hasNext()) {
					ProtocolMappers.checkNullObject(personIterator.next());
					throw null;
				}
			}
			if (list != null) {
				if (people == null) {
					people = list;
				} else {
					// merge both lists without duplicates
					int size = list.size();
					int capacity = people.size() + size;
					// The merged list follows the set's order, not the order of either input list.
					ArraySet merged = new ArraySet(capacity);
					merged.addAll(list);
					merged.addAll(people);
					people = new ArrayList<>(merged);
				}
			}
		}
		if (people != null && !people.isEmpty()) {
			Iterator peopleIterator = people.iterator();
			while (peopleIterator.hasNext()) {
				// Each entry is cast to String, so the people list must hold strings.
				BuilderCompatM.addPerson(builder, (String) peopleIterator.next());
			}
		}

		ArrayList invisibleActions = notificationParams.invisibleActions;
		// Invisible actions go under the "android.car.EXTENSIONS" bundle: one copy is stored in
		// the cached params extras, another in the local extras bundle.
		if (invisibleActions.size() > 0) {
			if (notificationParams.extras == null) {
				notificationParams.extras = new Bundle();
			}
			Bundle carExtensions = notificationParams.extras.getBundle("android.car.EXTENSIONS");
			if (carExtensions == null) {
				carExtensions = new Bundle();
			}
			Bundle carExtensionsCopy = new Bundle(carExtensions);
			Bundle invisibleBundle = new Bundle();
			if (invisibleActions.size() > 0) {
				Integer.toString(0);
				ProtocolMappers.checkNullObject(invisibleActions.get(0));
				new Bundle();
				throw null;
			}
			carExtensions.putBundle("invisible_actions", invisibleBundle);
			carExtensionsCopy.putBundle("invisible_actions", invisibleBundle);
			if (notificationParams.extras == null) {
				notificationParams.extras = new Bundle();
			}
			notificationParams.extras.putBundle("android.car.EXTENSIONS", carExtensions);
			extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
		}

		int sdkLevel = Build.VERSION.SDK_INT;
		builder.setExtras(notificationParams.extras);
		BuilderCompatO.setRemoteInputHistory(builder, null);
		BuilderCompatP.setBadgeIconType(builder, 0);
		BuilderCompatP.setSettingsText(builder, null);
		BuilderCompatP.setShortcutId(builder, null);
		BuilderCompatP.setTimeoutAfter(builder, 0L);
		BuilderCompatP.setGroupAlertBehavior(builder, 0);
		// With a non-empty channel id, sound, defaults, lights and vibration are cleared on the
		// builder, leaving them to the channel.
		if (!TextUtils.isEmpty(channelId)) {
			builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
		}
		// From API 28 on, persons are handled here instead of being merged into people above.
		if (sdkLevel >= 28) {
			Iterator personIterator = persons.iterator();
			if (personIterator.hasNext()) {
				ProtocolMappers.checkNullObject(personIterator.next());
				throw null;
			}
		}
		// Contextual actions and bubble metadata exist only on API 29 and later.
		if (sdkLevel >= 29) {
			BuilderCompatQ.setAllowSystemGeneratedContextualActions(builder, notificationParams.allowContextualActions);
			BuilderCompatQ.setBubbleMetadata(builder, null);
		}
		return builder.build();
	}
}
