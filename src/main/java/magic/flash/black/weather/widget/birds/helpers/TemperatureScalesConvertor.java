/*
 * Converts Kelvin to Celsius (subtract 273.15) and to Fahrenheit (1.8 × Celsius + 32), returning
 * floats.
 */
package magic.flash.black.weather.widget.birds.helpers;

public class TemperatureScalesConvertor {
	public static float kelvinToCelsius(float kelvinValue) {
		return (float) (kelvinValue - 273.15);
	}

	public static float kelvinToFahrenheit(float kelvinValue) {
		return (float) (1.8f * (kelvinValue - 273.15) + 32.0);
	}
}
