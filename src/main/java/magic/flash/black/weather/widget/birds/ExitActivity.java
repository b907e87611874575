/*
 * Shows an exit screen that fetches a list of other apps from a web endpoint and offers exit,
 * cancel and rate buttons. onCreate wires the buttons, initialises the image loader and, when
 * online, starts a background task. That task calls getExitLinkData to post this app's package
 * name and parse the JSON reply into firstarrary_data_exit, then shuffles it into
 * finalarrary_data_exit. It signals the handler, which calls watchLink on the UI thread to bind
 * the shuffled list to the grid through GridViewAdapter. Tapping a grid item opens that app's
 * store page.
 */
package magic.flash.black.weather.widget.birds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExitActivity extends Activity {

	Button yes_exit, cancel_exit, rate_exit;
	TextView exit_page_rating;
	RecordHolder recordHolder;
	android.widget.GridView gridView_exit;
	Context appContext;
	String appPkg_name;

	/**
	 * Indices already drawn while shuffling, used to reject repeats.
	 */
	ArrayList<Integer> randomArrary;
	String serverstring;
	/**
	 * Endpoint read from the apps.url system property, falling back to the built-in default; an
	 * empty value makes getExitLinkData skip the request.
	 */
	String allapplink = System.getProperty("apps.url", "https://www.apps-portal.example/MagicalFlashBlackBirds/MagicFlashBlackExit/magicflashbirdsexit.php");
	/**
	 * Six background selectors, picked per grid row by position modulo the array length.
	 */
	int background_color_arrary[] = { R.drawable.exit_listitem_red_block_selector,
			R.drawable.exit_listitem_purple_block_selector, R.drawable.exit_listitem_brown_block_selector,
			R.drawable.exit_listitem_orange_block_selector, R.drawable.exit_listitem_lime_block_selector,
			R.drawable.exit_listitem_cyan_block_selector };
	int app_rating_arrary[] = { R.drawable.rating_5, R.drawable.rating_4, R.drawable.rating_3, R.drawable.rating_2,
			R.drawable.rating_1 };
	/**
	 * Server entries in server order, minus this app's own package; finalarrary_data_exit receives
	 * the shuffled copy that the grid shows.
	 */
	ArrayList<VideoExitItem.VideoExitAllData> firstarrary_data_exit = new ArrayList<VideoExitItem.VideoExitAllData>();
	ArrayList<VideoExitItem.VideoExitAllData> finalarrary_data_exit = new ArrayList<VideoExitItem.VideoExitAllData>();

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * background task are handled here on the UI thread. what 0 means the fetch finished; 99, sent
	 * on failure, falls to the default branch and is ignored.
	 */
	private Handler handle_link_exit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With an empty list no adapter is set and the grid stays blank.
				if (finalarrary_data_exit.size() > 0) {
					watchLink(finalarrary_data_exit);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Posts one form field, packagename, and expects a JSON object whose data array holds objects
	 * with AppName, PkgName and AppIcon strings. Each entry whose package differs from this app's
	 * is appended to firstarrary_data_exit.
	 */
	private void getExitLinkData() {
		if (!allapplink.equals("")) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Relaxes the thread policy of the calling thread so the blocking network call is
			// permitted; it runs on the AsyncTask worker thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			HttpPost httpPost = new HttpPost(allapplink);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("packagename", appContext.getPackageName()));
				UrlEncodedFormEntity urlencoded = new UrlEncodedFormEntity(nameValuePairs);
				httpPost.setEntity(urlencoded);
				/* execute url and received response */
				try {
					HttpResponse responseBody = httpClient.execute(httpPost);
					/* Read Page Source Code and return it to text */
					serverstring = EntityUtils.toString(responseBody.getEntity());
				} catch (Exception e) {
					e.toString();
				}

				JSONObject jsonobj = new JSONObject(serverstring);
				JSONArray data = jsonobj.getJSONArray("data");

				for (int i = 0; i < data.length(); i++) {
					JSONObject catObj = data.getJSONObject(i);
					String appName = catObj.getString("AppName");
					String pkgName = catObj.getString("PkgName");
					String appIcon = catObj.getString("AppIcon");
					appPkg_name = getApplicationContext().getPackageName().trim();
					if (!pkgName.equals(appPkg_name)) {
						VideoExitItem.VideoExitAllData data_obj = new VideoExitItem.VideoExitAllData();
						data_obj.setAppName(appName);
						data_obj.setPkgName(pkgName);
						data_obj.setAppIcon(appIcon);
						firstarrary_data_exit.add(data_obj);
						// Hands the growing list to VideoExitItem.VideoExitAllData after each
						// addition.
						VideoExitItem.VideoExitAllData.setVideoExitAllData(firstarrary_data_exit);
					}
				}

			} catch (JSONException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			} finally {
				// Runs whether parsing succeeded or threw, releasing the client's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.exit_link_layout);
		// Kept so the grid click listener can start activities.
		appContext = this;
		
		yes_exit = (Button) findViewById(R.id.yes);
		yes_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends the task to the background and ends the process outright, so no later
				// lifecycle callback of this activity can be relied on.
				moveTaskToBack(true);
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
				System.exit(0);
				finish();
			}
		});
		
		cancel_exit = (Button) findViewById(R.id.close);
		cancel_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns by starting MainActivity again and finishing this screen.
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(i);
				finish();
			}
		});
		rate_exit = (Button) findViewById(R.id.rate);
		rate_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tries the store app's market scheme first; if no activity handles it,
				// ActivityNotFoundException triggers the Play Store web page instead.
				Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ getApplicationContext().getPackageName())));
				}
			}
		});

		// The loader must be initialised before GridViewAdapter calls displayImage; it happens
		// here, before the fetch can start. The options show the loading placeholder while
		// loading, for an empty URI and on failure, and cache icons in memory and on disk. RGB_565
		// uses two bytes per pixel.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		display_image_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The fetch starts only when a connected network exists; otherwise an alert is shown and
		// the grid stays empty.
		if (isOnline()) {
			new VideoExitAllDataFetch().execute();
		} else {
			String mess = "Please Connect Internet !!!!";
			dialog_message(mess);
		}
	}

	/**
	 * Back is swallowed, so leaving this screen takes one of the three buttons.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * The pre- and post-execute hooks add nothing; results reach the UI through handle_link_exit
	 * instead.
	 */
	private class VideoExitAllDataFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getExitLinkData();

				if (firstarrary_data_exit.size() > 0) {
					Random randomnumber = new Random();

					// Fresh lists are allocated on each run, sized to the source list.
					finalarrary_data_exit = new ArrayList<VideoExitItem.VideoExitAllData>(firstarrary_data_exit.size());
					randomArrary = new ArrayList<Integer>(firstarrary_data_exit.size());

					// Shuffle the list by picking each index once at random
					int j = 0;
					// Draws random indices in [0, n) and keeps only unseen ones until every index
					// is used. With n = 3, the draws 2, 2, 0, 1 yield the order 2, 0, 1, and the
					// repeated 2 is discarded.
					while (j < firstarrary_data_exit.size()) {

						int onerandomnumber = randomnumber.nextInt(firstarrary_data_exit.size());
						if (!randomArrary.contains(onerandomnumber)) {
							randomArrary.add(onerandomnumber);
							finalarrary_data_exit.add(firstarrary_data_exit.get(onerandomnumber));
							j++;
						}
					}
				}
				// Sent even when nothing was fetched; the handler checks the size.
				handle_link_exit.sendMessage(handle_link_exit.obtainMessage(0));
			} catch (Exception e) {
				// Any exception during fetch or shuffle sends 99.
				handle_link_exit.sendMessage(handle_link_exit.obtainMessage(99));
			}
			return null;

		}

	}

	/**
	 * Binds the grid to the given list. A tap opens the tapped app's store page, using the market
	 * scheme first and the web page as fallback.
	 */
	private void watchLink(ArrayList<VideoExitItem.VideoExitAllData> arrary_data_exit) {
		if (0 <= arrary_data_exit.size()) {
			gridView_exit = (android.widget.GridView) findViewById(R.id.gridView_exit);
			GridViewAdapter adapter = new GridViewAdapter(ExitActivity.this, R.layout.exit_listview_listitem,
					arrary_data_exit);
			gridView_exit.setAdapter(adapter);
			gridView_exit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adaptar, View v, int postion, long id) {
					try {
						appContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + arrary_data_exit.get(postion).getPkgName())));
					} catch (android.content.ActivityNotFoundException anfe) {
						appContext.startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
										+ arrary_data_exit.get(postion).getPkgName())));
					}
				}
			});
		}

	}

	/**
	 * Returns true only when an active network exists and reports connected-or-connecting,
	 * available and connected.
	 */
	public boolean isOnline() {
		NetworkInfo net_info = ((ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if ((net_info != null) && (net_info.isConnectedOrConnecting())
				&& (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo()
						.isAvailable())
				&& (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo()
						.isConnected()))
			return true;
		return false;
	}

	/**
	 * The dialog cannot be cancelled; only OK dismisses it, and the activity stays open.
	 */
	public void dialog_message(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Alert !");
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();

			}
		});
		alertDialog.show();
	}

	DisplayImageOptions display_image_options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Renders each fetched app as an icon, a name, a coloured background and a rating image.
	 */
	private class GridViewAdapter extends ArrayAdapter<VideoExitItem.VideoExitAllData> {
		Context context;
		int ResourceId_layout;
		ArrayList<VideoExitItem.VideoExitAllData> exit_data = new ArrayList<VideoExitItem.VideoExitAllData>();

		public GridViewAdapter(Context mcontext, int layoutResourceId, ArrayList<VideoExitItem.VideoExitAllData> resultdata) {
			super(mcontext, layoutResourceId, resultdata);
			ResourceId_layout = layoutResourceId;
			context = mcontext;
			exit_data = resultdata;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Inflates a row only when none is recycled and stores its holder in the view tag, so
			// reused rows skip the findViewById lookups. recordHolder is an activity field
			// overwritten on every call, so it holds the current row's holder only within this
			// call.
			if (row == null) {
				LayoutInflater infalter = ((Activity) context).getLayoutInflater();
				row = infalter.inflate(ResourceId_layout, parent, false);
				recordHolder = new RecordHolder();

				recordHolder.exit_page_appicon = (ImageView) row.findViewById(R.id.exit_page_appicon);
				recordHolder.exit_page_apprating = (ImageView) row.findViewById(R.id.exit_page_apprating);
				recordHolder.exit_page_appName = (TextView) row.findViewById(R.id.exit_page_appname);
				recordHolder.exit_page_listitem_layout = (RelativeLayout) row
						.findViewById(R.id.exit_page_listitem_layout);

				row.setTag(recordHolder);

			} else {
				recordHolder = (RecordHolder) row.getTag();
			}

			// The colour and rating cycle independently of the data. For position 7, the
			// background index is 7 % 6 = 1 (purple) and the rating index is 7 % 5 = 2 (rating_3).
			int random_back_no = position % background_color_arrary.length;
			recordHolder.exit_page_listitem_layout.setBackgroundResource(background_color_arrary[random_back_no]);

			int random_rating_no = position % app_rating_arrary.length;
			recordHolder.exit_page_apprating.setImageResource(app_rating_arrary[random_rating_no]);

			VideoExitItem.VideoExitAllData adData = exit_data.get(position);

			imageLoader.displayImage(adData.getAppIcon(), recordHolder.exit_page_appicon, display_image_options);
			recordHolder.exit_page_appName.setText(adData.getAppName());

			// The size is in scaled pixels and is reapplied on every bind.
			recordHolder.exit_page_appName.setTextSize(18);

			return row;

		}

	}

	static class RecordHolder {

		ImageView exit_page_appicon, exit_page_apprating;
		TextView exit_page_appName;
		RelativeLayout exit_page_listitem_layout;

	}

}
