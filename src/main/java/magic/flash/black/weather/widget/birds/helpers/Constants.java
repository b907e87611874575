/*
 * Keys for the single private preferences file MY_PREFERENCES, shared by the adapter, the alarm
 * receiver and the weather task, plus a static list of API keys.
 */
package magic.flash.black.weather.widget.birds.helpers;

import java.util.ArrayList;

public class Constants {

	/**
	 * Starts as null and is not final, so it must be assigned before use.
	 */
	public static ArrayList<String> APIKeys = null;
	
	
	public static final String MY_PREFERENCES = "MyPrefs";
	public static final String FIRST_TIME_RUN = "firsttimerun";
	public static final String UNLOCKED_VALUE = "unlockedKey";

	public static final String DESIGN_CITY = "designcity";
	public static final String DESIGN_TEMP_VALUE_FLOAT = "designtempvaluefloat";
	/**
	 * Holds display text such as "20°C"; the FLOAT key keeps the raw Kelvin value.
	 */
	public static final String DESIGN_TEMP_VALUE_STRING = "designtempvalue";
	public static final String DESIGN_TEMP_SCALE = "designtempscale";
	public static final String DESIGN_TEMP_ICON = "designtempicon";

	public static final String DESIGN_FONT_NAME = "fontName";
	public static final String DESIGN_COLOR = "designColor";
	public static final String DESIGN_IMG_PREFIX = "designIMGPrefix";
	public static final String DESIGN_IMG_COLOR_MASK = "designColorMaxPrefix";
	public static final String DESIGN_BG_PREFIX = "designBGPrefix";
	public static final String WIDGET_ACTIVE = "widgetactive";

}
