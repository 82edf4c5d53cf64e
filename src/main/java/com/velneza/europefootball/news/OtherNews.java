/*
 * Shows a list of "other news" feed titles stored in a local database and refreshes them from a
 * remote feed in a news language the user picks. onCreate works out a language index from saved
 * preferences or the device language, builds the views, then either reattaches a download task
 * kept across a configuration change or starts a new one when a network is connected. The inner
 * AsyncTask marks the current rows with makeFeedsTemp, builds the request URL from the app locale,
 * app version and chosen language, and parses the response into the database through RSSOHandler.
 * When it finishes, it either drops the marked rows or restores them, then calls displayList on
 * the activity. langIndex is the state shared by the language dialog, the task and the
 * preferences; tapping a row opens LatestNews for that row's id.
 */
package com.velneza.europefootball.news;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.Global;
import com.velneza.europefootball.R;
import com.velneza.europefootball.Settings;
import com.velneza.europefootball.Utils;
import com.velneza.europefootball.apilevels.ScreenSize;
import com.velneza.europefootball.wheelpicker.WheelPicker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the cancel listener of the loading dialog, so cancelling it stops the task and closes
 * the screen, and as the click listener for the feed rows.
 */
public class OtherNews extends Activity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {
	private static final String TAG = "Other News";
	private DBHelper dbHelper;
	private ListView list;
	private TextView textview, headerTitle;
	ImageView settings_img;
	/**
	 * Replaced on each displayList call; onItemClick reads the "_id" of the tapped row from it.
	 */
	private Cursor feedCursor;
	private SimpleCursorAdapter adapter;
	/**
	 * Null until fillData starts a task or getVariables takes back one kept across a configuration
	 * change.
	 */
	private DownloadAndParseXMLTask task;
	/**
	 * Rebuilt from scratch in doInBackground on every run.
	 */
	private String url;
	private long feedid;
	/**
	 * Set by fillData or getVariables; the task writes its progress messages into it.
	 */
	ProgressDialog loadingDialog = null;
	ArrayList<String> list_lng = new ArrayList<String>();
	ArrayList<String> list_lngCodes = new ArrayList<String>();
	/**
	 * Uses the private file "My"; the key "language_ot" holds the chosen index as a string.
	 */
	private SharedPreferences sharedpreferences;
	/**
	 * Set to the current index whenever the language dialog opens, so that pressing OK without
	 * moving the wheel keeps the current language.
	 */
	private int SelectedIndex = 6;
	/**
	 * After onCreate this is always a numeric string indexing list_lngCodes, because getString
	 * with a "" default replaces "en" before any use.
	 */
	private String langIndex = "en";

	public OtherNews() {
		url = "https://www.feeds.example/android/apps/europe_football_feeds/get_other_feeds.php";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, which happens later in init.
		int size = ScreenSize.getInstance().getScreenSize(getResources().getConfiguration());
		if (size == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// list_lng and list_lngCodes are parallel: the entry at index i in one matches the entry
		// at index i in the other. Add or reorder both together, because saved preferences store
		// the index, not the code.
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

		// Only the language part, such as "de", so the comparison below uses Locale.getLanguage on
		// each code too.
		String systemLanguage = Locale.getDefault().getLanguage();

		sharedpreferences = getSharedPreferences("My", Context.MODE_PRIVATE);
		langIndex = sharedpreferences.getString("language_ot", "");

		if (langIndex.equalsIgnoreCase("")) {
			// With no saved choice, pick the index whose code has the device language. For
			// example, a device language of "de" gives "2", and "zh" gives the "zh-Hans" index.
			for (int j = 0; j < list_lngCodes.size(); j++) {
				if (Locale.forLanguageTag(list_lngCodes.get(j)).getLanguage().equalsIgnoreCase(systemLanguage)) {
					langIndex = String.valueOf(j);
					break;
				}
			}

			if (langIndex.equalsIgnoreCase("")) {
				// Index 6 is "en" in list_lngCodes. This is the fallback when the device language
				// is not in the list.
				langIndex = "6";
			}

		}

		Utils.DLog.i(TAG, "onCreate called");

		FlurryAgent.logEvent("OtherNews viewed");
		// Must run before getVariables and displayList, which use dbHelper, list, textview and
		// headerTitle set up here.
		init();

		// A task kept across a configuration change is reused instead of starting a second
		// download.
		if (!getVariables(savedInstanceState))
			fillData();

		// Shows the stored rows at once when no task is running. A running task calls displayList
		// itself from onPostExecute. Offline, task stays null, so the cached rows still show.
		if ((task != null && task.getStatus() == AsyncTask.Status.FINISHED) || (task == null)) {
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
	 * Opens a bottom-anchored dialog with a wheel over list_lng. OK saves the picked index and
	 * reloads the feeds. Cancel only closes the dialog, so langIndex is unchanged.
	 */
	public void customDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.select_language);

		final WheelPicker lang_wheel_picker = (WheelPicker) dialog.findViewById(R.id.lang_wheel_picker);
		final TextView okView = (TextView) dialog.findViewById(R.id.txt_ok);
		final TextView cancelView = (TextView) dialog.findViewById(R.id.txt_cancel);

		lang_wheel_picker.setData(list_lng);
		lang_wheel_picker.setCurved(false);
		lang_wheel_picker.setIndicator(true);
		lang_wheel_picker.setCurtainColor(getResources().getColor(R.color.white));
		lang_wheel_picker.setItemTextColor(getResources().getColor(R.color.white));
		lang_wheel_picker.setIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));

		SelectedIndex = Integer.parseInt(langIndex);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Keeps the latest wheel position, which OK reads.
		lang_wheel_picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int position) {
				SelectedIndex = position;
			}
		});

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only an index inside list_lngCodes is saved. Otherwise later parseInt and get
				// calls on langIndex would fail. Either way, fillData reloads the feeds.
				if (SelectedIndex < list_lngCodes.size()) {
					langIndex = String.valueOf(SelectedIndex);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("language_ot", "" + SelectedIndex);
					editor.apply();
				}
				// When the index was out of range, the reload uses the earlier langIndex.
				fillData();
			}
		});

		// Sets the wheel to the current index 100 ms after setup. langIndex must hold a numeric
		// string here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lang_wheel_picker.setSelectedItemPosition(Integer.parseInt(langIndex));
			}
		}, 100);

		// Full width and transparent background, anchored to the bottom with the DialogAnimation
		// style. The attributes are set before show so they apply on the first display.
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(wlp);
		dialog.show();
	}

	/**
	 * Opens dbHelper, which onDestroy closes. Hides both the list and the message text, so
	 * displayList decides which one appears.
	 */
	private void init() {
		setContentView(R.layout.othernews);
		dbHelper = new DBHelper(this);
		dbHelper.open();
		settings_img = (ImageView) findViewById(R.id.settings_img);
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText("Other News");
		list = (ListView) findViewById(R.id.list);
		textview = (TextView) findViewById(R.id.textview);
		list.setOnItemClickListener(this);
		textview.setVisibility(View.INVISIBLE);
		list.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns true when a task was kept across a configuration change, so onCreate skips fillData.
	 * For a task still running, it rebuilds the loading dialog with the task's last message and
	 * points the task at this activity, so progress and displayList reach the new screen. A
	 * finished task gets no dialog, and onCreate then shows the list.
	 */
	private boolean getVariables(Bundle savedInstanceState) {
		boolean status = false;
		Object retained = getLastNonConfigurationInstance();
		if (retained != null) {
			status = true;
			task = (DownloadAndParseXMLTask) retained;
			if (task.getStatus() == AsyncTask.Status.RUNNING) {
				// Cancelable, with this activity as cancel listener, so dismissing it by back
				// press calls onCancel.
				loadingDialog = ProgressDialog.show(this, "",
						task.mCurrentDialogMessage, true, true, this);
				task.setListener(this);
			}
		}
		return status;
	}

	/**
	 * Launches an asynctask that downloads the other news feeds xml file and
	 * parses it in background.
	 */
	private void fillData() {
		// Offline, nothing is started or shown, and the rows already stored stay as they are.
		if (this.isOnline()) {
			Utils.DLog.i(TAG, "Apparently we are ONLINE");
			task = new DownloadAndParseXMLTask(OtherNews.this);
			task.setListener(OtherNews.this);
			task.execute();
			// Shown right after execute; onProgressUpdate replaces its text and displayList
			// dismisses it.
			loadingDialog = ProgressDialog.show(this, "", getResources()
					.getText(R.string.loading), true, true, this);
		} else {
			Utils.DLog.i(TAG, "Apparently we are OFFLINE");
		}
	}

	/**
	 * Fetches the stored rows of CATEGORY_OTHERNEWS and binds their "title" column into
	 * othernews_row. With zero rows, the error text is shown instead. Called from onCreate,
	 * onRestart and the task's onPostExecute, and it always ends by dismissing the loading dialog.
	 */
	private void displayList() {
		feedCursor = dbHelper.fetchFeeds(DBHelper.CATEGORY_OTHERNEWS);
		startManagingCursor(feedCursor);

		if (feedCursor.getCount() > 0) {
			String[] from = new String[]{"title"};
			int[] to = new int[]{R.id.title};
			adapter = new SimpleCursorAdapter(this, R.layout.othernews_row, feedCursor, from, to);
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
		} else {
			textview.setVisibility(View.VISIBLE);
			textview.setText(R.string.error_retrieving_data_non_saved);
		}
		if (loadingDialog != null) loadingDialog.dismiss();
	}

	/**
	 * True only when an active network exists and is both available and connected;
	 * getActiveNetworkInfo returns null with no active network.
	 */
	public boolean isOnline() {
		Utils.DLog.i(TAG, "Checking ONLINE status...");
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isAvailable() &&
				cm.getActiveNetworkInfo().isConnected());
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) may interrupt the background thread; onCancelled then restores the rows.
		// finish closes the screen, so a cancelled load never shows a partial list.
		Utils.DLog.i(TAG, "onCancel called");
		task.cancel(true);
		if (loadingDialog != null) loadingDialog.dismiss();
		finish();
	}

	/**
	 * Asynctask that downloads and then parses the feeds XML, inserting data
	 * into database and reporting progress to UI
	 */
	class DownloadAndParseXMLTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Kept in the task so getVariables can show the same text after a configuration change.
		 */
		private String mCurrentDialogMessage = (String) getResources().getText(R.string.loading);

		/**
		 * The activity that gets progress and displayList; setListener swaps it after a
		 * configuration change.
		 */
		private OtherNews mListener;
		private DBHelper taskDbHelper;
		/**
		 * The activity passed at creation, used for the version lookup and the task's own
		 * DBHelper.
		 */
		private Context mCtx;

		public DownloadAndParseXMLTask(Context ctx) {
			mCtx = ctx;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// lang and locale describe the app's configuration; the news language is chosen
			// separately through langIndex.
			String lang = getResources().getConfiguration().locale.getLanguage();
			String locale = getResources().getConfiguration().locale.toString();
			int version = Global.getVersion(mCtx);
			// url is reset on every run so that query parameters from an earlier run are not
			// appended twice. An example result is
			// "...get_other_feeds.php?lang=en&locale=en_US&version=3&newsLanguage=fr". The locale is
			// encoded, because one with a script such as "zh_CN_#Hans" holds a "#".
			url = "https://www.feeds.example/android/apps/europe_football_feeds/get_other_feeds.php";
			if (url.contains("?")) {
				url += "&";
			} else {
				url += "?";
			}

			url += "lang=" + lang + "&locale=" + Uri.encode(locale) + "&version=" + version + "&newsLanguage=" + list_lngCodes.get(Integer.parseInt(langIndex));
			Utils.DLog.e(TAG, "Parsing in background, URL = " + url);
			// A separate helper for the background work, closed in onPostExecute or onCancelled.
			taskDbHelper = new DBHelper(mCtx);
			taskDbHelper.open();
			// Marks the current rows before parsing, so they can be restored if this run brings
			// nothing.
			taskDbHelper.makeFeedsTemp(DBHelper.CATEGORY_OTHERNEWS, true);
			// The handler gets this task so it can report progress through pubProgress.
			RSSOHandler handler = new
					RSSOHandler(DBHelper.CATEGORY_OTHERNEWS, this,
					getResources().getConfiguration().locale.getLanguage());
			URL feedUrl = null;
			try {
				feedUrl = new URL(url);
				handler.createFeed(taskDbHelper, feedUrl);
			} catch (MalformedURLException e) {
				Utils.DLog.i(TAG, "URL invalid");
			}
			Utils.DLog.i(TAG, "Returning from doInBackground");
			// Sets the dialog to the "loading view" text before onPostExecute runs on the UI
			// thread.
			publishProgress(2);
			return null;
		}

		/**
		 * publishProgress is protected in AsyncTask, which lives in another package, so this
		 * method exposes it to callers such as RSSOHandler.
		 */
		void pubProgress(Integer progress) {
			publishProgress(progress);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			String loadingMessage = (String) getResources().getText(R.string.loading);
			// 0 means downloading, 1 parsing, 2 building the view; any other value keeps the
			// generic loading text.
			switch (values[0]) {
				case 0:
					loadingMessage = (String) getResources().getText(R.string.loading_downloading_file);
					break;
				case 1:
					loadingMessage = (String) getResources().getText(R.string.loading_parsing_file);
					break;
				case 2:
					loadingMessage = (String) getResources().getText(R.string.loading_view);
					break;
			}
			mCurrentDialogMessage = loadingMessage;
			mListener.loadingDialog.setMessage(mCurrentDialogMessage);
		}

		public void setListener(OtherNews activity) {
			mListener = activity;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utils.DLog.i(TAG, "onPostExecute called");
			// If countFeeds reports rows for the false flag, the rows for the true flag are
			// deleted. Otherwise the set marked by makeFeedsTemp is put back, so an empty or
			// failed load keeps the old list.
			if (taskDbHelper.countFeeds(DBHelper.CATEGORY_OTHERNEWS, false) > 0) {
				taskDbHelper.deleteAllFeeds(DBHelper.CATEGORY_OTHERNEWS, true);
			} else {
				taskDbHelper.revertToTempFeeds(DBHelper.CATEGORY_OTHERNEWS);
			}
			taskDbHelper.close();
			// Runs on the UI thread, rebuilding the cursor and dismissing the loading dialog.
			mListener.displayList();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the set kept by makeFeedsTemp is restored
			// here.
			if (taskDbHelper != null) {
				taskDbHelper.revertToTempFeeds(DBHelper.CATEGORY_OTHERNEWS);
				taskDbHelper.close();
			}
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		Utils.DLog.i(TAG, "onDestroy called");
		if (loadingDialog != null) loadingDialog.dismiss();
		dbHelper.close();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// The adapter wraps this same cursor, so the list position is also the cursor position.
		// The row's "_id" is passed to LatestNews as a long extra named "FeedId".
		feedCursor.moveToPosition(position);
		feedid = feedCursor.getLong(feedCursor.getColumnIndex("_id"));
		Intent newFeedIntent = new Intent(this, LatestNews.class);
		newFeedIntent.putExtra("FeedId", feedid);
		Utils.DLog.i(TAG, "Feed loading with feedid " + feedid);
		startActivity(newFeedIntent);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// getVariables picks this up after a configuration change; null when no task was started.
		return task;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.DLog.i(TAG, "onStart called");
		// Paired with onEndSession in onStop, so each visible period is one analytics session.
		FlurryAgent.onStartSession(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Utils.DLog.i(TAG, "onResume called");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Utils.DLog.i(TAG, "onRestart called");
		// Reloads the rows on return, for example from LatestNews, unless a download is still
		// running and will call displayList itself.
		if ((task != null && task.getStatus() == AsyncTask.Status.FINISHED) || (task == null)) {
			displayList();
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
			// The settings item opens the Settings screen; other items go to the default handling.
			case R.id.settings:
				settings();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void settings() {
		Intent settingsIntent = new Intent(this, Settings.class);
		startActivity(settingsIntent);
	}

}
