/*
 * Checks the exit screen that Back on the main screen opens, filled from the apps list of the
 * StandIns server. The rule gives each test a fresh server, and the list arrives in the
 * background. Tests therefore drive the main looper until the grid's adapter appears. They cover
 * the grid's items and labels, the store link on tap, the offline dialog, and the rate, cancel and
 * back buttons.
 */
package magic.flash.black.weather.widget.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
	/**
	 * The rule has to run before any activity starts, since it sets the service addresses the
	 * activities read.
	 */
	@Rule
	public final StandIns standIns = new StandIns();

	/** Opens the exit screen as Back on the main screen does. */
	private static ExitActivity openFromMainScreen() {
		// setup drives the activity through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		// The intent that MainActivity started is replayed into a new ExitActivity, so whatever it
		// carries reaches the exit screen.
		return Robolectric.buildActivity(ExitActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static ListAdapter grid(ExitActivity exit) {
		return ((android.widget.GridView) exit.findViewById(R.id.gridView_exit)).getAdapter();
	}

	@Test
	public void gridShowsEveryPortalAppButThisOne() throws InterruptedException {
		ExitActivity exit = openFromMainScreen();
		// The adapter stays null until the background fetch finishes.
		StandIns.waitFor(() -> grid(exit) != null);

		List<String> packages = new ArrayList<String>();
		for (int i = 0; i < grid(exit).getCount(); i++) {
			VideoExitItem.VideoExitAllData app = (VideoExitItem.VideoExitAllData) grid(exit).getItem(i);
			packages.add(app.getPkgName());
			// Each block's label must match its item's app name.
			View block = grid(exit).getView(i, null, exit.gridView_exit);
			assertEquals(app.getAppName(), ((TextView) block.findViewById(R.id.exit_page_appname)).getText());
		}
		// Sorting makes the check ignore the order in which the adapter lists apps.
		packages.sort(null);
		// The whole list is compared, so an extra or a missing app fails the test.
		assertEquals(Arrays.asList("org.example.compass", "org.example.moonphases", "org.example.rainradar",
				"org.example.tidetables"), packages);
	}

	@Test
	public void tappingAnAppOpensItsStorePage() throws InterruptedException {
		ExitActivity exit = openFromMainScreen();
		StandIns.waitFor(() -> grid(exit) != null);
		String pkg = ((VideoExitItem.VideoExitAllData) grid(exit).getItem(1)).getPkgName();
		// Position 1 with id 1 fires the grid's item listener for the second app.
		exit.gridView_exit.performItemClick(null, 1, 1);

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=" + pkg, started.getDataString());
	}

	@Test
	public void offlineShowsPleaseConnectAndLeavesGridEmpty() {
		// A null active network makes the connectivity check report offline before the activity is
		// built.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();

		assertEquals("Please Connect Internet !!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Runs pending main-looper work, so a late grid fill would show up before asserting that
		// none happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(grid(exit));
	}

	@Test
	public void buttonsCancelToMainScreenRateThisAppAndBackDoesNothing() {
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		// Back on the exit screen must not finish it.
		exit.onBackPressed();
		assertFalse(exit.isFinishing());

		exit.rate_exit.performClick();
		// Rate opens the store page of this app's own package.
		assertEquals("market://details?id=" + exit.getPackageName(), shadowOf(exit).getNextStartedActivity().getDataString());

		exit.cancel_exit.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(exit.isFinishing());
	}
}
