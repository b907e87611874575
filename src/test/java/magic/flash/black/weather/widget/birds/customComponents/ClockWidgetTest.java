/*
 * Tests the widget provider through Robolectric's widget manager, which inflates the RemoteViews
 * so their image views can be inspected. Each test creates a widget, which runs enable and update,
 * then reads back bitmaps, the alarm and stored preferences. The StandIns rule serves weather for
 * the refresh test. The design checks only look at which drawable resource a bitmap was made from.
 */
package magic.flash.black.weather.widget.birds.customComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import magic.flash.black.weather.widget.birds.GridView;
import magic.flash.black.weather.widget.birds.MainActivity;
import magic.flash.black.weather.widget.birds.R;
import magic.flash.black.weather.widget.birds.StandIns;
import magic.flash.black.weather.widget.birds.helpers.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadows and preferences are taken from the same application instance that the provider
	 * uses.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	@Rule
	public final StandIns standIns = new StandIns();
	private final SharedPreferences prefs = app.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);

	/**
	 * Fails with ClassCastException if the view's drawable is not a bitmap.
	 */
	private Bitmap drawn(int widgetId, int viewId) {
		return ((BitmapDrawable) ((ImageView) widgets.getViewFor(widgetId).findViewById(viewId)).getDrawable())
				.getBitmap();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForStored(String temperature) throws InterruptedException {
		// Polls until the background refresh writes the expected text.
		StandIns.waitFor(() -> temperature.equals(prefs.getString(Constants.DESIGN_TEMP_VALUE_STRING, null)));
	}

	@Test
	public void placingMarksActiveDrawsTheFirstDesignAndTicksEachMinute() throws Exception {
		// The seeded icon code decides which weather drawable the widget shows.
		prefs.edit().putString(Constants.DESIGN_TEMP_ICON, "_10n").commit();
		// createWidget fires enable and then update, so the flag, the first design and the alarm
		// all exist before the asserts.
		int id = widgets.createWidget(ClockWidget.class, R.layout.design_1_layout_n);

		assertTrue(prefs.getBoolean(Constants.WIDGET_ACTIVE, false));
		assertEquals(R.drawable.design1_bg, shadowOf(drawn(id, R.id.bgID)).getCreatedFromResId());
		assertEquals(R.drawable.weather_10n, shadowOf(drawn(id, R.id.imageWeather)).getCreatedFromResId());
		Bitmap time = drawn(id, R.id.timeI);
		// The alarm repeats every minute.
		assertEquals(60000, alarms.peekNextScheduledAlarm().interval);

		// Sending the scheduled operation by hand plays the alarm's part, and idle delivers the
		// broadcast.
		alarms.peekNextScheduledAlarm().operation.send();
		idle();
		// A new time bitmap object shows that the widget was redrawn. The content is not compared.
		assertNotSame(time, drawn(id, R.id.timeI));
	}

	@Test
	public void refreshIconFetchesTheStoredCityAndRedraws() throws Exception {
		prefs.edit().putString(Constants.DESIGN_CITY, "London").commit();
		int id = widgets.createWidget(ClockWidget.class, R.layout.design_1_layout_n);
		Bitmap temperature = drawn(id, R.id.tempI);

		widgets.getViewFor(id).findViewById(R.id.imageRefresh).performClick();
		// London from the server gives 12°C and icon _10d.
		waitForStored("12°C");
		assertEquals("_10d", prefs.getString(Constants.DESIGN_TEMP_ICON, null));
		assertNotSame(temperature, drawn(id, R.id.tempI));

		// With the server stopped, the next refresh stores the no-data text.
		standIns.server.stop(0);
		widgets.getViewFor(id).findViewById(R.id.imageRefresh).performClick();
		waitForStored(app.getString(R.string.app_noDataValue));
	}

	@Test
	public void infoIconOpensTheMainScreen() {
		int id = widgets.createWidget(ClockWidget.class, R.layout.design_1_layout_n);
		widgets.getViewFor(id).findViewById(R.id.InfoImage).performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void removingTheLastWidgetMarksInactiveAndStopsTheClock() {
		int id = widgets.createWidget(ClockWidget.class, R.layout.design_1_layout_n);
		// The disabled broadcast goes straight to the provider, as when the last widget is
		// removed.
		widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

		assertFalse(prefs.getBoolean(Constants.WIDGET_ACTIVE, true));
		// No alarm remains after cancel.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void designPickedInTheGridReachesTheNextDraw() {
		int id = widgets.createWidget(ClockWidget.class, R.layout.design_1_layout_n);
		GridView grid = Robolectric.buildActivity(GridView.class).setup().get();
		android.widget.ListView list = grid.findViewById(R.id.listViewDesigns);
		// Picks the third design, index 2, so the next draw uses its background.
		list.performItemClick(null, 2, 2);
		// Delivers the update broadcast that the grid sends.
		idle();

		assertEquals(R.drawable.design3_bg, shadowOf(drawn(id, R.id.bgID)).getCreatedFromResId());
	}
}
