/*
 * Lets the user pick a clock widget design from a list and applies it. onCreate loads five
 * parallel string arrays from resources into DesignItem_Main entries. Each entry is marked
 * unlocked when its index is below the stored unlocked count plus a resource count, and locked
 * otherwise, and Preview renders the list. Tapping a row saves that design's fields into shared
 * preferences, broadcasts an update to every ClockWidget instance and closes the screen. When the
 * preferences report no active widget, an alert explains this and closes the activity on OK.
 */
package magic.flash.black.weather.widget.birds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

import magic.flash.black.weather.widget.birds.adapters.Preview;
import magic.flash.black.weather.widget.birds.customComponents.ClockWidget;
import magic.flash.black.weather.widget.birds.helpers.Constants;
import magic.flash.black.weather.widget.birds.models.DesignItem_Main;

public class GridView extends Activity {
	ListView listView;

	/**
	 * Interstitial ad object bound to this activity, loaded in onCreate and notified on back
	 * press.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Removes the app's notification with id 1250 each time this screen is created.
	 */
	protected void cancelNotification() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationID);
	}

	private static NotificationManager mNotificationManager;

	private static int notificationID = 1250;

	private ArrayList<DesignItem_Main> designsList = new ArrayList<DesignItem_Main>();

	public SharedPreferences sharedPreferences;

	SharedPreferences.Editor editor;

	String[] designFont, designColor, designBackgroundPrefix, designImgMask, designImgPrefix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_all_designs);

		cancelNotification();

		// Admob Banner ads
		AdmobLoad();

		// Startapp ads
		StartAppSDK.init(this, getString(R.string.ApplicationID), true);
		startAppAd.loadAd();

		sharedPreferences = getSharedPreferences(Constants.MY_PREFERENCES, MODE_PRIVATE);
		editor = sharedPreferences.edit();

		designFont = this.getResources().getStringArray(R.array.designFont);
		designColor = this.getResources().getStringArray(R.array.designColor);
		designBackgroundPrefix = this.getResources().getStringArray(R.array.designBackgroundPrefix);
		designImgMask = this.getResources().getStringArray(R.array.designImgMask);
		designImgPrefix = this.getResources().getStringArray(R.array.designImgPrefix);

		// The list is still built behind the dialog; OK finishes the activity and the dialog
		// cannot be cancelled.
		if (!sharedPreferences.getBoolean(Constants.WIDGET_ACTIVE, false)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.app_noWidget))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					}).setIcon(R.drawable.icon100).setCancelable(false).show();
		}

		listView = (ListView) findViewById(R.id.listViewDesigns);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

				// List positions match array indices, since designsList is filled in array order.
				editor.putString(Constants.DESIGN_FONT_NAME, designsList.get(position).designFont);
				editor.putString(Constants.DESIGN_COLOR, designsList.get(position).designColor);
				editor.putString(Constants.DESIGN_BG_PREFIX, designsList.get(position).designBackgroundPrefix);
				editor.putString(Constants.DESIGN_IMG_COLOR_MASK, designsList.get(position).designImgMask);
				editor.putString(Constants.DESIGN_IMG_PREFIX, designsList.get(position).designImgPrefix);

				// commit writes synchronously, so the new design is stored before the widget
				// update is broadcast and reads it.
				editor.commit();
				updateWidget();
				finish();
			}
		});

		// With 2 stored unlocks and a resource value of "3", designs 0 through 4 are unlocked and
		// later ones are locked. The resource string must parse as an integer, or parseInt throws.
		int numOfUnlocked = sharedPreferences.getInt(Constants.UNLOCKED_VALUE, 0)
				+ Integer.parseInt(getResources().getString(R.string.app_number_unlocked));

		int i = 0;
		// designFont only sets the count; the other four arrays, indexed by i, must be at least as
		// long.
		for (String s : designFont) {
			if (i < numOfUnlocked) {
				// The last argument is false for unlocked designs and true for locked ones.
				designsList.add(new DesignItem_Main(GridView.this,
						designFont[i], designColor[i],
						designBackgroundPrefix[i], designImgMask[i],
						designImgPrefix[i], false));
			} else {
				designsList.add(new DesignItem_Main(GridView.this,
						designFont[i], designColor[i],
						designBackgroundPrefix[i], designImgMask[i],
						designImgPrefix[i], true));
			}
			i++;
		}

		listView.setAdapter(new Preview(this, designsList));
	}

	private void AdmobLoad() {
		AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE explicitly to ClockWidget with the ids of all its placed
	 * instances so each redraws with the saved design; the id array is empty when none is placed.
	 */
	public void updateWidget() {
		Intent intent = new Intent(this, ClockWidget.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager
				.getInstance(getApplication()).getAppWidgetIds(
						new ComponentName(getApplication(),
								ClockWidget.class)));
		sendBroadcast(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling has finished the activity.
		startAppAd.onBackPressed();
	}

}
