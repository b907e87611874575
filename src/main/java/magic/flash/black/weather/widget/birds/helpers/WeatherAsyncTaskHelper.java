/*
 * Fetches current weather for the city stored under DESIGN_CITY and writes the result into the
 * shared preferences. Each constructor starts a JSONWeatherTask at once. doInBackground checks the
 * network, downloads through WeatherHttpClient and parses with JSONWeatherParser, turning any
 * failure into null. onPostExecute then stores either the icon suffix, raw temperature and
 * formatted text, or a no-data marker, and then notifies any listener.
 */
package magic.flash.black.weather.widget.birds.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import magic.flash.black.weather.widget.birds.R;
import magic.flash.black.weather.widget.birds.models.Weather;
import magic.flash.black.weather.widget.birds.parsers.JSONWeatherParser;

import org.json.JSONException;

public class WeatherAsyncTaskHelper {
	public Context context;
	
	RefreshInterface mListener = null;
	/**
	 * These are static, so each new helper replaces the preferences and editor that any
	 * still-running task uses.
	 */
	public static SharedPreferences sharedpreferences;
	public static SharedPreferences.Editor editor;

	public interface RefreshInterface {
		 public void OnRefreshFinish(Context context);
	}
	
	public WeatherAsyncTaskHelper(Context c, RefreshInterface m) {
		this.context = c;
		this.mListener = m;
		sharedpreferences = context.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();

		new JSONWeatherTask().execute(sharedpreferences.getString(Constants.DESIGN_CITY, ""));
	}
	public WeatherAsyncTaskHelper(Context c) {
		this.context = c;
		this.mListener = null;
		sharedpreferences = context.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();

		new JSONWeatherTask().execute(sharedpreferences.getString(Constants.DESIGN_CITY, ""));
	}
	public boolean isOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; with no active network, the result
		// is false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public class JSONWeatherTask extends AsyncTask<String, Void, Weather> {

		@Override
		protected Weather doInBackground(String... params) {

			Weather weather = null;
			try {
				if (isOnline(context)) {
					String data = new WeatherHttpClient().getWeatherData(params[0]);
					weather = JSONWeatherParser.getWeather(data);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Null means the device was offline or the fetch or parse failed; exceptions are only
			// printed.
			return weather;
		}

		@Override
		protected void onPostExecute(Weather weather) {
			super.onPostExecute(weather);
			if (weather != null) {
				try {
					// A result without a location writes nothing and does not notify the listener.
					if (weather.location != null) {
						editor.putString(Constants.DESIGN_TEMP_ICON, "_" + weather.currentCondition.getIcon());
						editor.putFloat(Constants.DESIGN_TEMP_VALUE_FLOAT, weather.temperature.getTemp());
						// The scale defaults to C; K prints the raw value, and any other stored
						// value gives Fahrenheit. The int cast truncates, so 293.65 K gives 20.5
						// and "20°C", or 68.9 and "68°F".
						if (sharedpreferences.getString(Constants.DESIGN_TEMP_SCALE, "C").equalsIgnoreCase("C")) {
							editor.putString(Constants.DESIGN_TEMP_VALUE_STRING,
									String.valueOf((int) TemperatureScalesConvertor
											.kelvinToCelsius(weather.temperature.getTemp()))
									+ (char) 0x00B0 + "C");
						}

						else if (sharedpreferences.getString(Constants.DESIGN_TEMP_SCALE, "C").equalsIgnoreCase("K")) {
							editor.putString(Constants.DESIGN_TEMP_VALUE_STRING,
									String.valueOf((int) weather.temperature.getTemp()) + (char) 0x00B0 + "K");
						} else {
							editor.putString(Constants.DESIGN_TEMP_VALUE_STRING,
									String.valueOf((int) TemperatureScalesConvertor
											.kelvinToFahrenheit(weather.temperature.getTemp()))
									+ (char) 0x00B0 + "F");
						}
						editor.commit();
						if(mListener != null)
							mListener.OnRefreshFinish(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On failure the text becomes the no-data string and the icon suffix is emptied,
				// so Preview looks up the bare image prefix.
				editor.putString(Constants.DESIGN_TEMP_VALUE_STRING, context.getString(R.string.app_noDataValue));
				editor.putString(Constants.DESIGN_TEMP_ICON, "");
				editor.commit();
				if(mListener != null)
					mListener.OnRefreshFinish(context);
			}
		}
	}
}
