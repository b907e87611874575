/*
 * Turns the reply text into a Weather in one pass. A reply that has a name but lacks any other
 * expected key throws JSONException, which callers must handle.
 */
package magic.flash.black.weather.widget.birds.parsers;

import magic.flash.black.weather.widget.birds.models.Weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the weather service's current-weather reply.
 */
public class JSONWeatherParser {

	/**
	 * A reply without "name", such as {"cod":"404","message":"city not found"}, gives a Weather
	 * whose location is null.
	 */
	public static Weather getWeather(String data) throws JSONException {
		JSONObject jObj = new JSONObject(data);
		Weather weather = new Weather();
		// A missing name is the only not-found signal checked. Every later get assumes a full
		// reply and throws if a key is absent.
		if (!jObj.has("name")) {
			return weather;
		}
		JSONObject sys = jObj.getJSONObject("sys");
		weather.location = new Weather.Location(jObj.getString("name"), sys.getString("country"),
				sys.getLong("sunrise"), sys.getLong("sunset"));

		// Only the first entry of the weather array is kept.
		JSONObject condition = jObj.getJSONArray("weather").getJSONObject(0);
		JSONObject main = jObj.getJSONObject("main");
		weather.currentCondition.set(condition.getString("description"), condition.getString("icon"),
				main.getInt("pressure"), main.getInt("humidity"));
		// The value is stored unconverted.
		weather.temperature.setTemp((float) main.getDouble("temp"));
		weather.clouds.setPerc(jObj.getJSONObject("clouds").getInt("all"));
		weather.wind.setSpeed((float) jObj.getJSONObject("wind").getDouble("speed"));
		return weather;
	}
}
