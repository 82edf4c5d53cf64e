package com.velneza.europefootball.news;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.Global;
import com.velneza.europefootball.R;
import com.velneza.europefootball.Settings;
import com.velneza.europefootball.Utils;
import com.velneza.europefootball.apilevels.ScreenSize;
import com.velneza.europefootball.utilss.PreferenceManager;
import com.velneza.europefootball.wheelpicker.WheelPicker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LatestNews extends Activity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {
	private static final String TAG = "Latest News";

	private ListView list;
	private LazyAdapter adapter;
	private DownloadAndParseRSSTask task;
	private DBHelper dbHelper;
	private Activity mAct;
	private String mURL = null;
	private long mFeedId = 0;
	private Cursor articleCursor;
	private boolean updatedDb = true;
	ProgressDialog loadingDialog = null;
	ImageView settings_img;
	private PreferenceManager preferenceManager;
	private TextView textview;
	private TextView headerTitle;
	ArrayList<String> list_lng = new ArrayList<>();
	ArrayList<String> list_lngCodes = new ArrayList<>();
	String uniqueNameforstorereadstatusarry = "";
	private int SelectedIndex = 6;
	private SharedPreferences sharedpreferences;
	private String langIndex = "en";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean restored;

		// Get the screen layout size
		ScreenSize screen = ScreenSize.getInstance();
		int screenSize = screen.getScreenSize(this.getResources()
				.getConfiguration());

		// On small screens, hide the title bar. We want to maximize screen
		// real estate
		if (screenSize == ScreenSize.SMALL_SCREEN) {
			// requestWindowFeature must run before setContentView, which happens later in init(),
			// or the call throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		}
		preferenceManager = new PreferenceManager(getApplicationContext());
		// list_lng and list_lngCodes are parallel: entry i of one names entry i of the other, so
		// both must keep the same order and length.
		list_lng.add("Français (French)");
		list_lng.add("Español (Spanish)");
		list_lng.add("Deutsch (German)");
		list_lng.add("Italiano (Italian)");
		list_lng.add("日本語 (Japanese)");
		list_lng.add("Română (Romanian)");
		list_lng.add("English (English)");
		list_lng.add("Русский (Russian)");

		list_lng.add("Português (Portuguese)");
		list_lng.add("Nederlands (Dutch)");
		list_lng.add("한국어 (Korean)");

		list_lng.add("العربية (Arabic)");
		list_lng.add("简体中文 (Chinese)");
		list_lng.add("Svenska (Swedish)");
		list_lng.add("Dansk (Danish)");
		list_lng.add("Polskie (Polish)");
		list_lng.add("Türk (Turkish)");
		list_lng.add("Hrvatski (Croatian)");
		list_lng.add("Српски (Serbian)");
		list_lng.add("ไทย (Thailand)");
		list_lng.add("Tiếng Việt (Vietnamese)");
		list_lng.add("Bahasa Indonesia (Indonesian)");
		list_lng.add("Ελληνικά (Greek)");

		list_lngCodes.add("fr");
		list_lngCodes.add("es");
		list_lngCodes.add("de");
		list_lngCodes.add("it");
		list_lngCodes.add("ja");
		list_lngCodes.add("ro");
		list_lngCodes.add("en");
		list_lngCodes.add("ru");
		list_lngCodes.add("pt");
		list_lngCodes.add("nl");
		list_lngCodes.add("ko");
		list_lngCodes.add("ar");
		list_lngCodes.add("zh-Hans");
		list_lngCodes.add("sv");
		list_lngCodes.add("da");
		list_lngCodes.add("pl");
		list_lngCodes.add("tr");
		list_lngCodes.add("hr");
		list_lngCodes.add("sr");
		list_lngCodes.add("th");
		list_lngCodes.add("vi");
		list_lngCodes.add("id");
		list_lngCodes.add("el");

		// The saved "language" preference holds an index into list_lngCodes as a string, not a
		// language code; "6" selects "en".
		String lang= Locale.getDefault().getLanguage();
		sharedpreferences=getSharedPreferences("My",Context.MODE_PRIVATE);

		langIndex=sharedpreferences.getString("language","");
			// With no saved choice, use the index of the code with the device language, falling
			// back to English. Example: a device language of "de" gives langIndex "2".
			if(langIndex.equalsIgnoreCase("")){
				for (int i = 0; i <list_lngCodes.size() ; i++) {
					if(Locale.forLanguageTag(list_lngCodes.get(i)).getLanguage().equalsIgnoreCase(lang)){
						langIndex=String.valueOf(i);
						break;
					}
				}
				if(langIndex.equalsIgnoreCase("")){
					langIndex="6";
				}
			}

		// langIndex must be set before getVariables(), because getDataFromFeedId() parses it to pick
		// the newsLanguage code.
		Utils.DLog.i(TAG, "onCreate called");
		FlurryAgent.logEvent("LatestNews viewed");
		// Initilize most variables along with the UI
		init();

		// Get variables from the retained task or savedInstanceState; the return
		// value tells whether either of them was found.
		restored = getVariables(savedInstanceState);

		// This looks confusing, in short this is what happens:
		// - If task is running , set ProgressDialog.
		// - If task is not running (orientationchanged so task killed),
		// display data.
		// - In the else case, start the download and parse task, set progress
		// dialog, and display data.

		// If getVariables=false, it's the first time this activity started...fill data...
		if (restored == false) {
			// Only a fresh start (no retained task, no saved state) downloads; a recreated
			// activity shows what is already in the database.
			fillData();
		}

		// If task is null OR task is finished, then we display the results. If
		// the task is not null, and it is still running,
		// we do nothing, and further down we update listeners.
		if (task == null
				|| task != null
				&& task.getStatus() == DownloadAndParseRSSTask.Status.FINISHED) {
			// A task that is still running calls displayList() itself from onPostExecute, so it is
			// skipped here.
			displayList();
		}
		settings_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog();
			}
		});

	}

	/**
	 * Must run before getVariables(), which uses dbHelper and headerTitle through
	 * getDataFromFeedId().
	 */
	private void init() {
		// Set main view
		setContentView(R.layout.news);

		// open database
		dbHelper = new DBHelper(this);
		dbHelper.open();

		settings_img=(ImageView)findViewById(R.id.settings_img);
		headerTitle=(TextView)findViewById(R.id.headerTitle);
		mAct = this;
		list = (ListView) findViewById(R.id.list);
		textview = (TextView) findViewById(R.id.textview);
		list.setOnItemClickListener(this);
		textview.setVisibility(View.INVISIBLE);
		list.setVisibility(View.INVISIBLE);

	}

	/**
	 * Returns true when a retained task or a saved state was found. The Intent's FeedId, when
	 * present, overrides the saved feed id, and mURL is only built when extras exist.
	 */
	private boolean getVariables(Bundle savedInstanceState) {
		// Get variables from the retained task, savedInstanceState and Intent

		Object data;
		data = getLastNonConfigurationInstance();
		boolean ret = false;

		if (data != null) {
			ret = true;
			// Whatever onRetainNonConfigurationInstance() returned, which is always the task.
			task = (DownloadAndParseRSSTask) getLastNonConfigurationInstance();
			// If the retained task is still running, show the progress dialog
			// again and update the task to refer to the current Activity (that's
			// why we had an variable named Listener, so that we can take care
			// of this case).
			if (task.getStatus() == DownloadAndParseRSSTask.Status.RUNNING) {
				loadingDialog = ProgressDialog.show(this, "",
						task.mCurrentDialogMessage, true, true, this);
				// The task still points at the destroyed activity and its dialog until the
				// listener is replaced.
				task.setListener(this);
			}
		}
		// Restore frequently used variables
		if (savedInstanceState != null) {
			ret = true;
			mFeedId = (Long) savedInstanceState.getSerializable("feed_id");
		}
		// Take the feed id from the extras when they are present
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFeedId = extras.getLong("FeedId");
			// Fill mURL with data from database (we need a full adress for
			// the downloading)
			getDataFromFeedId();
		}
		return ret;
	}

	/**
	 * Every path either starts a download or leaves updatedDb false, so the adapter can tell that
	 * the shown articles were not refreshed.
	 */
	private void fillData() {
		if (mURL != null) {

			if (isOnline()) {
				// If we are ONLINE, then start task.
				Utils.DLog.i(TAG, "Apparently we are ONLINE");
				task = new DownloadAndParseRSSTask(this);
				task.setListener(this);
				// The listener is set before execute so onProgressUpdate has an activity, and
				// loadingDialog is created right after.
				task.execute(mURL);
				// The dialog is cancelable and reports to onCancel, so backing out cancels the
				// download and closes the screen.
				loadingDialog = ProgressDialog.show(this, "",
						getResources().getText(R.string.loading), true, true,
						this);

			} else {
				// If we are OFFLINE, just display the values in the database
				Utils.DLog.i(TAG, "Apparently we are OFFLINE");
				Toast.makeText(this,
						getResources().getText(R.string.internet_required_latestnews),
						Toast.LENGTH_LONG).show();
				updatedDb = false;
			}
		} else {
			Toast.makeText(this,
					getResources().getText(R.string.URL_error),
					Toast.LENGTH_LONG).show();
			// NEVER updated (NEVER downloaded info, and no connection)
			updatedDb = false;
		}
	}

	private void displayList() {
		// Fill in the data using fetchArticles and updatedDb, and set the lazy
		// image adapter
		startManagingCursor(articleCursor = dbHelper.fetchArticles(mFeedId));
		if (articleCursor.getCount() > 0) {
			adapter = new LazyAdapter(mAct, articleCursor, updatedDb,uniqueNameforstorereadstatusarry);
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
		} else {
			textview.setVisibility(View.VISIBLE);
			textview.setText(R.string.error_retrieving_data_non_saved);
		}
		if (loadingDialog != null)
			loadingDialog.dismiss();

	}

	public boolean isOnline() {
		Utils.DLog.i(TAG, "Checking ONLINE status...");

		// Check connection type and status
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	public void onCancel(DialogInterface dialog) {
		Utils.DLog.i(TAG, "onCancel called");
		task.cancel(true);
		if (loadingDialog != null)
			loadingDialog.dismiss();
		finish();
	}

	@Override
	public void onDestroy() {
		Utils.DLog.i(TAG, "onDestroy called");
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// stop the image loader and detach the adapter
		if (list.getVisibility() == View.VISIBLE) {
			adapter.imageLoader.stopThread();
			list.setAdapter(null);
		}
		dbHelper.close();
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Mark the article as read and open its summary

		// Get title and URL
		articleCursor.moveToPosition(position);
		final String title = articleCursor.getString(articleCursor
				.getColumnIndex("title"));
		final String url = articleCursor.getString(articleCursor
				.getColumnIndex("url"));

		// Read articles are stored by title in a set keyed by the feed's title without spaces. Two
		// articles with the same title therefore share one read mark.
		Set<String> savedTitles = preferenceManager.getStringSet(uniqueNameforstorereadstatusarry);
		if (savedTitles != null) {
			List<String> readTitles = new ArrayList<>();
			readTitles.addAll(savedTitles);
			readTitles.add(title);

			// A new set is written rather than the returned one being changed in place.
			Set<String> readTitleSet = new HashSet<>();
			readTitleSet.addAll(readTitles);
			preferenceManager.setStringSet(uniqueNameforstorereadstatusarry, readTitleSet);
		} else {
			List<String> readTitles = new ArrayList<>();
			readTitles.add(title);
			Set<String> readTitleSet = new HashSet<>();
			readTitleSet.addAll(readTitles);
			preferenceManager.setStringSet(uniqueNameforstorereadstatusarry, readTitleSet);
		}

		startActivity(new Intent(this, NewsSummmaryActivity.class)
				.putExtra("url", url)
				.putExtra("title", title));


	}


	public void customDialog() {
		// custom dialog
		final Dialog dialog = new Dialog(LatestNews.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.select_language);
		final WheelPicker lang_wheel_picker = (WheelPicker) dialog.findViewById(R.id.lang_wheel_picker);
		TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
		TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);

		lang_wheel_picker.setData(list_lng);
		lang_wheel_picker.setCurved(false);
		lang_wheel_picker.setIndicator(true);
		lang_wheel_picker.setCurtainColor(getResources().getColor(R.color.white));
		lang_wheel_picker.setItemTextColor(getResources().getColor(R.color.white));
		lang_wheel_picker.setIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));
		lang_wheel_picker.setSelectedItemTextColor(getResources().getColor(R.color.black));


		SelectedIndex = Integer.parseInt(langIndex);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		lang_wheel_picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int position) {
				// SelectedIndex starts at the current index each time the dialog opens, so OK
				// without scrolling keeps the current language.
				SelectedIndex = position;

			}
		});
		txt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (SelectedIndex < list_lngCodes.size()) {
					langIndex = String.valueOf(SelectedIndex);

					SharedPreferences.Editor editor=sharedpreferences.edit();
					editor.putString("language",""+SelectedIndex);
					editor.apply();

				}
				// Rebuilds mURL with the new newsLanguage and downloads again. This runs even when
				// the index was out of range.
				getDataFromFeedId();
				//Create url
				fillData();

			}
		});

		// Delayed so the picker has its data and layout before it is scrolled to the saved index.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lang_wheel_picker.setSelectedItemPosition(Integer.parseInt(langIndex));
			}
		}, 100);

		//set dialog to match parent and slide-bottom
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(params);
		dialog.show();


	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.DLog.i(TAG, "onStart called");

		// Flurry
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.DLog.i(TAG, "onResume called");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.DLog.i(TAG, "onPause called");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.DLog.i(TAG, "onStop called");

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Utils.DLog.i(TAG, "onRestart called");
		Utils.DLog.i(TAG, "Feed id = " + mFeedId);

		// Re-queries so articles marked read or changed while stopped show up.
		if (task == null || task.getStatus() == DownloadAndParseRSSTask.Status.FINISHED)
			displayList();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Utils.DLog.i(TAG, "onRetainNonConfigurationInstance called");
		// Read back in getVariables() after a configuration change so a running download is not
		// lost.
		return task;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Utils.DLog.i(TAG, "onSaveInstanceState called");
		savedInstanceState.putSerializable("feed_id", mFeedId);
	}

	/*
	 * Uses mFeedId to look up the feed in the database, builds mURL with the
	 * language parameters and sets the header title.
	 */
	private void getDataFromFeedId() {
		// Get data using mFeedId
		Cursor feedCursor = dbHelper.fetchFeed(mFeedId);
		// mURL is rebuilt from the stored URL on every call, so parameters never pile up. Example:
		// "feed.xml" with locale en_US, version 12 and index 0 becomes
		// "feed.xml?lang=en&locale=en_US&version=12&newsLanguage=fr". The locale is encoded, as
		// one with a script such as "zh_CN_#Hans" holds a "#".
		mURL = feedCursor.getString(feedCursor.getColumnIndex("url"));
		String lang=getResources().getConfiguration().locale.getLanguage();
		String locale = getResources().getConfiguration().locale.toString();
		int version = Global.getVersion(this);
		// Uses "&" when the stored URL already has a query string.
		if (mURL.contains("?")){
			mURL= mURL+"&";
		}else {
			mURL= mURL+"?";
		}
		mURL= mURL+"lang="+lang+"&locale="+Uri.encode(locale)+"&version="+version+"&newsLanguage="+list_lngCodes.get(Integer.parseInt(langIndex));
		headerTitle.setText("Latest News - "+feedCursor.getString(feedCursor.getColumnIndex("title")));
		// Example: a title "Premier League" gives the key "PremierLeague" for the read-status set.
		uniqueNameforstorereadstatusarry = feedCursor.getString(feedCursor.getColumnIndex("title")).replace(" ", "");
		Log.e("Url", mURL);
		feedCursor.close();
	}

	// AsyncTask for parsing the feed in the background and downloading it
	class DownloadAndParseRSSTask extends AsyncTask<String, Integer, Void> {

		private Context mCtx;
		private LatestNews mListener;
		private DBHelper taskDbHelper;
		/**
		 * Kept so a recreated activity can reopen the dialog with the current step's message.
		 */
		private String mCurrentDialogMessage = (String) LatestNews.this
				.getResources().getText(R.string.loading);

		public DownloadAndParseRSSTask(Context ctx) {
			mCtx = ctx;
		}

		protected Void doInBackground(String... urls) {

			Utils.DLog.i(TAG, "Parsing in background, URL = " + urls[0]);
			// Uses its own DBHelper because this runs off the UI thread.
			taskDbHelper = new DBHelper(mCtx);
			taskDbHelper.open();
			// The current articles are set aside before parsing so they can be restored if nothing
			// new arrives.
			taskDbHelper.makeTemp(mFeedId, true);
			RSSHandler rh = new RSSHandler(mFeedId, this);
			URL url = null;
			try {
				url = new URL(urls[0]);
				rh.createFeed(taskDbHelper, url);
			} catch (MalformedURLException e) {
				Utils.DLog.i(TAG, "URL invalid");
			}

			Utils.DLog.i(TAG, "Returning from doInBackground");
			// Progress is 2
			publishProgress(2);

			return null;
		}

		/*
		 * Publish progress is final, so this saves us writing our own
		 * implementations.
		 */
		void pubProgress(Integer progress) {
			publishProgress(progress);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			String text = (String) LatestNews.this.getResources().getText(
					R.string.loading);

			switch (values[0]) {
			case 0:
				text = (String) LatestNews.this.getResources().getText(
						R.string.loading_downloading_file);
				break;
			case 1:
				text = (String) LatestNews.this.getResources().getText(
						R.string.loading_parsing_file);
				break;
			case 2:
				text = (String) LatestNews.this.getResources().getText(
						R.string.loading_view);
				break;
			default:
				break;
			}

			mCurrentDialogMessage = text;
			// Requires setListener() to have been called and the listener's loadingDialog to
			// exist.
			mListener.loadingDialog.setMessage(text);

		}

		public void setListener(LatestNews listener) {
			this.mListener = listener;
		}

		protected void onPostExecute(Void result) {
			Utils.DLog.i(TAG, "onPostExecute called");
			// New articles arrived: drop the set-aside copy. Otherwise bring it back.
			if (taskDbHelper.countArticles(mFeedId, false) > 0) {
				taskDbHelper.deleteAllArticles(mFeedId, true);
				// SUCCESSFUL UPDATE
				mListener.updatedDb = true;
			} else {
				// Nothing new was stored, restore the previous articles
				taskDbHelper.revertToTemp(mFeedId);
				mListener.updatedDb = false;
			}

			taskDbHelper.close();

			// Goes through mListener, the current activity, not the one that started the task.
			mListener.displayList();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the set-aside articles are restored here.
			if (taskDbHelper != null) {
				taskDbHelper.revertToTemp(mFeedId);
				taskDbHelper.close();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.settings:
				settings();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	private void settings() {
		startActivity(new Intent(this, Settings.class));
	}
}
