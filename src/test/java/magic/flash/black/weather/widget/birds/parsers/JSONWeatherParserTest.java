/*
 * Plain JUnit tests of JSONWeatherParser.getWeather on current-weather reply strings, and of the
 * Kelvin conversions. A full reply must fill location, condition, temperature, clouds and wind
 * from their JSON objects. A reply with no city must leave location null, and a body that is not
 * JSON must make getWeather throw JSONException.
 */
package magic.flash.black.weather.widget.birds.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import magic.flash.black.weather.widget.birds.helpers.TemperatureScalesConvertor;
import magic.flash.black.weather.widget.birds.models.Weather;

import org.json.JSONException;
import org.junit.Test;

public class JSONWeatherParserTest {
	@Test
	public void readsEveryValueTheScreenShows() throws JSONException {
		// The reply holds two weather entries, and the asserts below expect the description and
		// icon of the first, snow and 13n.
		Weather weather = JSONWeatherParser.getWeather("{\"name\":\"Oslo\",\"sys\":{\"country\":\"NO\",\"sunrise\":1700000000,"
				+ "\"sunset\":1700020000},\"weather\":[{\"description\":\"snow\",\"icon\":\"13n\"},{\"description\":\"mist\","
				+ "\"icon\":\"50n\"}],\"main\":{\"temp\":268.4,\"pressure\":1001,\"humidity\":90},\"clouds\":{\"all\":100},"
				+ "\"wind\":{\"speed\":7.2}}");

		assertEquals("Oslo", weather.location.getCity());
		assertEquals("NO", weather.location.getCountry());
		assertEquals(1700000000L, weather.location.getSunrise());
		assertEquals(1700020000L, weather.location.getSunset());
		assertEquals("snow", weather.currentCondition.getDescr());
		assertEquals("13n", weather.currentCondition.getIcon());
		assertEquals(1001, weather.currentCondition.getPressure());
		assertEquals(90, weather.currentCondition.getHumidity());
		// The temperature comes back in Kelvin as sent, with no conversion applied.
		assertEquals(268.4f, weather.temperature.getTemp(), 0.001);
		assertEquals(100, weather.clouds.getPerc());
		assertEquals(7.2f, weather.wind.getSpeed(), 0.001);
	}

	@Test
	public void replyWithoutCityHasNoLocation() throws JSONException {
		assertNull(JSONWeatherParser.getWeather("{\"cod\":\"404\",\"message\":\"city not found\"}").location);
	}

	@Test(expected = JSONException.class)
	public void replyThatIsNotJsonThrows() throws JSONException {
		JSONWeatherParser.getWeather("<html>Bad Gateway</html>");
	}

	@Test
	public void kelvinConvertsToCelsiusAndFahrenheit() {
		// 300 K minus 273.15 gives 26.85 °C, and 26.85 × 9/5 + 32 gives 80.33 °F.
		assertEquals(26.85f, TemperatureScalesConvertor.kelvinToCelsius(300), 0.01);
		assertEquals(80.33f, TemperatureScalesConvertor.kelvinToFahrenheit(300), 0.01);
	}
}
