package com.garmerel.neonalarm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmerel.neonalarm.WakeUpActivity;

/**
 * Receives the alarm that AlarmPlaner sets and opens the ringing screen for that alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent wakeUp = new Intent(context, WakeUpActivity.class);
		wakeUp.putExtra("alarmID", intent.getIntExtra("alarmID", 0));
		wakeUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(wakeUp);
	}
}
