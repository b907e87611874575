/*
 * Checks the design-picker screen, GridView. GridView reads the widget-active flag and the stored
 * temperature from the same preferences file as the rest of the app. open seeds those values
 * before building the activity, so each test controls whether the no-widget dialog appears and
 * what the previews draw. No server rule is used here.
 */
package magic.flash.black.weather.widget.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import magic.flash.black.weather.widget.birds.customComponents.ClockWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GridViewTest {
	private static GridView open(boolean widgetActive) {
		// Keys are the literal preference names. The temperature and icon give the previews
		// something to draw.
		StandIns.prefs().edit().putBoolean("widgetactive", widgetActive).putString("designtempvalue", "26°C")
				.putString("designtempicon", "_02d").commit();
		return Robolectric.buildActivity(GridView.class).setup().get();
	}

	@Test
	public void withoutWidgetTheDialogSaysSoAndOkCloses() throws InterruptedException {
		GridView grid = open(false);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

		assertEquals(grid.getString(R.string.app_noWidget),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK closes the screen through the looper, so the test waits for finishing instead of
		// asserting at once.
		StandIns.waitFor(grid::isFinishing);
	}

	@Test
	public void listsAPreviewOfEveryDesign() {
		GridView grid = open(true);
		ListAdapter adapter = grid.listView.getAdapter();

		// There is one preview per entry of the design font array, and there are eight.
		assertEquals(grid.getResources().getStringArray(R.array.designFont).length, adapter.getCount());
		assertEquals(8, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, grid.listView);
			for (int id : new int[] { R.id.bgID, R.id.timeI, R.id.dateI, R.id.tempI, R.id.imageWeather,
					R.id.InfoImage, R.id.imageRefresh }) {
				// Every image view in every row must hold a bitmap, since ClockWidget copies only
				// bitmaps to the widget.
				assertTrue("design " + i, ((ImageView) row.findViewById(id)).getDrawable() instanceof BitmapDrawable);
			}
		}
		// With the widget active, no dialog is shown.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void tappingADesignStoresItUpdatesWidgetsAndCloses() {
		GridView grid = open(true);
		// Picks the fourth design, index 3.
		grid.listView.performItemClick(null, 3, 3);

		SharedPreferences prefs = StandIns.prefs();
		// Each of the five design fields is stored from index 3 of its array.
		assertEquals(grid.designFont[3], prefs.getString("fontName", null));
		assertEquals(grid.designColor[3], prefs.getString("designColor", null));
		assertEquals(grid.designBackgroundPrefix[3], prefs.getString("designBGPrefix", null));
		assertEquals(grid.designImgMask[3], prefs.getString("designColorMaxPrefix", null));
		assertEquals(grid.designImgPrefix[3], prefs.getString("designIMGPrefix", null));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		// The last broadcast is an explicit update aimed at ClockWidget, so placed widgets redraw
		// with the new design.
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, last.getAction());
		assertNotNull(last.getComponent());
		assertEquals(ClockWidget.class.getName(), last.getComponent().getClassName());
		assertTrue(grid.isFinishing());
	}
}
