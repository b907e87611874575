/*
 * Draws the home-screen widget by rendering row 0 of a Preview built from the stored design
 * choice. It then copies the bitmap from each of that row's image views into a RemoteViews,
 * because RemoteViews take bitmaps, not the row's views. Three paths reach onUpdate: the system's
 * update broadcast, the per-minute TICK alarm scheduled in onEnabled, and REFRESH from the refresh
 * icon. REFRESH first runs WeatherAsyncTaskHelper and redraws through OnRefreshFinish. onEnabled
 * and onDisabled keep the WIDGET_ACTIVE flag in shared preferences in step with whether any widget
 * is placed.
 */
package magic.flash.black.weather.widget.birds.customComponents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.ArrayList;

import magic.flash.black.weather.widget.birds.MainActivity;
import magic.flash.black.weather.widget.birds.R;
import magic.flash.black.weather.widget.birds.adapters.Preview;
import magic.flash.black.weather.widget.birds.helpers.Constants;
import magic.flash.black.weather.widget.birds.helpers.WeatherAsyncTaskHelper;
import magic.flash.black.weather.widget.birds.models.DesignItem_Main;

/**
 * The home-screen widget: time, date, temperature and weather icon in the design stored by
 * GridView (the first design until one is picked), drawn by the same Preview that lists the
 * designs. While a widget is placed, a broadcast each minute keeps its clock current.
 */
public class ClockWidget extends AppWidgetProvider implements WeatherAsyncTaskHelper.RefreshInterface {
	/**
	 * Custom actions, sent only by explicit intents to this provider. onReceive matches them
	 * before handing everything else to the AppWidgetProvider dispatch.
	 */
	public static final String ACTION_REFRESH = "magic.flash.black.weather.widget.birds.REFRESH";
	public static final String ACTION_TICK = "magic.flash.black.weather.widget.birds.TICK";
	/**
	 * Every image view copied from the preview row to the widget layout. An id whose drawable is
	 * not a BitmapDrawable keeps the layout's own image.
	 */
	private static final int[] IMAGE_IDS = { R.id.bgID, R.id.InfoImage, R.id.timeI, R.id.dateI, R.id.tempI,
			R.id.imageWeather, R.id.imageRefresh };

	@Override
	public void onReceive(Context context, Intent intent) {
		// Custom actions are checked first. Anything else, including the system update, enable and
		// disable broadcasts, goes to super, which calls onUpdate, onEnabled or onDisabled.
		if (ACTION_REFRESH.equals(intent.getAction())) {
			// Fetches the stored city's weather; OnRefreshFinish redraws.
			new WeatherAsyncTaskHelper(context, this);
		} else if (ACTION_TICK.equals(intent.getAction())) {
			// A tick only redraws, with no weather fetch.
			OnRefreshFinish(context);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void OnRefreshFinish(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Callbacks here carry no widget ids, so every placed instance of this provider is looked
		// up and redrawn.
		onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, ClockWidget.class)));
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);
		Resources res = context.getResources();
		ArrayList<DesignItem_Main> design = new ArrayList<DesignItem_Main>();
		// Each stored field falls back to element 0 of its resource array, so until a design is
		// picked the widget shows the first design. The one-item list is what Preview reads at
		// position 0.
		design.add(new DesignItem_Main(context,
				prefs.getString(Constants.DESIGN_FONT_NAME, res.getStringArray(R.array.designFont)[0]),
				prefs.getString(Constants.DESIGN_COLOR, res.getStringArray(R.array.designColor)[0]),
				prefs.getString(Constants.DESIGN_BG_PREFIX, res.getStringArray(R.array.designBackgroundPrefix)[0]),
				prefs.getString(Constants.DESIGN_IMG_COLOR_MASK, res.getStringArray(R.array.designImgMask)[0]),
				prefs.getString(Constants.DESIGN_IMG_PREFIX, res.getStringArray(R.array.designImgPrefix)[0]), false));
		// A row is asked for with no recycled view and no parent.
		View row = new Preview(context, design).getView(0, null, null);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.design_1_layout_n);
		for (int id : IMAGE_IDS) {
			Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
			if (drawable instanceof BitmapDrawable) {
				views.setImageViewBitmap(id, ((BitmapDrawable) drawable).getBitmap());
			}
		}
		// FLAG_ACTIVITY_NEW_TASK is added because the activity is started from a non-activity
		// context.
		views.setOnClickPendingIntent(R.id.InfoImage, PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));
		// The refresh click comes back to this provider's onReceive as ACTION_REFRESH.
		views.setOnClickPendingIntent(R.id.imageRefresh, PendingIntent.getBroadcast(context, 0,
				new Intent(context, ClockWidget.class).setAction(ACTION_REFRESH), 0));
		// One RemoteViews is pushed to all ids, so every placed widget shows the same design.
		manager.updateAppWidget(appWidgetIds, views);
	}

	@Override
	public void onEnabled(Context context) {
		// onEnabled runs when the first instance is placed, and onDisabled when the last one is
		// removed.
		setActive(context, true);
		// Starts at the next whole minute.
		long nextMinute = (System.currentTimeMillis() / 60000 + 1) * 60000;
		// RTC alarms do not wake the device, so ticks due while it sleeps wait until it wakes.
		alarmManager(context).setRepeating(AlarmManager.RTC, nextMinute, 60000, tick(context));
	}

	@Override
	public void onDisabled(Context context) {
		setActive(context, false);
		// cancel finds the alarm by an equal PendingIntent. tick builds the same component, action
		// and request code each time, so it matches the one set in onEnabled.
		alarmManager(context).cancel(tick(context));
	}

	private static void setActive(Context context, boolean active) {
		// commit writes synchronously, so the flag is stored before the callback returns.
		context.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(Constants.WIDGET_ACTIVE, active).commit();
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent tick(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, ClockWidget.class).setAction(ACTION_TICK), 0);
	}
}
