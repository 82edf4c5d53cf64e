/*
 * Shows one news article from the local database, picked by row id, with its title, description,
 * date and image, and lets the user open the full article or share it through a send chooser.
 * onCreate takes the row id from saved state first and from intent extras otherwise, then fillData
 * reads the row through DBHelper and fills the views, or shows an error and finishes. Intent
 * extras marked twitterReturn carry a result and credentials to checkTwitter, which shows a
 * cancellable progress dialog. Cancelling that dialog sets a flag that stops the URL shortener
 * callbacks. The BitLyUrl shortener is carried across configuration changes in a
 * ReturnedTaskObject.
 */
package com.velneza.europefootball.news;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.ImageLoader;
import com.velneza.europefootball.R;
import com.velneza.europefootball.Settings;
import com.velneza.europefootball.Utils;
import com.velneza.europefootball.apilevels.ScreenSize;
import com.velneza.europefootball.social.BitLyUrl;

import java.net.URL;

public class SummaryDisplay extends Activity implements View.OnClickListener, BitLyUrl.OnUrlRecievedListener, DialogInterface.OnCancelListener  {
	
	private static final String TAG = "Summary Display";
	
	private static final String BIT_LY_KEY = "YOUR_BITLY_API_KEY";
	private static final String BIT_LY_LOGIN = "YOUR_BITLY_LOGIN";
	
	/**
	 * Holder passed through onRetainNonConfigurationInstance; task1 carries the BitLyUrl shortener
	 * and is cast back to BitLyUrl in onCreate.
	 */
	class ReturnedTaskObject {
		AsyncTask task1 = null;
		AsyncTask task2 = null;
	}
		
	private DBHelper dbHelper;
	private ImageLoader imageLoader;
	
	private TextView title;
	private TextView description1;
	private TextView headerTitle;
	private TextView readfullarticle;
	private TextView date;
	private TextView share_news_txt;
	private ImageView image;
	private ProgressDialog mLoadingDialog;
	
	private Cursor articleCursor;
	
	/**
	 * Zero means no article was given; fillData treats it as an error.
	 */
	private long mRowId;
	private String mTitle;
	private String mDescription;
	private String mUrl;
		
	@Override	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Utils.DLog.i(TAG, "onCreate called");
	    
	    // requestWindowFeature must come before setContentView, or Android throws, so the title
	    // bar is dropped on small screens before the layout is set.
	    int screenSize = ScreenSize.getInstance().getScreenSize(getResources().getConfiguration());
	    if (screenSize == ScreenSize.SMALL_SCREEN) {
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    }
	    
	    setContentView(R.layout.activity_show_full_news);
	    
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	    
	    FlurryAgent.logEvent("SummaryDisplay viewed");
	     	    
	    // Opened here and closed in onDestroy; fillData queries it in between.
	    dbHelper = new DBHelper(this);
	    dbHelper.open();
	    
	    title = (TextView) findViewById(R.id.summary_title);
	    description1 = (TextView) findViewById(R.id.summary_description1);
	    headerTitle = (TextView) findViewById(R.id.headerTitle);
	    readfullarticle = (TextView) findViewById(R.id.readfullarticle);
	    headerTitle.setText(R.string.news_summary);
	    
	    date = (TextView) findViewById(R.id.summary_date);
	    image = (ImageView) findViewById(R.id.summary_image);
	    
	    share_news_txt = (TextView) findViewById(R.id.share_news_txt);
	    
	    // Null on a first launch; after a rotation it restores the shortener, so a pending
	    // shortening is not lost.
	    ReturnedTaskObject retained = (ReturnedTaskObject) getLastNonConfigurationInstance();
	    if (retained != null) {
	    	mUrlShortener = (BitLyUrl) retained.task1;
	    }
		
	    Bundle extras = getIntent().getExtras();
	    mRowId = 0;
	    // check for existing instance first
	    if (savedInstanceState != null) {
	    	// Saved state wins over extras, so a recreated screen keeps its article; "_id" is the
	    	// key written as a Long by onSaveInstanceState.
	    	mRowId = (Long) savedInstanceState.getSerializable("_id");	    	
	    }
	    // check for extras from intent	    
	    else if (extras != null) {
	    	// getLong gives 0 when "rowid" is missing, which fillData turns into error().
	    	mRowId = extras.getLong("rowid");
	    	Utils.DLog.i(TAG, "Intent received with rowId " + mRowId);
	    	//if we've arrived back here after doing the twitter post, check for success	    	
	    	if (extras.getBoolean("twitterReturn")) {
	    		// Only intents flagged twitterReturn carry the result, token and secret that
	    		// checkTwitter checks.
	    		mTwitterSuccess = extras.getBoolean("result");
	    		mTwitterUserToken = extras.getString("userToken");
	    		mTwitterUserSecret = extras.getString("userSecret");
	    		checkTwitter(extras.getString("status"));
	    	}
	    }	    	    
	    
	    // Must run after mRowId is settled, since it queries by that id.
	    fillData();
	    
	    readfullarticle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), NewsSummmaryActivity.class);
				intent.putExtra("url",mUrl);
				intent.putExtra("title",mTitle);
				startActivity(intent);
			}
		});	    
	    
	    share_news_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share(false);
			}
	    });	    
	}
	private void fillData() {
		Utils.DLog.i(TAG, "fillData called and mRowId = " + mRowId);

		String imageUrl;

		if (mRowId != 0) {
			articleCursor = dbHelper.fetchArticle(mRowId);
			startManagingCursor(articleCursor);
			// A query with no rows goes to error(), which shows a toast and closes the screen.
			if (articleCursor.getCount() > 0) {
				// get title and strip the html
				mTitle = articleCursor.getString(articleCursor
						.getColumnIndex("title"));
				// fromHtml strips markup and decodes entities, e.g. "<b>Goal</b> &amp; win"
				// becomes "Goal & win".
				mTitle = Html.fromHtml(mTitle).toString();
				title.setText(mTitle);

				mDescription = articleCursor.getString(articleCursor
						.getColumnIndex("description"));
				// A null description leaves the view untouched; share later substitutes an empty
				// string.
				if (mDescription != null) {
					mDescription = Html.fromHtml(mDescription).toString();
					description1.setText(mDescription);
				}

				date.setText(articleCursor.getString(articleCursor
						.getColumnIndex("date")));

				imageUrl = articleCursor.getString(articleCursor.getColumnIndex("image_url"));
				int feedId = articleCursor.getInt(articleCursor.getColumnIndex("feed_id"));
				displayImage(imageUrl, feedId);

				// Kept for the read-full-article button and for the shared text.
				mUrl = articleCursor.getString(articleCursor.getColumnIndex("url"));				

			} else {
				error();
			}
		} else {
			error();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.share, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
        case R.id.settings:
            settings();
            return true;
	    case R.id.share:
	    	share(false);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	// display email client chooser
	private void share(Boolean plainText) {
		// The subject is a prefix plus the title; the body joins description, URL and footer with
		// blank lines between them.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.email_before_title) + " " + mTitle);
    	emailIntent.putExtra(Intent.EXTRA_TEXT, 
    			getResources().getText(R.string.email_before_description) + (mDescription == null ? "" : mDescription) + "\n\n" +
    			getResources().getText(R.string.email_before_url) + mUrl + "\n\n" +
    			getResources().getText(R.string.email_footer));
    	// true uses type "plain/text" with the email chooser title; false uses "text/plain" with
    	// the share chooser title. Both callers here pass false.
    	if (plainText) { // if we're sharing by email we don't want the whole list
    		emailIntent.setType("plain/text");
    		startActivity(Intent.createChooser(emailIntent, getResources().getText(R.string.email_chooser_title)));    		
    	}
    	else {
    		emailIntent.setType("text/plain");
    		startActivity(Intent.createChooser(emailIntent, getResources().getText(R.string.share_chooser_title)));
    	}
	}
	private void settings() {
		Intent i = new Intent(this, Settings.class);
		startActivity(i);
	}
	
	// display the article image
	private void displayImage(String url, int feeds_id) {
		// takes a placeholder image to show while loading, must be local drawable		
		Glide.with(this).load(url).asBitmap().placeholder(R.drawable.icon).into(image);
	}
	
	/**
	 * Calling finish means a bad or missing article returns the user to the previous screen.
	 */
	private void error() {
		Toast.makeText(this, getResources().getText(R.string.error_displaying_article), Toast.LENGTH_LONG).show();
		finish();
	}
	
	@Override
	protected void onPause() {		
        super.onPause();
	}

	// checks if there is an internet connection available
	private boolean isOnline() {
		Utils.DLog.i(TAG, "Checking ONLINE status...");
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network, or when it is not available or not
		// connected.
		return (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected());
	}
	
	@Override
	protected void onDestroy() {    
	    Utils.DLog.i(TAG, "onDestroy called");	    
	    dbHelper.close();
	    // Dismissed before super.onDestroy so the dialog window is not left attached to a
	    // destroyed activity.
	    if (mLoadingDialog != null) {
	    	mLoadingDialog.dismiss(); // prevent memory leak    		
	    }
	    super.onDestroy();
	}
	
	@Override
	public void onStart() {
	    // The Flurry session opened here is closed in onStop, so each visible period counts as one
	    // session.
	    super.onStart();
	    Utils.DLog.i(TAG, "onStart called");
	    // starts a new Flurry session
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Utils.DLog.i(TAG, "onResume called");
    }	 
	
	@Override
	public void onStop() {
	    super.onStop();
	    Utils.DLog.i(TAG, "onStop called");
	    // end the Flurry session
	    FlurryAgent.onEndSession(this);
	}
		
	@Override
	public void onClick(View v) {
		
	}
	
	// checks appropriate data is present to perform the tweet
	private void checkTwitter(String status) {
		// After the user cancels, nothing further runs.
		if (sendTweetCancelled) {return;}
		if (mTwitterSuccess && mTwitterUserSecret != null && mTwitterUserToken != null) {
			if (mLoadingDialog == null) {
				// Arguments: no title, loading text, indeterminate, cancellable, and this activity
				// as the cancel listener; the null check keeps it to one dialog.
				mLoadingDialog = ProgressDialog.show(this, "", getResources().getText(R.string.loading), true, true, this);
			}
		} else {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// Missing success, token or secret dismisses any dialog and shows the tweet error
			// toast.
			tweetError();
		}
	}
	
	// creates a pendingIntent back to this article screen
	private PendingIntent createPendingIntent(String tag) {
    	Intent i = new Intent(this, SummaryDisplay.class);    	
    	i.putExtra("rowid", mRowId);
    	i.putExtra("status", tag);
    	// Request code 1 with FLAG_UPDATE_CURRENT means a repeated call replaces the extras of the
    	// existing PendingIntent instead of creating a second one.
    	return PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

    }
	
	/**
	 * Restored in onCreate, cancelled in onCancel and handed to onRetainNonConfigurationInstance.
	 */
	private BitLyUrl mUrlShortener = null;
	
	/**
	 * Callback from BitLyUrl; a null URL means shortening failed, and that is still passed on so
	 * the status is built without a link.
	 */
	public void onUrlRecieved(URL url) {
		if (sendTweetCancelled) {return;}
		
		if (url != null) {
			Utils.DLog.i(TAG, "onUrlRecieved called with url " + url.toString());
		}
		else {
			Utils.DLog.i(TAG, "onUrlRecieved called and an error has occured");
		}
		postTwitterStatus(url);
	}
	
	// builds the status text, with url of the article appended
	// if the url of the article can't be shortend it is just ommitted
	private void postTwitterStatus(URL url) {
		if (sendTweetCancelled) {return;}
		String status;
		if (url != null) {
			// For example, a 100-character title becomes its first 80 characters plus a space and
			// the short URL.
			status = truncateTitle(mTitle) + " " + url;
		} else {
			status = truncateTitle(mTitle);
		}
	}
	
	private String truncateTitle(String title) {
		// Titles of 80 characters or fewer come back unchanged; longer ones are cut to exactly 80.
		int length = 80;	// length of tweet minus url
		if (title.length() > length) {
			return title.substring(0, length);
		}
		return title;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.DLog.i(TAG, "onSaveInstanceState called");
		// Stored as a serializable Long; onCreate reads it back under the same key.
		outState.putSerializable("_id", mRowId);
	}
	
	private boolean listenerExecuted = false;
	/**
	 * Set only by onCancel; checkTwitter, onUrlRecieved and postTwitterStatus each return early
	 * once it is true.
	 */
	private boolean sendTweetCancelled = false;
	// display a notification that an error has occured posting the tweet
	private void tweetError() {
		Toast.makeText(this, getResources().getText(R.string.error_sending_tweet), Toast.LENGTH_LONG).show();
	}
	
	private String mTwitterUserToken = null;
	private String mTwitterUserSecret = null;
	
	private boolean mTwitterSuccess = false;
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// The flag is set before the shortener is cancelled, so a callback that arrives afterwards
		// returns at once.
		sendTweetCancelled = true;
		if (mUrlShortener != null) {
			mUrlShortener.cancel();
		}
		mLoadingDialog.dismiss();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {		
		Utils.DLog.i(TAG, "onRetainNonConfigurationInstance called");
        // A holder is always returned, even with no shortener, so onCreate's cast gets an object
        // whose task1 may be null.
        ReturnedTaskObject retained = new ReturnedTaskObject();
        if (mUrlShortener != null) {
        	retained.task1 = mUrlShortener;
        }
        return retained;
    }

}
