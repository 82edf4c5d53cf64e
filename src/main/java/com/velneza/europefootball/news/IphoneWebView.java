package com.velneza.europefootball.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.velneza.europefootball.R;
import com.velneza.europefootball.Utils;
import com.velneza.europefootball.apilevels.ScreenSize;

/**
 * Loads and displays a webpage with settings to make it appear as an iphone.
 * 
 */
public class IphoneWebView extends Activity implements DialogInterface.OnCancelListener {

    private static final String TAG = "Results";

    private WebView mWebView;
    private ProgressDialog mLoadingDialog;

    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);

        FlurryAgent.logEvent("IphoneWebView viewed");

        mLoadingDialog = ProgressDialog.show(this, "",
                getResources().getText(R.string.loading), true, true, this);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setWebViewClient(new MyWebViewClient());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Sends an iPhone user agent so that servers return their mobile layout.
        settings.setUserAgentString("<em>Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A538b Safari/419.3</em>");

        // Screen size 1 is treated as small, so the page is zoomed closer.
        if (ScreenSize.getInstance().getScreenSize(getResources().getConfiguration()) == ScreenSize.SMALL_SCREEN) {

            Utils.DLog.i(TAG, "We have a small screen - increasing the textsize");
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }

        // Set all variables to a default value before checking the method parameter.
        mUrl = null;

        Bundle extras = getIntent().getExtras();

        // Saved state, written by onSaveInstanceState, takes precedence over the intent extra. A
        // null url shows an error and closes the activity.
        if (savedInstanceState != null) {

            mUrl = (String) savedInstanceState.getSerializable("url");

        } else if (extras != null) {

            mUrl = extras.getString("url");
            Utils.DLog.i(TAG, "Intent received with url " + mUrl);
        }

        // The url chould be set by now. If it is not we will get to display an errormessage
        // and close this activity. If it is we load the webpage specified in the url.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        } else {
            Toast.makeText(this, getResources().getText(R.string.URL_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links load inside this WebView instead of opening another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loading dialog closes as soon as any page starts loading, not when it finishes.
            if (mLoadingDialog != null)
                mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first, and leaves the activity only when there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Performs actions on this activity when the users presses cancel.
     */
    public void onCancel(DialogInterface dialog) {
        Utils.DLog.i(TAG, "onCancel called");

        mWebView.stopLoading();

        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("url", mUrl);
    }

    @Override
    public void onDestroy() {
        // The loading dialog goes with the activity, whether it finishes or is recreated.
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
