package com.velneza.europefootball.social;

import android.os.AsyncTask;

import java.net.URL;

/**
 * Shortens a url in the background. SummaryDisplay keeps one across configuration changes and
 * cancels it; nothing in the app creates one.
 */
public abstract class BitLyUrl extends AsyncTask<String, Void, URL> {

	public interface OnUrlRecievedListener {
		void onUrlRecieved(URL url);
	}

	public void cancel() {
		cancel(true);
	}
}
