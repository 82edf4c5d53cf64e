/*
 * Lists the news articles of one club, stored per feed id in a local database, and lets the user
 * choose the news language. onCreate works out the language index, init binds the views and opens
 * the database, getVariables recovers a retained download task or saved feed id and builds the
 * feed URL through getDataFromFeedId, and fillData starts a download only when nothing was
 * restored. DownloadAndParseRSSTask sets the current articles aside, parses the feed into the
 * database, then keeps or restores articles and calls displayList, which binds a cursor to
 * LazyAdapter. Tapping an article records its title in a read set keyed by the club name, and
 * confirming the language dialog saves the choice and downloads again.
 */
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
import android.widget.LinearLayout;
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
import java.util.Locale;
import java.util.Set;

/**
 * Serves as the cancel listener of its own loading dialogs, so cancelling one stops the download
 * and closes the screen, and as the click listener of the article list.
 */
public class ClubNews extends Activity implements DialogInterface.OnCancelListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "Latest News";
    /**
     * Cursor over the articles of mFeedId, replaced on each displayList call; onItemClick reads
     * rows from it by list position, so it must be the cursor the adapter was built on.
     */
    private Cursor articleCursor;

    /**
     * Stays null until getDataFromFeedId builds it; fillData shows a URL error toast and downloads
     * nothing while it is null.
     */
    private String mURL = null;
    /**
     * Taken from the "FeedId" intent extra or the saved "feed_id" state, and used as the key for
     * every article and feed query here and in the task.
     */
    private long mFeedId = 0l;

    private Activity mAct;
    private LazyAdapter adapter;

    private ListView list;
    private TextView textview, headerTitle;

    /**
     * Kept across configuration changes through onRetainNonConfigurationInstance; onCreate and
     * onRestart call displayList only when it is null or finished, otherwise its onPostExecute
     * does so.
     */
    private DownloadAndParseRSSTask task;
    private DBHelper dbHelper;

    /**
     * Handed to LazyAdapter; set to false when no download could start or a finished download
     * stored no articles.
     */
    private boolean updatedDb = true;
    ProgressDialog loadingDialog = null;
    ImageView settings_img;

    /**
     * Display names for the language wheel. The order must match list_lngCodes, because both lists
     * are read with the same index.
     */
    ArrayList<String> list_lng = new ArrayList<String>();
    ArrayList<String> list_lngCodes = new ArrayList<String>();
    /**
     * Preference key for the set of read article titles; empty until getDataFromFeedId sets it to
     * the club name.
     */
    String uniqueNameforstorereadstatusarry = "";
    /**
     * Wheel position chosen in the language dialog. It is set to the current index when the
     * dialog opens, so OK without moving the wheel keeps the current language.
     */
    private int SelectedIndex = 6;
    private SharedPreferences sharedpreferences;
    /**
     * Despite the initial "en", after onCreate this holds an index into list_lngCodes as a decimal
     * string (for example "6"). It is parsed back with Integer.parseInt.
     */
    private String langIndex = "en";

    private PreferenceManager preferenceManager;
    /**
     * Replaced by the "teamname" intent extra; it becomes the header text, the search query and
     * the read-status key.
     */
    private String clubname = "Argentina";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, which init calls further down.
        if (ScreenSize.getInstance().getScreenSize(getResources().getConfiguration()) == ScreenSize.SMALL_SCREEN)
            requestWindowFeature(Window.FEATURE_NO_TITLE); // Small screen

        if(getIntent()!=null){
            clubname = getIntent().getStringExtra("teamname");
        }

        preferenceManager = new PreferenceManager(getApplicationContext());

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

        // Two-letter language of the device locale, compared below with each entry of
        // list_lngCodes.
        String systemLanguage = Locale.getDefault().getLanguage();

        // A stored "language" value wins. Otherwise the code with the system language is looked up
        // in list_lngCodes, falling back to index 6. Example: a device set to "de" with nothing
        // stored gives langIndex "2".
        sharedpreferences = getSharedPreferences("My", MODE_PRIVATE);
        langIndex = sharedpreferences.getString("language", "");
        if (langIndex.equalsIgnoreCase("")) {
            for (int i = 0; i < list_lngCodes.size(); i++) {
                // forLanguageTag reduces tags with a script to their language, so "zh-Hans" gives
                // "zh" and matches a device language of "zh".
                if (Locale.forLanguageTag(list_lngCodes.get(i)).getLanguage().equalsIgnoreCase(systemLanguage)) {
                    langIndex = String.valueOf(i);
                    break;
                }
            }
            if (langIndex.equalsIgnoreCase("")) {
                langIndex = "6";
            }
        }

        Utils.DLog.i(TAG, "onCreate called");
        FlurryAgent.logEvent("ClubNews viewed");

        // Must run before getVariables, because getDataFromFeedId needs dbHelper and headerTitle
        // from it.
        init();

        boolean restored = getVariables(savedInstanceState);

        // A retained task or saved state means a download already ran or is running, so only a
        // fresh start downloads; an intent extra alone still counts as a fresh start.
        if (!restored)
            fillData();

        if ((task != null && task.getStatus() == AsyncTask.Status.FINISHED)
                || task == null)
            displayList();

        settings_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog();

            }
        });
    }

    /**
     * Assigns all field to their appropriate widget id in the layout xml file.
     */
    private void init() {

        setContentView(R.layout.news);

        dbHelper = new DBHelper(this);
        // Stays open for the activity's life and is closed in onDestroy.
        dbHelper.open();

        settings_img = (ImageView) findViewById(R.id.settings_img);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        mAct = this;
        list = (ListView) findViewById(R.id.list);
        textview = (TextView) findViewById(R.id.textview);
        list.setOnItemClickListener(this);
        // Both stay hidden until displayList shows either the list or the empty message.
        textview.setVisibility(View.INVISIBLE);
        list.setVisibility(View.INVISIBLE);
    }

    /**
     * Tries to retrieve all needed local variables and returns false if not all
     * data could be retrieved.
     * 
     * @param savedInstanceState
     *            contains information about the internal state of the Activity
     * @return true if all needed variables were retrieved and false otherwise
     */
    private boolean getVariables(Bundle savedInstanceState) {

        boolean retrieved = false;

        // A non-null value is the task the previous instance returned from
        // onRetainNonConfigurationInstance.
        if (getLastNonConfigurationInstance() != null) {

            task = (DownloadAndParseRSSTask) getLastNonConfigurationInstance();

            // A new dialog showing the task's last stage text replaces the one lost with the old
            // instance, and setListener points progress updates and onPostExecute at this
            // instance.
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                loadingDialog = ProgressDialog.show(this, "",
                        task.mCurrentDialogMessage, true, true, this);
                task.setListener(this);
            }

            retrieved = true;
        }

        if (savedInstanceState != null) {
            // The value was stored boxed by onSaveInstanceState, hence the cast to Long.
            mFeedId = (Long) savedInstanceState.getSerializable("feed_id");
            retrieved = true;
        }

        Bundle extras = getIntent().getExtras();

        // The extra overrides any restored feed id and always rebuilds mURL, but does not set
        // retrieved.
        if (extras != null) {
            mFeedId = extras.getLong("FeedId");
            getDataFromFeedId();
        }

        return retrieved;
    }

    /**
     * Downloads the given RSS-Feed and parses it.
     */
    private void fillData() {

        if (mURL != null) {
            if (isOnline()) {
                Utils.DLog.i(TAG, "Apparently we are ONLINE");
                // The task must be started before the dialog is shown, and onProgressUpdate can
                // only run on the main thread after this method returns, so loadingDialog is
                // assigned by the time it is used.
                task = new DownloadAndParseRSSTask(ClubNews.this);
                task.setListener(this);
                task.execute(mURL);
                loadingDialog = ProgressDialog.show(this, "",
                        getResources().getText(R.string.loading), true, true,
                        this);
            } else {
                Utils.DLog.i(TAG, "Apparently we are OFFLINE");
                Toast.makeText(
                        this,
                        getResources().getText(
                                R.string.internet_required_latestnews),
                        Toast.LENGTH_LONG).show();
                // Also reached when the language dialog refetches while offline; the list already
                // shown stays as it was.
                updatedDb = false;
            }
        } else {
            Toast.makeText(this,
                    getResources().getText(R.string.URL_error),
                    Toast.LENGTH_LONG).show();
            updatedDb = false;
        }
    }

    /**
     * Populates the list based on data from a database cursor.
     */
    private void displayList() {

        articleCursor = dbHelper.fetchArticles(mFeedId);
        // Ties the cursor to the activity lifecycle, so it is deactivated and requeried with the
        // activity rather than closed here.
        startManagingCursor(articleCursor);

        // An empty feed shows the message instead of an adapter, so adapter stays null and the
        // list stays hidden.
        if (articleCursor.getCount() > 0) {
            adapter = new LazyAdapter(mAct, articleCursor, updatedDb,
                    uniqueNameforstorereadstatusarry);
            list.setAdapter(adapter);
            list.setVisibility(View.VISIBLE);
        } else {
            textview.setVisibility(View.VISIBLE);
            textview.setText(R.string.error_retrieving_data_non_saved);
        }

        // Closes the dialog from fillData or getVariables once the list is rebuilt after a
        // download.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Checks if device is online or not.
     * 
     * @return true if online and false otherwise
     */
    public boolean isOnline() {

        Utils.DLog.i(TAG, "Checking ONLINE status...");

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null with no active network, which is checked first.
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected())
            return true;
        else
            return false;
    }

    public void onCancel(DialogInterface dialog) {
        Utils.DLog.i(TAG, "onCancel called");

        // Interrupts the download; onCancelled then restores the previous articles before finish
        // closes the screen.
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

        // The list is only made visible after an adapter was set, so adapter is non-null in this
        // branch.
        if (list.getVisibility() == View.VISIBLE) {

            adapter.imageLoader.stopThread();
            list.setAdapter(null);

        }

        dbHelper.close();

        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // List positions map one to one to cursor rows, because the adapter was built on this
        // cursor.
        articleCursor.moveToPosition(position);
        String url = null, title = null;

        title = articleCursor.getString(articleCursor.getColumnIndex("title"));
        url = articleCursor.getString(articleCursor.getColumnIndex("url"));
        // Null until the first article of this club is read; both branches store the old titles
        // plus this one, and the HashSet drops repeats, so reading B with {A, B} saved stores {A,
        // B} again.
        Set<String> savedTitles = preferenceManager.getStringSet(uniqueNameforstorereadstatusarry);
        if (savedTitles != null) {
            ArrayList<String> readTitles = new ArrayList<String>();
            readTitles.addAll(savedTitles);
            readTitles.add(title);
            Set<String> uniqueValues = new HashSet<String>();
            uniqueValues.addAll(readTitles);
            preferenceManager.setStringSet(uniqueNameforstorereadstatusarry, uniqueValues);
        } else {
            ArrayList<String> readTitles = new ArrayList<String>();
            readTitles.add(title);
            Set<String> uniqueValues = new HashSet<String>();
            uniqueValues.addAll(readTitles);
            preferenceManager.setStringSet(uniqueNameforstorereadstatusarry, uniqueValues);
        }
        // The summary screen receives the article's url and title.
        startActivity(new Intent(ClubNews.this, NewsSummmaryActivity.class)
                .putExtra("url", url).putExtra("title", title));

    }

    public void customDialog() {
        final Dialog dialog = new Dialog(ClubNews.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_language);

        final WheelPicker lang_wheel_picker = (WheelPicker) dialog
                .findViewById(R.id.lang_wheel_picker);
        TextView ok_button = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView cancel_btn = (TextView) dialog.findViewById(R.id.txt_cancel);
        lang_wheel_picker.setData(list_lng);
        lang_wheel_picker.setCurved(false);
        lang_wheel_picker.setIndicator(true);
        lang_wheel_picker.setCurtainColor(getResources().getColor(
                R.color.white));

        lang_wheel_picker.setItemTextColor(getResources().getColor(
                 R.color.white));
        lang_wheel_picker.setIndicatorColor(getResources().getColor(
                 R.color.colorPrimaryDark));
        // langIndex holds the index string written by onCreate or the OK handler, so parsing it
        // cannot fail.
        SelectedIndex = Integer.parseInt(langIndex);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        lang_wheel_picker
                .setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(WheelPicker picker, Object data,
                                               int position) {
                        SelectedIndex = position;

                    }
                });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // Guards against a position outside list_lngCodes. The choice is persisted as the
                // index string, the same form onCreate reads.
                if (SelectedIndex < list_lngCodes.size()) {
                    langIndex = String.valueOf(SelectedIndex);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("language", "" + SelectedIndex);
                    editor.apply();
                }
                // Rebuilds mURL with the new newsLanguage and downloads again, even when the
                // language did not change.
                getDataFromFeedId();
                fillData();
            }
        });

        // Scrolls the wheel to the current language 100 ms after scheduling rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lang_wheel_picker.setSelectedItemPosition(Integer
                        .parseInt(langIndex));
            }
        }, 100);
        // Full width, wrapped height and a transparent window background, with the dialog pinned
        // to the bottom and given the DialogAnimation style.
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.windowAnimations = R.style.DialogAnimation;

        window.setAttributes(wlp);

        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Utils.DLog.i(TAG, "onStart called");
        // Paired with onEndSession in onStop, so an analytics session spans each visible period.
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

        // Returning to the screen rebuilds the list from the database, unless a download is still
        // running and will call displayList itself.
        if ((task != null && task.getStatus() == AsyncTask.Status.FINISHED)
                || task == null)
            displayList();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        Utils.DLog.i(TAG, "onRetainNonConfigurationInstance called");

        // May be null when no download was started; getVariables reads it back in the new
        // instance.
        return task;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        Utils.DLog.i(TAG, "onSaveInstanceState called");

        // Only the feed id is saved; the URL is rebuilt from the intent extras in getVariables.
        outState.putSerializable("feed_id", mFeedId);
    }

    /**
     * Builds the feed URL for the club and the selected news language.
     */
    private void getDataFromFeedId() {

        Cursor c = dbHelper.fetchFeed(mFeedId);

        mURL = "https://www.feeds.example/android/apps/europe_football_feeds/get_club_feed.php";

        String lang = getResources().getConfiguration().locale.getLanguage();
        String locale = getResources().getConfiguration().locale.toString();
        int version = Global.getVersion(ClubNews.this);

        // The base address has no "?", so "?" is appended before the parameters.
        if (mURL.contains("?")) {

            mURL += "&";

        } else {

            mURL += "?";

        }

        headerTitle.setText(this.clubname);

        // The query is the club name without its last word and without spaces.
         String revName="";
         // Trace for "Real Madrid CF": reversed it is "FC dirdaM laeR", split into three words,
         // index 0 (the last word) is dropped, the rest join to "dirdaMlaeR", and reversing gives
         // "RealMadrid". A one-word name gives an empty query.
         for(int i=clubname.length()-1;i>=0;i--)
         {
         revName=revName+clubname.charAt(i);
         }
        String[] revWords = revName.split(" ");

        String revQuery = "";
        for (int i = 0; i < revWords.length; i++) {
            if (i != 0)
                revQuery = revQuery + revWords[i];
        }
        String query = "";
        for (int i = revQuery.length() - 1; i >= 0; i--) {
            query = query + revQuery.charAt(i);
        }
        Log.e("ClubQuery", "reverseagian:" + query);

        // The locale is encoded, as one with a script such as "zh_CN_#Hans" holds a "#".
        mURL = mURL + "q=" + query + "&lang=" + lang + "&locale=" + Uri.encode(locale)
                + "&version=" + version + "&newsLanguage="
                + list_lngCodes.get(Integer.parseInt(langIndex));
        // Read titles are grouped per club, so the same title under two clubs is tracked
        // separately.
        uniqueNameforstorereadstatusarry = this.clubname;
        Log.e("Url", mURL);

        c.close();
    }

    /**
     * An AsyncTask that downloads and parses an RSS-Feed in a separate thread.
     * 
     */
    class DownloadAndParseRSSTask extends AsyncTask<String, Integer, Void> {

        /**
         * Opened inside doInBackground and closed in onPostExecute or onCancelled, separate from
         * the activity's helper.
         */
        private DBHelper taskDbHelper;
        private Context context;
        /**
         * Must be set before execute, since onProgressUpdate and onPostExecute go through it;
         * getVariables points it at a recreated activity.
         */
        private ClubNews mListener;
        /**
         * The last stage text, kept so a recreated activity's dialog can show it.
         */
        private String mCurrentDialogMessage = (String) getResources().getText(
                R.string.loading);

        public DownloadAndParseRSSTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... params) {

            Utils.DLog.i(TAG, "Parsing in background, URL = " + params[0]);

            taskDbHelper = new DBHelper(context);
            taskDbHelper.open();
            taskDbHelper.makeTemp(mFeedId, true);

            // The handler receives the task so it can report stages through pubProgress.
            RSSCHandler handler = new RSSCHandler(mFeedId, this);

            try {
                handler.createFeed(taskDbHelper, new URL(params[0]));
            } catch (MalformedURLException e) {
                // An invalid URL is only logged; onPostExecute then decides from the stored
                // article count as usual.
                Utils.DLog.i(TAG, "URL invalid");
            }

            Utils.DLog.i(TAG, "Returning from doInBackground");
            // Stage 2, "loading view", is published once parsing ends, whatever happened above.
            publishProgress(2);
            return null;
        }

        /**
         * Lets RSSCHandler publish stages, since publishProgress is protected.
         */
        void pubProgress(Integer i) {
            publishProgress(i);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            String text = (String) getResources().getText(R.string.loading);

            // Stage 0 is downloading, 1 parsing and 2 building the view; any other value keeps the
            // plain loading text.
            switch (progress[0]) {
            case 0:
                text = (String) getResources().getText(
                        R.string.loading_downloading_file);
                break;
            case 1:
                text = (String) getResources().getText(
                        R.string.loading_parsing_file);
                break;
            case 2:
                text = (String) getResources().getText(
                        R.string.loading_view);
                break;
            }

            mCurrentDialogMessage = text;
            mListener.loadingDialog.setMessage(text);
        }

        public void setListener(ClubNews listener) {
            mListener = listener;
        }

        @Override
        protected void onPostExecute(Void v) {

            Utils.DLog.i(TAG, "onPostExecute called");

            // When the download stored articles, those set aside by makeTemp are deleted and the
            // list counts as updated; otherwise revertToTemp restores them, so a failed download
            // keeps the previous articles.
            if (taskDbHelper.countArticles(mFeedId, false) > 0) {
                taskDbHelper.deleteAllArticles(mFeedId, true);
                mListener.updatedDb = true;
            } else {
                taskDbHelper.revertToTemp(mFeedId);
                mListener.updatedDb = false;
            }

            taskDbHelper.close();

            // Rebuilds the list on whichever activity setListener last gave the task.
            mListener.displayList();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so the articles set aside by makeTemp are
            // restored here.
            if (taskDbHelper != null) {
                taskDbHelper.revertToTemp(mFeedId);
                taskDbHelper.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu's single handled item opens the Settings screen.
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

        startActivity(new Intent(ClubNews.this, Settings.class));

    }

}
