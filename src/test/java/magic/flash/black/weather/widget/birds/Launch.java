/*
 * Manual harness with no assertions. It builds MainActivity, optionally types the city system
 * property and presses Done, then waits for the progress bar to hide. It then prints the info line
 * if shown, and each table row as label: value. It has no StandIns rule, so it reaches whatever
 * weather.url and apps.url are set to.
 */
package magic.flash.black.weather.widget.birds;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, under Robolectric, and prints what the main screen shows.
 * Not part of the test run: mvn -q test -Dtest=Launch -Dcity=London -Dweather.url=... -Dapps.url=...
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String city = System.getProperty("city");
		if (city != null) {
			activity.cityEditText.setText(city);
			// Done on the keyboard is what starts a lookup.
			activity.cityEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		// A hidden progress bar means the fetch ended, with data or with an error.
		StandIns.waitFor(() -> activity.progressBar.getVisibility() != View.VISIBLE);

		if (activity.infoT.getVisibility() == View.VISIBLE) {
			System.out.println(activity.infoT.getText());
		}
		for (int i = 0; i < activity.tempDataContainerL.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) activity.tempDataContainerL.getChildAt(i);
			// Each row holds its label at child 0 and its value at child 1.
			System.out.println(((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText());
		}
	}
}
