/*
 * Lays out an AutoResizeTextView at 200 by 60 px with one line and 30 sp text. It checks that a
 * short temperature keeps its size while a long place name shrinks. Native graphics mode is used
 * so that StaticLayout measures real glyph widths.
 */
package magic.flash.black.weather.widget.birds.customComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {
	private static AutoResizeTextView laidOut(String text) {
		AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication());
		// setTextSize(float) passes sp to the two-argument override, which records the maximum.
		// The later check of 30 px holds at a density of 1.
		view.setTextSize(30);
		view.setMaxLines(1);
		view.setText(text);
		view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
		// layout triggers onSizeChanged, which runs the resize.
		view.layout(0, 0, 200, 60);
		return view;
	}

	@Test
	public void longTextShrinksToFitItsWidth() {
		float shortSize = laidOut("-2°C").getTextSize();
		float longSize = laidOut("Llanfairpwllgwyngyll,GB").getTextSize();
		assertEquals(30f, shortSize, 0.001);
		assertTrue(longSize + " < " + shortSize, longSize < shortSize);
	}
}
