/*
 * Looks up a city's current weather, shows it as a table and saves the temperature for the clock
 * widget. onCreate wires the views, restores the saved city and scale, and calls
 * loadTemperatureData. That method starts JSONWeatherTask, which fetches and parses the weather
 * off the UI thread. onPostExecute writes the icon, the raw Kelvin reading and a formatted string
 * to preferences, then builds nine label/value rows. The scale buttons rebuild the formatted
 * string from the stored Kelvin reading and fetch again. onPause broadcasts a widget update to
 * every ClockWidget instance.
 */
package magic.flash.black.weather.widget.birds;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import magic.flash.black.weather.widget.birds.customComponents.AutoResizeTextView;
import magic.flash.black.weather.widget.birds.customComponents.ClockWidget;
import magic.flash.black.weather.widget.birds.helpers.AlarmService;
import magic.flash.black.weather.widget.birds.helpers.Constants;
import magic.flash.black.weather.widget.birds.helpers.TemperatureScalesConvertor;
import magic.flash.black.weather.widget.birds.helpers.WeatherHttpClient;
import magic.flash.black.weather.widget.birds.models.Weather;
import magic.flash.black.weather.widget.birds.parsers.JSONWeatherParser;

import org.json.JSONException;

/**
 * Main screen: takes a city, fetches its weather in the background, shows it as a table, and
 * stores the temperature text and icon in Constants.MY_PREFERENCES for the clock widget.
 */
public class MainActivity extends Activity {
	EditText cityEditText;
	Typeface font;
	TextView cityLabelT, temperatureScalesT, celziusT, kelvinT, faranhT,
			infoT;
	AutoResizeTextView designsT;
	ProgressBar progressBar;
	LinearLayout tempDataContainerL, designsL;
	public SharedPreferences sharedPreferences;
	/**
	 * A single editor shared by every handler and by the task. A put is only saved by the next
	 * commit(), so values queued in one place are written together with whichever later commit
	 * runs.
	 */
	SharedPreferences.Editor editor;
	RelativeLayout refreshR;
	InterstitialAd mInterstitialAd;
	/**
	 * Created during field initialization with this activity as context; it is loaded in onCreate
	 * after StartAppSDK.init.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Set true for explicit fetches (refresh tap, IME done) and false for scale changes and the
	 * startup fetch; onPostExecute clears it after every result.
	 */
	boolean isRefreeshBuuton = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		StartAppSDK.init(this, getString(R.string.ApplicationID), true);
		startAppAd.loadAd();
		// Must run before the designs click handler can fire, because that handler reads
		// mInterstitialAd.isLoaded().
		AdmobLoad();
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tempDataContainerL = (LinearLayout) findViewById(R.id.tempDataContainerL);

		refreshR = (RelativeLayout) findViewById(R.id.refreshR);
		refreshR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty city field makes the refresh tap do nothing.
				if (cityEditText.getText().toString().length() > 0) {
					isRefreeshBuuton = true;
					loadTemperatureData();
				}

			}
		});

		designsL = (LinearLayout) findViewById(R.id.designsL);
		designsL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When an ad is ready, GridView opens only after the ad is closed, in onAdClosed;
				// otherwise GridView opens right away.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					startActivity(new Intent(MainActivity.this, GridView.class));
				}

			}
		});

		sharedPreferences = getSharedPreferences(
				Constants.MY_PREFERENCES, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		// A missing key defaults to true, so the alarm starts on the first launch only; the
		// committed false flag skips it afterwards.
		if (sharedPreferences.getBoolean(Constants.FIRST_TIME_RUN, true)) {
			new AlarmService(MainActivity.this).startAlarm();
			editor.putBoolean(Constants.FIRST_TIME_RUN, false);
			editor.commit();
		}

		font = Typeface.createFromAsset(getApplicationContext().getAssets(),
				getString(R.string.appTitleFont));

		cityLabelT = (TextView) findViewById(R.id.cityLabelT);
		temperatureScalesT = (TextView) findViewById(R.id.temperatureScalesT);
		designsT = (AutoResizeTextView) findViewById(R.id.designsT);
		celziusT = (TextView) findViewById(R.id.celziusT);
		kelvinT = (TextView) findViewById(R.id.kelvinT);
		faranhT = (TextView) findViewById(R.id.faranhT);
		infoT = (TextView) findViewById(R.id.infoT);
		cityEditText = (EditText) findViewById(R.id.cityEditText);
		cityEditText.setSingleLine(true);

		cityLabelT.setTypeface(font);
		temperatureScalesT.setTypeface(font);
		designsT.setTypeface(font);
		celziusT.setTypeface(font);
		kelvinT.setTypeface(font);
		faranhT.setTypeface(font);
		infoT.setTypeface(font);
		cityEditText.setTypeface(font);

		// Restores the last city the fetch saved, or leaves the field empty if none is stored.
		cityEditText.setText(sharedPreferences.getString(Constants.DESIGN_CITY, ""));

		// The stored scale is matched ignoring case: "C" or no value highlights Celsius, "K"
		// highlights Kelvin, and any other value falls through to Fahrenheit.
		if (sharedPreferences.getString(Constants.DESIGN_TEMP_SCALE, "C")
				.equalsIgnoreCase("C")) {
			celziusT.setTextColor(Color.parseColor("#133656"));
			celziusT.setBackgroundResource(R.drawable.scale_sel);
		} else if (sharedPreferences.getString(Constants.DESIGN_TEMP_SCALE, "C")
				.equalsIgnoreCase("K")) {
			kelvinT.setTextColor(Color.parseColor("#133656"));
			kelvinT.setBackgroundResource(R.drawable.scale_sel);
		} else {
			faranhT.setTextColor(Color.parseColor("#133656"));
			faranhT.setBackgroundResource(R.drawable.scale_sel);
		}

		celziusT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (cityEditText.getText().toString().length() > 0) {
					// Tapping the scale that is already selected does nothing.
					// Constants.DESIGN_TEMP_VALUE_FLOAT holds the raw Kelvin reading, so the text is rebuilt
					// from it before the fetch returns.
					if (!sharedPreferences
							.getString(Constants.DESIGN_TEMP_SCALE, "C")
							.equalsIgnoreCase("C")) {
						// Clears all three highlights before this button is marked, so only one
						// scale looks selected.
						resetScaleButton();
						celziusT.setTextColor(Color.parseColor("#133656"));
						celziusT.setBackgroundResource(R.drawable.scale_sel);
						editor.putString(
								Constants.DESIGN_TEMP_SCALE,
								"C");
						editor.putString(
								Constants.DESIGN_TEMP_VALUE_STRING, String
										.valueOf((int) TemperatureScalesConvertor
												.kelvinToCelsius(sharedPreferences
														.getFloat(
																Constants.DESIGN_TEMP_VALUE_FLOAT,
																0)))
										+ (char) 0x00B0 + "C");
						editor.commit();
						isRefreeshBuuton = false;
						// Refetching redraws the table, whose temperature row reads the string
						// just committed.
						loadTemperatureData();
					}
				}

			}
		});

		kelvinT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (cityEditText.getText().toString().length() > 0) {
					if (!sharedPreferences
							.getString(Constants.DESIGN_TEMP_SCALE, "C")
							.equalsIgnoreCase("K")) {
						resetScaleButton();
						kelvinT.setTextColor(Color.parseColor("#133656"));
						kelvinT.setBackgroundResource(R.drawable.scale_sel);
						editor.putString(
								Constants.DESIGN_TEMP_SCALE,
								"K");
						// Kelvin needs no conversion; the int cast truncates, so a stored 293.9
						// becomes "293°K", and with no stored reading the default 0 gives "0°K".
						editor.putString(
								Constants.DESIGN_TEMP_VALUE_STRING,
								String.valueOf((int) sharedPreferences
										.getFloat(
												Constants.DESIGN_TEMP_VALUE_FLOAT,
												0)) + (char) 0x00B0 + "K");
						editor.commit();
						isRefreeshBuuton = false;
						loadTemperatureData();
					}
				}

			}
		});

		faranhT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cityEditText.getText().toString().length() > 0) {
					if (!sharedPreferences
							.getString(Constants.DESIGN_TEMP_SCALE, "C")
							.equalsIgnoreCase("F")) {
						resetScaleButton();
						faranhT.setTextColor(Color.parseColor("#133656"));
						faranhT.setBackgroundResource(R.drawable.scale_sel);
						editor.putString(
								Constants.DESIGN_TEMP_SCALE,
								"F");
						editor.putString(
								Constants.DESIGN_TEMP_VALUE_STRING, String
										.valueOf((int) TemperatureScalesConvertor
												.kelvinToFahrenheit(sharedPreferences
														.getFloat(
																Constants.DESIGN_TEMP_VALUE_FLOAT,
																0)))
										+ (char) 0x00B0 + "F");
						editor.commit();
						isRefreeshBuuton = false;
						loadTemperatureData();
					}
				}
			}
		});

		cityEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Every editor action clears the table. An empty field shows the type-a-city hint.
				// Otherwise the refresh hint appears, and only IME_ACTION_DONE starts a fetch.
				// Returning false leaves the action unconsumed, so default handling still runs.
				if (cityEditText.getText().toString().length() == 0) {
					tempDataContainerL.removeAllViews();
					infoT.setVisibility(View.VISIBLE);
					infoT.setText(getString(R.string.app_typeyourCityHint));
				} else {
					tempDataContainerL.removeAllViews();
					infoT.setVisibility(View.VISIBLE);
					infoT.setText(getString(R.string.app_clickRefrreshHint));

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						isRefreeshBuuton = true;
						loadTemperatureData();
					}
				}

				return false;
			}
		});

		// At startup, a saved city is fetched at once; an empty field only shows the hint.
		if (cityEditText.getText().length() == 0) {
			infoT.setVisibility(View.VISIBLE);
			infoT.setText(getString(R.string.app_typeyourCityHint));
		} else {
			isRefreeshBuuton = false;
			loadTemperatureData();
		}

	}

	/**
	 * After the ad is closed, the listener opens GridView and requests a new ad, since an
	 * interstitial can be shown only once per load.
	 */
	private void AdmobLoad() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {

				startActivity(new Intent(MainActivity.this, GridView.class));

				requestIntrestial();
			}
		});
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	protected void requestIntrestial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * param[0] is the city text passed by loadTemperatureData. The task returns null when offline
	 * or when fetching or parsing fails.
	 */
	public class JSONWeatherTask extends AsyncTask<String, Void, Weather> {

		@Override
		protected Weather doInBackground(String... param) {

			Weather weather = null;

			try {
				// With no active network the request is skipped and weather stays null.
				if (isOnline(MainActivity.this)) {
					// Queued from the background thread on the shared editor; it is persisted by a
					// later commit, such as the one in onPostExecute.
					editor.putString(Constants.DESIGN_CITY, param[0]);
					weather = JSONWeatherParser
							.getWeather(new WeatherHttpClient()
									.getWeatherData(param[0]));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

			}
			return weather;
		}

		protected void onPostExecute(Weather weather) {
			super.onPostExecute(weather);

			try {
				// The spinner is hidden before any branch, so it goes away on failure too.
				progressBar.setVisibility(View.GONE);

				// A null result clears the city field and stores the no-data text and an empty
				// icon, so the widget has nothing stale to show.
				if (weather == null) {
					tempDataContainerL.removeAllViews();
					infoT.setVisibility(View.VISIBLE);
					infoT.setText(getString(R.string.app_internetError));
					cityEditText.setText("");

					editor.putString(Constants.DESIGN_TEMP_VALUE_STRING,
							getString(R.string.app_noDataValue));
					editor.putString(Constants.DESIGN_TEMP_ICON, "");
					editor.commit();

				} else {
					// A result without a location is treated as an unknown city; that branch
					// commits nothing.
					if (weather.location != null) {

						editor.putString(Constants.DESIGN_TEMP_ICON, "_"
								+ weather.currentCondition.getIcon());
						// The raw Kelvin reading is kept so the scale buttons can reformat it
						// without a new fetch.
						editor.putFloat(Constants.DESIGN_TEMP_VALUE_FLOAT,
								weather.temperature.getTemp());

						if (sharedPreferences.getString(
								Constants.DESIGN_TEMP_SCALE, "C")
								.equalsIgnoreCase("C")) {
							editor.putString(
									Constants.DESIGN_TEMP_VALUE_STRING,
									String.valueOf((int) TemperatureScalesConvertor
											.kelvinToCelsius(weather.temperature
													.getTemp()))
											+ (char) 0x00B0 + "C");


						} else if (sharedPreferences.getString(
								Constants.DESIGN_TEMP_SCALE, "C").equalsIgnoreCase(
								"K")) {
							editor.putString(
									Constants.DESIGN_TEMP_VALUE_STRING,
									String.valueOf((int) weather.temperature
											.getTemp()) + (char) 0x00B0 + "K");

						} else {
							editor.putString(
									Constants.DESIGN_TEMP_VALUE_STRING,
									String.valueOf((int) TemperatureScalesConvertor
											.kelvinToFahrenheit(weather.temperature
													.getTemp()))
											+ (char) 0x00B0 + "F");
						}

						// This must commit before the rows are built, because row 2 reads
						// Constants.DESIGN_TEMP_VALUE_STRING back from preferences.
						editor.commit();
						infoT.setVisibility(View.GONE);

						tempDataContainerL.removeAllViews();

						// The loop index chooses each row: 0 location, 1 description, 2
						// temperature, 3 pressure, 4 humidity, 5 cloudiness, 6 wind speed, 7
						// sunrise, 8 sunset.
						for (int i = 0; i < 9; i++) {

							LinearLayout row = (LinearLayout) getLayoutInflater()
									.inflate(R.layout.temperature_table_item,
											null, false);

							AutoResizeTextView labelaT = (AutoResizeTextView) row
									.findViewById(R.id.tekstLabel1);
							AutoResizeTextView valueT = (AutoResizeTextView) row
									.findViewById(R.id.tekstLabel2);
							labelaT.setTypeface(font);
							valueT.setTypeface(font);

							switch (i) {
							case 0:
								labelaT.setText(getString(R.string.app_location));
								valueT.setText(weather.location.getCity() + ","
										+ weather.location.getCountry());
								// "City,Country" has no space after the comma and may wrap to two
								// lines.
								valueT.setMaxLines(2);
								break;
							case 1:
								labelaT.setText(getString(R.string.app_descriptionLabel));
								valueT.setText(weather.currentCondition
										.getDescr());
								break;
							case 2:
								labelaT.setText(getString(R.string.app_temperatureLabel));
								valueT.setText(sharedPreferences.getString(
										Constants.DESIGN_TEMP_VALUE_STRING, ""));
								break;
							case 3:
								labelaT.setText(getString(R.string.app_pressureLabel));
								valueT.setText(String.valueOf(weather.currentCondition
										.getPressure())
										+ " hpa");
								break;
							case 4:
								labelaT.setText(getString(R.string.app_humidityLabel));
								valueT.setText(String.valueOf(weather.currentCondition
										.getHumidity()) + " %");
								break;
							case 5:
								labelaT.setText(getString(R.string.app_cloudinessLabel));
								valueT.setText(String.valueOf(weather.clouds
										.getPerc())
										+ " %");
								break;
							case 6:
								labelaT.setText(getString(R.string.app_windspeedLabel));
								valueT.setText(String.valueOf(weather.wind
										.getSpeed())
										+ " mps");
								break;
							case 7:

								labelaT.setText(getString(R.string.app_sunruseLabel));
								// The sunrise value is in seconds and is scaled to milliseconds.
								// The 1000L keeps the product in long; in int arithmetic,
								// 3,000,000 × 1000 would already pass 2,147,483,647 and overflow.
								Date sunrise = new Date(
										weather.location.getSunrise() * 1000L);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"HH:mm:ss");
								// Times are shown in 24-hour form in the device's default time
								// zone.
								sdf.setTimeZone(TimeZone.getDefault());

								valueT.setText(sdf.format(sunrise));

								break;
							case 8:

								labelaT.setText(getString(R.string.app_sunsetLabel));
								Date sunset = new Date(
										weather.location.getSunset() * 1000L);
								SimpleDateFormat sdf2 = new SimpleDateFormat(
										"HH:mm:ss");
								sdf2.setTimeZone(TimeZone.getDefault());

								valueT.setText(sdf2.format(sunset));

								break;

							default:
								break;
							}

							tempDataContainerL.addView(row);
						}

					} else {
						tempDataContainerL.removeAllViews();
						infoT.setVisibility(View.VISIBLE);
						infoT.setText(getString(R.string.app_cityNotFound));
						cityEditText.setText("");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isRefreeshBuuton = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pushes the latest stored values to the widgets.
		updateWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Each call hides the keyboard, clears the table and starts a new task on the current field
	 * text; results only appear in onPostExecute.
	 */
	public void loadTemperatureData() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(cityEditText.getWindowToken(), 0);
		tempDataContainerL.removeAllViews();
		infoT.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		new JSONWeatherTask().execute(cityEditText.getText().toString());
	}

	/**
	 * Puts all three scale buttons in the unselected style; the caller then highlights one.
	 */
	public void resetScaleButton() {

		kelvinT.setTextColor(Color.parseColor("#ffffff"));
		kelvinT.setBackgroundResource(R.drawable.scale);

		faranhT.setTextColor(Color.parseColor("#ffffff"));
		faranhT.setBackgroundResource(R.drawable.scale);

		celziusT.setTextColor(Color.parseColor("#ffffff"));
		celziusT.setBackgroundResource(R.drawable.scale);

	}

	/**
	 * Sends an explicit ACTION_APPWIDGET_UPDATE to ClockWidget, carrying every id currently placed
	 * for that provider.
	 */
	public void updateWidget() {
		Intent intent = new Intent(MainActivity.this, ClockWidget.class);
		intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(), ClockWidget.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network gives null and so false; a network that is still connecting already
		// counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			return true;
		return false;
	}

	@Override
	public void onBackPressed() {
		// Finishing here removes this screen, so it is not shown again after the exit screen.
		startActivity(new Intent(MainActivity.this, ExitActivity.class));
		finish();
	}

}
