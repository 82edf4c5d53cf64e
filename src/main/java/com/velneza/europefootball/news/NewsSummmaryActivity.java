/*
 * Shows one news article in a full-screen WebView. The intent's "title" extra fills the header and
 * its "url" extra is loaded with JavaScript enabled. A cancelable progress dialog opens before
 * loading. It is dismissed by the WebViewClient when the page finishes or an error is reported,
 * and again in onDestroy.
 */
package com.velneza.europefootball.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velneza.europefootball.R;

public class NewsSummmaryActivity extends Activity implements DialogInterface.OnCancelListener {

    ProgressDialog loadingDialog = null;
    String internetConnection;
    Boolean isInternet;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen);
        WebView webView = (WebView) findViewById(R.id.tw__web_view);
        TextView txtView = (TextView) findViewById(R.id.headerTitle);
        txtView.setText(getIntent().getStringExtra("title"));
        // Long titles are capped at two lines and end in an ellipsis.
        txtView.setMaxLines(2);
        txtView.setEllipsize(TextUtils.TruncateAt.END);

        // Empty title, indeterminate, cancelable, with this activity as cancel listener, so the
        // back key can close it.
        loadingDialog = ProgressDialog.show(this, "", "Loading..", true, true, this);
        if (loadingDialog != null)
            loadingDialog.show();
        Log.e("WebView", "Url:" + getIntent().getStringExtra("url"));

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Forwards the error code, description and failing URL to the older int-based
                // overload of onReceivedError.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
                // This overload can also report sub-resource failures, so a failing image can
                // close the dialog before the page finishes.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

        });

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // The loading dialog goes with the activity when it is rotated or closed mid-load.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
