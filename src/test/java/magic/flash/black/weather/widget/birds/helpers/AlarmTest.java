/*
 * Robolectric tests of the alarm that raises the unlocked count. Only the first MainActivity start
 * may schedule it. Firing it posts notification 1250, adds one to UNLOCKED_VALUE in shared
 * preferences, and schedules the next alarm until the count reaches three. Tapping the
 * notification opens GridView, which clears it. A boot broadcast reschedules the alarm only while
 * the count is below three. Every test works on the same application's alarm shadow, notification
 * manager and preferences through the fields, and Robolectric gives each test a fresh application.
 */
package magic.flash.black.weather.widget.birds.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import magic.flash.black.weather.widget.birds.GridView;
import magic.flash.black.weather.widget.birds.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private final SharedPreferences prefs = app.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);

	/** Delivers the scheduled unlock alarm as the system does. */
	private void fireScheduledAlarm() throws PendingIntent.CanceledException {
		// getNextScheduledAlarm takes the alarm off the shadow's list, so a later peek sees only
		// an alarm that was set anew. send delivers the PendingIntent at once, because no clock
		// runs.
		alarms.getNextScheduledAlarm().operation.send();
		// Delivery is queued on the main looper, and idling runs the receiver before the caller's
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlyTheFirstStartSchedulesTheUnlockAlarm() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// get removes the alarm the first start set, so the null peek on the next line proves
		// exactly one was set.
		assertNotNull(alarms.getNextScheduledAlarm());
		assertNull(alarms.peekNextScheduledAlarm());

		Robolectric.buildActivity(MainActivity.class).setup();
		// The second activity shares the first one's preferences, and its start must leave the
		// alarm list empty.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void alarmNotifiesUnlocksADesignAndSetsTheNext() throws Exception {
		new AlarmService(app).startAlarm();
		fireScheduledAlarm();

		Notification notification = shadowOf(notifications).getNotification(1250);
		assertNotNull(notification);
		// The count starts at 0 in fresh preferences, so one firing gives 1.
		assertEquals(1, prefs.getInt(Constants.UNLOCKED_VALUE, 0));
		assertNotNull(alarms.peekNextScheduledAlarm());

		// getSavedIntent reads the Intent wrapped in the notification's PendingIntent, so the
		// activity can be launched with it directly.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GridView.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(GridView.class, tap).setup();
		// Starting GridView from that intent must cancel notification 1250.
		assertNull(shadowOf(notifications).getNotification(1250));
	}

	@Test
	public void unlockingTheLastDesignSetsNoFurtherAlarm() throws Exception {
		// Starting at 2, one firing makes 3, and the test expects no further alarm at that count.
		prefs.edit().putInt(Constants.UNLOCKED_VALUE, 2).commit();
		new AlarmService(app).startAlarm();
		fireScheduledAlarm();

		assertEquals(3, prefs.getInt(Constants.UNLOCKED_VALUE, 0));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void bootSetsTheAlarmOnlyWhileDesignsRemainLocked() {
		// sendBroadcast only queues delivery, and idling the looper runs the boot receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarms.getNextScheduledAlarm());

		// At count 3 the boot receiver must set nothing. The earlier alarm was already removed by
		// get, so the null peek covers only this second boot.
		prefs.edit().putInt(Constants.UNLOCKED_VALUE, 3).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
