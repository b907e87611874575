/*
 * Shrinks a TextView's text one pixel at a time until a StaticLayout of it fits inside the view's
 * content box and its line limit. The largest allowed size is kept in maxTextSize, which the
 * constructor and setTextSize set. Every text change, size change or setTextSize call reruns
 * resizeText. resizeText applies its result through the superclass setter, so the remembered
 * maximum is never overwritten by a shrunken size.
 */
package magic.flash.black.weather.widget.birds.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, from the size it was given down to a floor, until its
 * text fits its width and height within its max lines. It resizes when its text or size changes.
 */
public class AutoResizeTextView extends TextView {
	/**
	 * Floor in pixels. The loop stops once size reaches it, and the applied size is clamped up to
	 * it.
	 */
	private static final float MIN_TEXT_SIZE_PX = 8;
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	/** The size given here is the largest the text takes. */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// The size is read back in pixels, so maxTextSize is in px whatever unit was passed.
		maxTextSize = getTextSize();
		resizeText(getWidth(), getHeight());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText(w, h);
	}

	private void resizeText(int width, int height) {
		// This is the space inside the compound padding, which is padding plus any compound
		// drawables. A 200x60 view with no padding gives 200 by 60.
		int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// Called by TextView's constructor before maxTextSize is set, and before the first layout.
		if (maxTextSize == 0 || textWidth <= 0 || textHeight <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// Example: from 30 px, a text that first fits at 22 px tries 30, 29 and so on down to 22,
		// then stops. A text that never fits leaves the loop at 8.
		while (size > MIN_TEXT_SIZE_PX) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(getText(), paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f,
					true);
			if (layout.getLineCount() <= getMaxLines() && layout.getHeight() <= textHeight) {
				break;
			}
			size--;
		}
		// This calls super to skip the override above, which would reset maxTextSize to the
		// shrunken size and run the resize again.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_TEXT_SIZE_PX));
	}
}
