/*
 * Drives the main screen against the StandIns server. It covers typing a city and pressing Done,
 * refresh, the three temperature-scale buttons, a saved city on start, leaving, Designs and Back.
 * Every lookup ends when the progress bar hides, so start and lookUp wait for that before any
 * assert. Results are read from the table's rows, where child 1 holds the value, and from the
 * preferences the widget draws from. The server's replies give data for Cairo, London and Belgrade
 * and report Atlantis as not found.
 */
package magic.flash.black.weather.widget.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import magic.flash.black.weather.widget.birds.customComponents.ClockWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Text colour of the chosen scale button; the others are white.
	 */
	private static final int SELECTED = Color.parseColor("#133656");
	@Rule
	public final StandIns standIns = new StandIns();

	private static MainActivity start() throws InterruptedException {
		// Waits for any fetch started at launch to end before the test goes on.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIns.waitFor(() -> activity.progressBar.getVisibility() != View.VISIBLE);
		return activity;
	}

	private static void lookUp(MainActivity activity, String city) throws InterruptedException {
		activity.cityEditText.setText(city);
		activity.cityEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		StandIns.waitFor(() -> activity.progressBar.getVisibility() != View.VISIBLE);
	}

	/**
	 * Row 0 is city and country, 1 the description, 2 the temperature and 3 the pressure. Then
	 * come the two percentages, the wind and the sunrise.
	 */
	private static String value(MainActivity activity, int row) {
		return ((TextView) ((ViewGroup) activity.tempDataContainerL.getChildAt(row)).getChildAt(1)).getText()
				.toString();
	}

	@Test
	public void cityLookupShowsNineRowsAndStoresWidgetValues() throws InterruptedException {
		MainActivity activity = start();
		lookUp(activity, "cairo");

		assertEquals(9, activity.tempDataContainerL.getChildCount());
		// The sunrise in milliseconds is formatted in the machine's own time zone, so the expected
		// text matches wherever the test runs.
		String sunrise = new SimpleDateFormat("HH:mm:ss").format(new Date(1765772580000L));
		// The city was typed in lowercase, but the table shows the reply's name and country.
		String[] expected = { "Cairo,EG", "few clouds", "26°C", "1015 hpa", "40 %", "20 %", "3.1 mps", sunrise };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], value(activity, i));
		}
		assertEquals(activity.getString(R.string.app_temperatureLabel),
				((TextView) ((ViewGroup) activity.tempDataContainerL.getChildAt(2)).getChildAt(0)).getText());
		assertEquals(View.GONE, activity.infoT.getVisibility());
		assertEquals("cairo", StandIns.prefs().getString("designcity", null));
		// The reply's 300 K gives 300 minus 273.15, which is 26.85 and is shown truncated as 26°C.
		assertEquals("26°C", StandIns.prefs().getString("designtempvalue", null));
		assertEquals(300f, StandIns.prefs().getFloat("designtempvaluefloat", 0), 0.001);
		// The icon code is stored with a leading underscore.
		assertEquals("_02d", StandIns.prefs().getString("designtempicon", null));
	}

	@Test
	public void unknownCityShowsNotFoundAndClearsField() throws InterruptedException {
		MainActivity activity = start();
		lookUp(activity, "Atlantis");

		assertEquals(activity.getString(R.string.app_cityNotFound), activity.infoT.getText().toString());
		assertEquals("", activity.cityEditText.getText().toString());
		assertEquals(0, activity.tempDataContainerL.getChildCount());
	}

	@Test
	public void unreachableServiceShowsInternetErrorAndStoresNoData() throws InterruptedException {
		MainActivity activity = start();
		// Stopping the server makes the next fetch fail with a connection error.
		standIns.server.stop(0);
		lookUp(activity, "Cairo");

		assertEquals(activity.getString(R.string.app_internetError), activity.infoT.getText().toString());
		assertEquals("", activity.cityEditText.getText().toString());
		// A failed fetch overwrites the stored temperature with the no-data string and the icon
		// with an empty string, so the widget shows no old weather.
		assertEquals(activity.getString(R.string.app_noDataValue), StandIns.prefs().getString("designtempvalue", null));
		assertEquals("", StandIns.prefs().getString("designtempicon", null));
	}

	@Test
	public void emptyFieldShowsHintAndFetchesNothing() throws InterruptedException {
		MainActivity activity = start();
		String hint = activity.getString(R.string.app_typeyourCityHint);
		assertEquals(hint, activity.infoT.getText().toString());

		// Refresh, a scale button and Done all do nothing with an empty field: no progress bar
		// appears and the hint stays.
		activity.refreshR.performClick();
		activity.celziusT.performClick();
		activity.cityEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertEquals(hint, activity.infoT.getText().toString());
	}

	@Test
	public void scaleButtonsRestateStoredKelvinAndFetchAgain() throws InterruptedException {
		MainActivity activity = start();
		lookUp(activity, "Cairo");

		// Kelvin restates the stored 300 K at once, before the refetch it starts.
		activity.kelvinT.performClick();
		assertEquals("300°K", StandIns.prefs().getString("designtempvalue", null));
		assertEquals(SELECTED, activity.kelvinT.getCurrentTextColor());
		assertEquals(Color.WHITE, activity.celziusT.getCurrentTextColor());
		// The click also starts a fetch, which the progress bar shows.
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		StandIns.waitFor(() -> activity.progressBar.getVisibility() != View.VISIBLE);
		assertEquals("300°K", value(activity, 2));

		activity.faranhT.performClick();
		// 300 K in Fahrenheit is (300 minus 273.15) times 9/5 plus 32, which is 80.33, stored as
		// 80°F.
		assertEquals("80°F", StandIns.prefs().getString("designtempvalue", null));
		StandIns.waitFor(() -> activity.progressBar.getVisibility() != View.VISIBLE);
		// Tapping the scale that is already chosen starts no fetch.
		activity.faranhT.performClick();
		assertEquals(View.GONE, activity.progressBar.getVisibility());

		// A new activity shows the last chosen scale, so the choice is kept across launches.
		MainActivity next = start();
		assertEquals(SELECTED, next.faranhT.getCurrentTextColor());
		assertEquals(Color.WHITE, next.celziusT.getCurrentTextColor());
	}

	@Test
	public void refreshFetchesTheFieldsCity() throws InterruptedException {
		MainActivity activity = start();
		lookUp(activity, "Cairo");
		// Refresh reads the field, not the stored city.
		activity.cityEditText.setText("London");

		activity.refreshR.performClick();
		StandIns.waitFor(() -> activity.progressBar.getVisibility() != View.VISIBLE);
		assertEquals("London,GB", value(activity, 0));
	}

	@Test
	public void startWithSavedCityLoadsItsTable() throws InterruptedException {
		// The saved city is loaded at start without any typing.
		StandIns.prefs().edit().putString("designcity", "Belgrade").commit();
		MainActivity activity = start();

		assertEquals("Belgrade,RS", value(activity, 0));
		// 270.5 K is -2.65 °C, truncated toward zero.
		assertEquals("-2°C", value(activity, 2));
	}

	@Test
	public void leavingSendsWidgetUpdate() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Pausing alone sends the widget update.
		controller.pause();

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, last.getAction());
		assertEquals(ClockWidget.class.getName(), last.getComponent().getClassName());
	}

	@Test
	public void designsButtonOpensDesignsAfterTheInterstitial() throws InterruptedException {
		MainActivity activity = start();
		// The next activity started is GridView.
		activity.designsL.performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GridView.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void backOpensExitScreen() throws InterruptedException {
		MainActivity activity = start();
		// Back opens the exit screen and finishes the main screen.
		activity.onBackPressed();

		assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
