package magic.flash.black.weather.widget.birds.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

/**
 * Schedules the broadcast that unlocks the next design.
 */
public class AlarmService {
	public Context context;
	public AlarmManager am;
	public PendingIntent mAlarmSender;

	public AlarmService(Context context) {
		this.context = context;
	}

	public void startAlarm() {
		// create new alarm date and time
		Calendar c = Calendar.getInstance();
		// The hour is checked one minute ahead, so 09:59 already falls in the 10h-20h range.
		c.add(Calendar.MINUTE, 1);
		// add identifier to broadcast intent
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.setAction(context.getPackageName());
		mAlarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		int hours;
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		if (currentHour < 10) { // in range of 00h-10h -> add to alarm 34
								// hours(next alarm in next day)
			hours = 34;
		} else if (currentHour < 20) { // in range of 10h-20h -> add to alarm
										// 24 hours
			hours = 24;
		} else { // after 20h -> add to alarm 14 hours
			// Examples: at 08:00, +34h gives 18:00 next day; at 22:00, +14h gives 12:00 next day.
			hours = 14;
		}
		// set alarm
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + hours * 60 * 60 * 1000, mAlarmSender);
	}

	public void stopAlarm() {
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(mAlarmSender);
		mAlarmSender = null;
		am = null;
	}
}
