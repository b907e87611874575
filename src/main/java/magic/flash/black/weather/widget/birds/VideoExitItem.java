/*
 * Stores app entries as name, package, description and icon strings, plus two process-wide static
 * lists, front and exit. The static setters replace a list reference outright, and the getters
 * return that same list, so callers share and can change it directly.
 */
package magic.flash.black.weather.widget.birds;

import java.util.ArrayList;

public class VideoExitItem {
	public static class VideoExitAllData {
		public static ArrayList<VideoExitAllData> front_link_data = new ArrayList<VideoExitAllData>();
		public static ArrayList<VideoExitAllData> Exit_link_data = new ArrayList<VideoExitAllData>();
		/**
		 * Fields start as empty strings, so a getter returns "" rather than null until its setter
		 * is called.
		 */
		String AppDescrption = "", AppName = "", PkgName = "", AppIcon = "";

		public static ArrayList<VideoExitAllData> getLinkData() {
			return front_link_data;
		}

		public static ArrayList<VideoExitAllData> getVideoExitAllData() {
			return Exit_link_data;
		}

		public String getAppDescreption() {
			return AppDescrption;
		}

		public String getAppIcon() {
			return AppIcon;
		}

		public String getAppName() {
			return AppName;
		}

		public String getPkgName() {
			return PkgName;
		}

		public static void setLinkData(ArrayList<VideoExitAllData> data) {
			VideoExitAllData.front_link_data = data;
		}

		public static void setVideoExitAllData(ArrayList<VideoExitAllData> data) {
			VideoExitAllData.Exit_link_data = data;
		}

		public void setAppDescreption(String appDescrption) {
			AppDescrption = appDescrption;
		}

		public void setAppIcon(String appIcon) {
			AppIcon = appIcon;
		}

		public void setAppName(String appName) {
			AppName = appName;
		}

		public void setPkgName(String pkgName) {
			PkgName = pkgName;
		}

	}
}
