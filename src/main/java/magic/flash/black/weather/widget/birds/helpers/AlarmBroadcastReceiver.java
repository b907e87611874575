/*
 * Handles two broadcasts: the system boot broadcast, and the alarm from AlarmService, whose action
 * is the package name. The unlock total is the stored count plus a count from resources, compared
 * with the number of designFont entries. On boot, the alarm is set again while designs remain
 * locked, because AlarmManager alarms are cleared by a reboot. On the alarm, it posts a
 * notification that opens GridView, sets another alarm if a design is still locked, and stores the
 * count plus one.
 */
package magic.flash.black.weather.widget.birds.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import magic.flash.black.weather.widget.birds.GridView;
import magic.flash.black.weather.widget.birds.R;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	private static SharedPreferences sharedpreferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onReceive(Context context, Intent intent) {
		sharedpreferences = context.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		// Integer.parseInt throws NumberFormatException if app_number_unlocked is not a plain
		// integer; for example, stored 2 plus resource 3 gives 5.
		int numOfUnlocked = sharedpreferences.getInt(Constants.UNLOCKED_VALUE, 0)
				+ Integer.parseInt(context.getResources().getString(R.string.app_number_unlocked));
		// set alarm if not full version
		if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
			if (numOfUnlocked < context.getResources().getStringArray(R.array.designFont).length) {
				// set next alarm for notification
				AlarmService alarm = new AlarmService(context);
				alarm.stopAlarm();
				alarm.startAlarm();

			}

		}

		if (intent.getAction().equalsIgnoreCase(context.getPackageName())) {
			//Build Notification
	        Intent resultIntent = new Intent(context, GridView.class);
			
	        // The two flags are distinct bits, so adding them equals OR-ing them; GridView opens
	        // in a fresh task that replaces any existing one.
	        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK); 
	        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			//to unlock one more skin, set another alarm
			 NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon100)
                .setContentTitle(context.getString(R.string.app_notificationTitle))
                .setContentText(context.getString(R.string.app_notificationText))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
                
                builder.setContentIntent(resultPendingIntent);
			// With the fixed id 1250, a new notification replaces an earlier unread one instead of
			// stacking.
			mNM.notify(1250, builder.build());
			AlarmService alarm = new AlarmService(context);
			// Adds 1 for the unlock this alarm grants; with 5 of 8 unlocked, 6 < 8, so another
			// alarm is set, but at 7 of 8 none is.
			if (numOfUnlocked + 1 < context.getResources().getStringArray(R.array.designFont).length) {
				// set next alarm for notification
				alarm.stopAlarm();
				alarm.startAlarm();

			}
			// save to shared preferenced and show it to our main activity(gridview)
			editor.putInt(Constants.UNLOCKED_VALUE, sharedpreferences.getInt(Constants.UNLOCKED_VALUE, 0) + 1);
			editor.commit();
		}

	}

}
