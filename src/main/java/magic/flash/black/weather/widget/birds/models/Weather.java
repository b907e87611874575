/*
 * Holds one parsed reply as four parts that always exist and one optional Location, which the
 * parser fills only when the reply names a city. The parts start with zero and null values, so
 * even an empty Weather can be read without null checks. Only location needs a check.
 */
package magic.flash.black.weather.widget.birds.models;

/**
 * Current weather of one city as the weather service reports it. location stays null when the
 * reply names no city.
 */
public class Weather {
	public Location location;
	public CurrentCondition currentCondition = new CurrentCondition();
	public Temperature temperature = new Temperature();
	public Clouds clouds = new Clouds();
	public Wind wind = new Wind();

	public static class Location {
		private String city, country;
		/** Seconds since the epoch. */
		private long sunrise, sunset;

		public Location(String city, String country, long sunrise, long sunset) {
			this.city = city;
			this.country = country;
			this.sunrise = sunrise;
			this.sunset = sunset;
		}

		public String getCity() {
			return city;
		}

		public String getCountry() {
			return country;
		}

		public long getSunrise() {
			return sunrise;
		}

		public long getSunset() {
			return sunset;
		}
	}

	public static class CurrentCondition {
		private String descr, icon;
		/**
		 * Whole numbers, because the parser reads them with getInt.
		 */
		private int pressure, humidity;

		public void set(String descr, String icon, int pressure, int humidity) {
			this.descr = descr;
			this.icon = icon;
			this.pressure = pressure;
			this.humidity = humidity;
		}

		public String getDescr() {
			return descr;
		}

		/** A code such as "10n". */
		public String getIcon() {
			return icon;
		}

		public int getPressure() {
			return pressure;
		}

		public int getHumidity() {
			return humidity;
		}
	}

	public static class Temperature {
		/** Kelvin. */
		private float temp;

		public void setTemp(float temp) {
			this.temp = temp;
		}

		public float getTemp() {
			return temp;
		}
	}

	public static class Clouds {
		private int perc;

		public void setPerc(int perc) {
			this.perc = perc;
		}

		public int getPerc() {
			return perc;
		}
	}

	public static class Wind {
		/**
		 * The reply's wind speed, taken unconverted.
		 */
		private float speed;

		public void setSpeed(float speed) {
			this.speed = speed;
		}

		public float getSpeed() {
			return speed;
		}
	}
}
