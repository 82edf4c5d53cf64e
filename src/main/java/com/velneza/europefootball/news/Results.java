/*
 * Shows a remote results page in a WebView, with a sliding loading panel and a progress bar drawn
 * over it. A fresh start slides the panel in and loads the page; a start from saved state restores
 * the WebView and hides the panel at once. The WebChromeClient moves the bar as the page loads,
 * and onPageFinished slides the panel out once the bar reads 100. When the slide-out ends,
 * onAnimationEnd hides the panel and sets the bar back to 0. Links open inside the same WebView,
 * the back key steps through its history, and a load error shows a toast and closes the activity.
 */
package com.velneza.europefootball.news;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.velneza.europefootball.R;
import com.velneza.europefootball.Utils;
import com.velneza.europefootball.apilevels.ScreenSize;
import com.velneza.europefootball.apilevels.ZoomLevel;

/**
 * Both slide animations report to this one listener, and the callbacks tell them apart by
 * comparing object identity with the two fields.
 */
public class Results extends Activity implements Animation.AnimationListener {
	private static final String TAG = "Results";
	private WebView mWebView;
	private Context mCtx;
	private TextView mLoadingTextView;
	private Animation mAnimSlideIn, mAnimSlideOut;
	private RelativeLayout mRelativeLoadingLayout;
	private ProgressBar  mProgressBar;
	
	
	/**
	 * Loaded only on a fresh start; when retrieveSavedData succeeds, the restored WebView state is
	 * used and this page is not fetched again.
	 */
	private static final String URL = "https://www.sportsapp.example/android/apps/europe_football_feeds/get_results.php";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.DLog.v(TAG, "onCreate called");
		setContentView(R.layout.results);

		mCtx = this;
		mAnimSlideIn = AnimationUtils.loadAnimation(this, R.anim.loading_dialog_slidein);
		mAnimSlideOut = AnimationUtils.loadAnimation(mCtx, R.anim.loading_dialog_slideout);
		mAnimSlideIn.setAnimationListener(this);
		mAnimSlideOut.setAnimationListener(this);
		FlurryAgent.logEvent("Results viewed"); 
		
		mWebView = (WebView) findViewById(R.id.webview);
		mLoadingTextView = (TextView) findViewById(R.id.loadingText);
		mRelativeLoadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		mWebView.setBackgroundColor(Color.BLACK);
		   mWebView.setWebChromeClient(new WebChromeClient(){
		           @Override
		           public void onProgressChanged(WebView view, int newProgress) {

		               Utils.DLog.v(TAG, "" + mProgressBar.getProgress());
		               // The bar only moves while it is below 100, so once it reaches 100 it stays
		               // there until onAnimationEnd sets it back to 0.
		               if (mProgressBar.getProgress() != 100) {
		                   mProgressBar.setProgress(newProgress);
		               }
		           }
		     });

		WebSettings webSettings = mWebView.getSettings();
		// With caching off, each load fetches fresh results instead of a stored copy.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebViewClient(new MyWebViewClient());
		int screenSize = ScreenSize.getInstance().getScreenSize(getResources().getConfiguration());
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Utils.DLog.i(TAG, "We have a small screen - increasing the textsize");

		    ZoomLevel.getInstance().setDefaultZoom(webSettings, ZoomLevel.ZOOM_CLOSE);
		} 
		
		// try to retrieve data first
		if (!retrieveSavedData(savedInstanceState)) {
			// if failed to retrieve, load data
			mLoadingTextView.setText(getResources().getText(R.string.loading));
			// The panel starts sliding in before loadUrl, so it is already showing while the first
			// progress callbacks arrive.
			loadingVisible(true);
			mWebView.loadUrl(URL);		
		} else {
			// Nothing is loading after a restore, so the panel is hidden at once, with no
			// slide-out.
			mRelativeLoadingLayout.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * restoreState runs for any non-null bundle, but true is returned only when "currentPicture"
	 * is present, which onSaveInstanceState writes once the WebView has saved its state.
	 */
	private boolean retrieveSavedData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
			if (savedInstanceState.containsKey("currentPicture")) {
				Utils.DLog.i(TAG, "retrieveSavedData returning true");
				return true;			
			}
		}
		Utils.DLog.i(TAG, "retrieveSavedData returning false");
		return false;
	}

	private void loadingVisible(boolean visible) {
		if (visible) {
			// show loading screen
			mRelativeLoadingLayout.startAnimation(mAnimSlideIn);
			Utils.DLog.v(TAG, "Loading layout height = " + mRelativeLoadingLayout.getHeight());
			mWebView.setClipToPadding(true);
			// Each call adds 100 to the current top padding so the page starts below the panel; it
			// is only called with true once, from onCreate.
			mWebView.setPadding(mWebView.getPaddingLeft(), mWebView.getPaddingTop() + 100, mWebView.getPaddingLeft(), mWebView.getPaddingBottom());
		} else {
			// Setting the bar to full before the slide-out keeps it at 100 until onAnimationEnd
			// sets it back to 0.
			mProgressBar.setProgress(100);
			mRelativeLoadingLayout.startAnimation(mAnimSlideOut);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView does not navigate by itself. A link is loaded here
			// only when it differs from the original URL, so a link back to the first page does
			// nothing.
			if (!url.equals(view.getOriginalUrl())) {
				Utils.DLog.v(TAG, "Loading url: " + url);
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
	    public void onPageFinished(WebView view, String url) {
			Utils.DLog.v(TAG, "onPageFinished called, progress: " + mProgressBar.getProgress());
			// The panel leaves only when the bar reads 100; a page that finishes at a lower value
			// leaves the panel showing.
			if (mProgressBar.getProgress() == 100) {
				loadingVisible(false);
			}
	    }
		
		/**
		 * Any reported load error ends the screen instead of showing a partly loaded page.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(Results.this, getResources().getText(R.string.error_retrieving_data), Toast.LENGTH_LONG).show();
			Utils.DLog.i(TAG, "Error.  Code=" + errorCode + " Description=" + description);
			// leave the activity
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; only when there is nothing left to go back to
		// does the default handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opens in onStart and closes in onStop, so it covers the time the
		// screen is visible.
		FlurryAgent.onStartSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == mAnimSlideIn) {

		} else if (animation == mAnimSlideOut) {
			// The panel is hidden only after the slide-out finishes, so the animation can be seen;
			// setting the bar to 0 makes the next load start from empty.
			mRelativeLoadingLayout.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == mAnimSlideIn) {
			// The panel may be GONE at this point, so it is made visible as the slide-in begins.
			mRelativeLoadingLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Utils.DLog.v(TAG, "onSaveInstanceState called");
		// The marker is written only when saveState returns a non-null value, and
		// retrieveSavedData checks it to decide whether to skip the reload.
		if (mWebView.saveState(outState) != null)
			outState.putBoolean("currentPicture", true);
	}
}
