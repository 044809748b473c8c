/*
 * Reads the alarm id and the snooze start and end from each start intent. Before the end it posts
 * an ongoing notification whose progress is the elapsed part of the snooze, in percent. At or past
 * the end it cancels the repeating service alarm and removes the notification. Either way it stops
 * for that start and is not restarted if killed.
 */
package com.garmerel.neonalarm.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.garmerel.neonalarm.R;

/**
 * Started by the ringing screen on snooze and again by AlarmManager every 1/200 of the snooze.
 * Each start shows how much of the snooze has passed; at "endTime" the repeating alarm is
 * cancelled and the notification removed.
 */
public class NotificationProgressService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int alarmID = intent.getIntExtra("alarmID", 0);
			long snoozeTime = intent.getLongExtra("snoozeTime", 0);
			long endTime = intent.getLongExtra("endTime", 0);
			long now = System.currentTimeMillis();
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			if (now >= endTime) {
				// Extras take no part in PendingIntent matching, so this bare intent with request
				// code 0 finds the scheduled one. FLAG_NO_CREATE gives null when none exists.
				PendingIntent pending = PendingIntent.getService(this, 0,
						new Intent(this, NotificationProgressService.class), PendingIntent.FLAG_NO_CREATE);
				if (pending != null) {
					((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pending);
					pending.cancel();
				}
				// The notification id is the alarm id plus 200, so alarm 1 uses 201.
				nm.cancel(alarmID + 200);
			} else {
				int minutes = (int) ((endTime - snoozeTime) / 60000);
				// Percent elapsed: 300000 ms gone of a 600000 ms snooze gives 50.
				int passed = (int) ((now - snoozeTime) * 100 / (endTime - snoozeTime));
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_snooze_notification_small)
						.setContentTitle(getResources().getQuantityString(R.plurals.alarm_snoozed_by, minutes, minutes))
						.setProgress(100, passed, false)
						.setOngoing(true);
				nm.notify(alarmID + 200, builder.build());
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
