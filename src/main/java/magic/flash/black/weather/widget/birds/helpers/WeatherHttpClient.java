/*
 * Sends one GET for a city to the configured service address and returns the body as UTF-8 text.
 * The body is read from the error stream when the status is 400 or more.
 */
package magic.flash.black.weather.widget.birds.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the current weather of a city. The service's address is the system property
 * "weather.url".
 */
public class WeatherHttpClient {
	/**
	 * Returns the reply's body, also when the status is an error, so that the parser sees "city
	 * not found".
	 */
	public String getWeatherData(String city) throws IOException {
		String url = System.getProperty("weather.url", "https://api.openweathermap.org/data/2.5/weather");
		// URL-encoding keeps spaces and symbols in city names from breaking the query. For
		// example, New York becomes New+York.
		HttpURLConnection con = (HttpURLConnection) new URL(url + "?q=" + URLEncoder.encode(city, "UTF-8"))
				.openConnection();
		try {
			// An unreachable host throws IOException here, and it reaches the caller.
			InputStream is = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = is.read(chunk)) != -1;) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toString("UTF-8");
		} finally {
			// finally releases the connection both on return and on any exception.
			con.disconnect();
		}
	}
}
