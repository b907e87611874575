package magic.flash.black.weather.widget.birds;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
