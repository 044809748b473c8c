package com.garmerel.neonalarm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmerel.neonalarm.WakeUpActivity;
import com.garmerel.neonalarm.model.AlarmPlaner;

/**
 * Receives the alarm that AlarmPlaner sets and opens the ringing screen for that alarm; after the
 * phone restarts, plans the alarms again.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// after a restart nothing is planned
			new AlarmPlaner(context).planAll(true);
			return;
		}
		Intent wakeUp = new Intent(context, WakeUpActivity.class);
		wakeUp.putExtra("alarmID", intent.getIntExtra("alarmID", 0));
		wakeUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(wakeUp);
	}
}
