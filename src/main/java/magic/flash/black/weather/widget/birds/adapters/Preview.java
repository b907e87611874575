/*
 * Renders each design item as a preview of the widget. The background is a drawable, and the time,
 * date and temperature are drawn as text into new bitmaps using the item's font and color. The
 * weather, info and refresh icons are looked up by the item's image prefix and tinted by
 * createMaskBitmap unless the mask is "none". Drawables are found by name at runtime, so an item's
 * prefixes must match drawable names for its images to appear. The temperature text and icon
 * suffix come from the preferences that WeatherAsyncTaskHelper writes, so each preview shows
 * whatever the last fetch stored.
 */
package magic.flash.black.weather.widget.birds.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import magic.flash.black.weather.widget.birds.R;
import magic.flash.black.weather.widget.birds.helpers.Constants;
import magic.flash.black.weather.widget.birds.models.DesignItem_Main;

public class Preview extends ArrayAdapter<DesignItem_Main> {
	Context context;
	/**
	 * Public, and read on every getView call, so the temperature values are not cached in the
	 * adapter.
	 */
	public SharedPreferences sharedPreferences;
	LayoutInflater inflater;
	ArrayList<DesignItem_Main> data = new ArrayList<DesignItem_Main>();
	/**
	 * Lowercased markers from the default locale, for example "AM" becomes "am"; they are used
	 * only in 12-hour mode.
	 */
	private String mPM;
	private String mAM;
	private Calendar mCalendar;
	String date;

	/**
	 * Any context serves: GridView's list and ClockWidget both draw through it. Time and date
	 * are read once here, so every row shows the same moment and does not update while the list is
	 * open.
	 */
	public Preview(Context c, ArrayList<DesignItem_Main> data) {
		super(c, R.layout.design_1_layout_n, data);
		this.context = c;
		sharedPreferences = context.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);

		this.data = data;
		this.inflater = LayoutInflater.from(c);

		// --------Time
		mCalendar = Calendar.getInstance();
		String[] ampm = new DateFormatSymbols().getAmPmStrings();
		mAM = ampm[0].toLowerCase();
		mPM = ampm[1].toLowerCase();

		// ---date
		date = DateFormat.getDateFormat(context).format(mCalendar.getTime());

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		DesignItemHolder holder = null;

		// A row is inflated only when there is no recycled view, and its ImageViews are cached in
		// the tag; the else branch expects every convertView to carry a DesignItemHolder.
		if (row == null) {
			row = inflater.inflate(R.layout.design_1_layout_n, parent, false);
			holder = new DesignItemHolder();
			holder.bgID = (ImageView) row.findViewById(R.id.bgID);
			holder.infoImgI = (ImageView) row.findViewById(R.id.InfoImage);
			holder.timeI = (ImageView) row.findViewById(R.id.timeI);
			holder.dateI = (ImageView) row.findViewById(R.id.dateI);
			holder.tempI = (ImageView) row.findViewById(R.id.tempI);
			holder.imageWeather = (ImageView) row.findViewById(R.id.imageWeather);
			holder.imageRefresh = (ImageView) row.findViewById(R.id.imageRefresh);

			row.setTag(holder);
		} else {
			holder = (DesignItemHolder) row.getTag();
		}
		// bgID
		int res = context.getResources()
				.getIdentifier(
						data.get(position).designBackgroundPrefix + "_bg",
						"drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable is named prefix + "_bg", so the background is
		// set only when one exists.
		if (res > 0) {
			holder.bgID.setImageResource(res);
		}

		// Screen diagonal in inches is the pixel diagonal divided by dpi; for example, 1080×1920
		// at 480 dpi gives about 2203 / 480 ≈ 4.6 in, so no extra scale applies.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double inches = Math.sqrt((metrics.widthPixels * metrics.widthPixels)
				+ (metrics.heightPixels * metrics.heightPixels)) / metrics.densityDpi;

		float scale = metrics.density;
		// Above 9 inches the density is doubled, and above 6 it is multiplied by 1.5; density 2.0
		// on a 10-inch screen gives scale 4, so the time bitmap becomes 700×200 px.
		if (inches > 9) {
			scale = scale * 2;
		} else if (inches > 6) {
			scale = (float) (scale * 1.5);
		}
		// timeI
		Bitmap myBitmap = Bitmap.createBitmap((int) (175 * scale + 0.5f), (int) (50 * scale + 0.5f),
				Bitmap.Config.ARGB_4444);

		Canvas myCanvas = new Canvas(myBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(data.get(position).font);
		paint.setStyle(Paint.Style.FILL);

		// designColor must be a string Color.parseColor accepts, such as "#RRGGBB"; any other
		// value throws IllegalArgumentException.
		paint.setColor(Color.parseColor(data.get(position).designColor));
		// Sizes and positions are units times scale, and adding 0.5f before the int cast rounds
		// them to the nearest pixel.
		paint.setTextSize((int) (48 * scale + 0.5f));

		paint.setTextAlign(Paint.Align.CENTER);
		String time = "";
		// hour
		if (is24HourMode(context)) {
			if (mCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
				time += "0";
			}
			time += String.valueOf(mCalendar.get(Calendar.HOUR_OF_DAY));
		} else {
			if (mCalendar.get(Calendar.HOUR) == 0) {
				time += "12";
			} else {
				time += String.valueOf(mCalendar.get(Calendar.HOUR));
			}
		}
		time += ":";
		// min
		if (mCalendar.get(Calendar.MINUTE) < 10) {
			time += "0";
		}
		time += String.valueOf(mCalendar.get(Calendar.MINUTE));

		// With no marker the time is centered at x=87 in the 175-unit bitmap; with a marker it
		// moves left to 77 to leave room.
		if (is24HourMode(context)) {
			myCanvas.drawText(time, (int) (87 * scale + 0.5f), 47 * scale + 0.5f, paint);
		} else {

			// get the bounds of the unmodified text.
			Rect bounds = new Rect();
			// The time is measured at full size, before the shared paint is shrunk for the marker.
			paint.getTextBounds(time, 0, time.length(), bounds);

			// get the bounds of the superscripted text.
			Rect bounds2 = new Rect();
			String ampmString;

			if (mCalendar.get(Calendar.AM_PM) == Calendar.AM) {
				ampmString = mAM;
			} else {
				ampmString = mPM;
			}

			// The time is drawn before the text size changes because the same paint is reused.
			myCanvas.drawText(time, (int) (77 * scale + 0.5f), 47 * scale + 0.5f, paint);

			paint.setTextSize((int) (14 * scale + 0.5f));
			paint.getTextBounds(ampmString, 0, ampmString.length(), bounds2);
			paint.setTextAlign(Paint.Align.LEFT);

			// The marker starts after the centered time: center plus half its width plus a 3-unit
			// gap. Its baseline is raised by the height difference of the two texts, so its top
			// lines up with the top of the digits.
			myCanvas.drawText(ampmString, (int) (77 * scale + 0.5f) + bounds.width() / 2 + (3 * scale + 0.5f),
					47 * scale + 0.5f - bounds.height() + bounds2.height(), paint);
		}

		holder.timeI.setImageBitmap(myBitmap);

		// date
		Bitmap myBitmap1 = Bitmap.createBitmap((int) (82 * scale + 0.5f), (int) (10 * scale + 0.5f),
				Bitmap.Config.ARGB_4444);

		Canvas myCanvas1 = new Canvas(myBitmap1);

		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setSubpixelText(true);
		paint1.setTypeface(data.get(position).font);

		paint1.setTextSize(12 * scale + 0.5f);
		paint1.setColor(Color.parseColor(data.get(position).designColor));
		paint1.setTextAlign(Paint.Align.LEFT);

		// The date is left-aligned from x=0, with its baseline on the bottom edge of the 10-unit
		// bitmap.
		myCanvas1.drawText(date, 0, (int) (10 * scale + 0.5f), paint1);

		holder.dateI.setImageBitmap(myBitmap1);

		// tempI
		Bitmap myBitmap2 = Bitmap.createBitmap((int) (90 * scale + 0.5f), (int) (25 * scale + 0.5f),
				Bitmap.Config.ARGB_4444);

		Canvas myCanvas2 = new Canvas(myBitmap2);

		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setSubpixelText(true);
		paint2.setTypeface(data.get(position).font);

		paint2.setTextSize(26 * scale + 0.5f);
		paint2.setColor(Color.parseColor(data.get(position).designColor));
		paint2.setTextAlign(Paint.Align.LEFT);

		// Shows the last stored DESIGN_TEMP_VALUE_STRING, such as "20°C", or nothing before any
		// fetch has stored one.
		myCanvas2.drawText(sharedPreferences.getString(Constants.DESIGN_TEMP_VALUE_STRING, ""), 0,
				(int) (23 * scale + 0.5f), paint2);

		holder.tempI.setImageBitmap(myBitmap2);

		// imageWeather
		res = context.getResources().getIdentifier(
				data.get(position).designImgPrefix + sharedPreferences.getString(Constants.DESIGN_TEMP_ICON, "_01d"), "drawable",
				context.getPackageName());
		// The icon name is the image prefix plus the stored suffix, which defaults to "_01d";
		// after a failed fetch the suffix is empty, so only the bare prefix is looked up.
		if (res > 0) {
			// A mask of "none", in any case, shows the drawable as it is; any other value is used
			// as a tint color.
			if (data.get(position).designImgMask.equalsIgnoreCase("none")) {
				holder.imageWeather.setImageResource(res);
			} else {

				holder.imageWeather.setImageBitmap(createMaskBitmap(res, data.get(position).designImgMask));
			}
		}

		// infoImg
		res = context.getResources()
				.getIdentifier(data.get(position).designImgPrefix + "_info",
						"drawable", context.getPackageName());
		// The info and refresh icons follow the same lookup and tint rule with the fixed suffixes
		// "_info" and "_refresh".
		if (res > 0) {
			if (data.get(position).designImgMask.equalsIgnoreCase("none")) {
				holder.infoImgI.setImageResource(res);
			} else {
				holder.infoImgI.setImageBitmap(createMaskBitmap(res, data.get(position).designImgMask));
			}
		}
		res = context.getResources().getIdentifier(
				data.get(position).designImgPrefix + "_refresh", "drawable",
				context.getPackageName());
		if (res > 0) {
			if (data.get(position).designImgMask.equalsIgnoreCase("none")) {
				holder.imageRefresh.setImageResource(res);
			} else {
				holder.imageRefresh.setImageBitmap(createMaskBitmap(res, data.get(position).designImgMask));
			}
		}

		return row;

	}

	/**
	 * Holds the row's ImageViews so findViewById runs once per inflated row instead of on every
	 * getView.
	 */
	static class DesignItemHolder {
		ImageView bgID;
		ImageView timeI;
		ImageView dateI;
		ImageView tempI;
		ImageView imageWeather;
		ImageView infoImgI;
		ImageView imageRefresh;

	}

	/**
	 * Reads the user's 24-hour setting on each call; getView calls it twice per row.
	 */
	private static boolean is24HourMode(final Context context) {
		return DateFormat.is24HourFormat(context);
	}

	/**
	 * Returns the drawable's shape filled with one flat color: a same-size bitmap is filled with
	 * the color, then the original is drawn over it with DST_IN, which keeps the color only where
	 * the original is opaque. Returns null when resId ≤ 0.
	 */
	public Bitmap createMaskBitmap(int resId, String colorMaks) {
		Bitmap bm;
		if (resId > 0) {
			bm = BitmapFactory.decodeResource(context.getResources(), resId);
		} else {
			return null;
		}
		Bitmap mask = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_4444);
		mask.eraseColor(Color.parseColor(colorMaks));// set any color in hex (R,G,B);
		Bitmap pomBM = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(pomBM);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setDither(false);
		Matrix matrix = new Matrix();
		// The mask was created at bm's size, so both factors are 1 and the fill is drawn unscaled.
		float scaleWidth = ((float) bm.getWidth()) / mask.getWidth();
		float scaleHeight = ((float) bm.getHeight()) / mask.getHeight();
		matrix.postScale(scaleWidth, scaleHeight);
		c.drawBitmap(mask, matrix, p);
		Matrix identityMatrix = new Matrix();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		c.drawBitmap(bm, identityMatrix, p);
		// Only pomBM goes back to the caller; the decoded drawable and the color fill are released
		// here.
		if (bm != null) {
			bm.recycle();
		}
		if (mask != null) {
			mask.recycle();
		}
		return pomBM;
	}

}
