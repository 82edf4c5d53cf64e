/*
 * Robolectric tests of the Results activity, which loads a results page into a WebView behind a
 * loading panel. The tests call the WebViewClient and WebChromeClient the activity set, taken from
 * the WebView's shadow, as a page load would. They then check the URL, progress bar, panel
 * visibility, toast, finishing, and the page kept across a recreate. runAnimation drives the
 * panel's slide animation to its end without drawn frames, so the visibility set when it ends can
 * be checked.
 */
package com.velneza.europefootball.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneza.europefootball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	/** Runs the panel's pending slide animation, if any, to its end, as the frames drawing it would. */
	private static void runAnimation(View panel) {
		// Null when nothing was started on the panel, as after the 60% step, where the panel stays
		// shown.
		Animation slide = panel.getAnimation();
		if (slide == null)
			return;
		Transformation t = new Transformation();
		long now = SystemClock.uptimeMillis();
		// The first call fixes the animation's start time at now.
		slide.getTransformation(now, t);
		// Asking again one millisecond past the duration puts the animation beyond its end. With a
		// 300 ms slide this is now + 301, so it finishes and its end listener runs.
		slide.getTransformation(now + slide.getDuration() + 1, t);
	}

	@Test
	public void loadsResultsWithLoadingPanelAndClosesOnError() {
		Results results = Robolectric.buildActivity(Results.class).setup().get();
		WebView web = results.findViewById(R.id.webview);
		// The start page is loaded during setup.
		assertEquals("https://www.sportsapp.example/android/apps/europe_football_feeds/get_results.php", shadowOf(web).getLastLoadedUrl());
		// The panel shows the loading text at once, before any progress is reported.
		assertEquals(View.VISIBLE, results.findViewById(R.id.loadingLayout).getVisibility());
		assertEquals(results.getText(R.string.loading).toString(), ((TextView) results.findViewById(R.id.loadingText)).getText().toString());

		// Uses the four-argument onReceivedError with a host-lookup failure for the start URL.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host not found", shadowOf(web).getLastLoadedUrl());
		assertEquals(results.getText(R.string.error_retrieving_data).toString(), ShadowToast.getTextOfLatestToast());
		// The error both shows a toast and finishes the activity.
		assertTrue(results.isFinishing());
	}

	@Test
	public void panelSlidesOutOnlyOnceProgressReachesFull() {
		Results results = Robolectric.buildActivity(Results.class).setup().get();
		WebView web = results.findViewById(R.id.webview);
		View panel = results.findViewById(R.id.loadingLayout);
		ProgressBar progress = results.findViewById(R.id.progressBar);

		// At 60% the page is reported finished, yet the assertions below expect the panel to stay
		// visible and the bar to keep 60.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		runAnimation(panel);
		assertEquals(60, progress.getProgress());
		assertEquals(View.VISIBLE, panel.getVisibility());

		// At 100% the same finished call lets the slide run and hides the panel.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		runAnimation(panel);
		assertEquals(View.GONE, panel.getVisibility());
		// reset, so the next load can advance the bar again
		assertEquals(0, progress.getProgress());
	}

	/** A rotation keeps the page the user went to instead of loading the start page again. */
	@Test
	public void rotationKeepsThePageNavigatedTo() {
		ActivityController<Results> c = Robolectric.buildActivity(Results.class).setup();
		WebView web = c.get().findViewById(R.id.webview);
		String start = shadowOf(web).getLastLoadedUrl();
		String match = start + "?match=1";
		// Follows a link to the match page through the client. The returned boolean is not
		// checked.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, match);
		// the history a WebView keeps of the two pages
		shadowOf(web).pushEntryToHistory(start);
		// The match page is pushed last, so it is the current entry when the activity is
		// recreated.
		shadowOf(web).pushEntryToHistory(match);
		c.recreate();
		assertEquals(match, ((WebView) c.get().findViewById(R.id.webview)).getUrl());
		// After the recreate the panel is gone, so no load of the start page is shown as pending.
		assertEquals(View.GONE, c.get().findViewById(R.id.loadingLayout).getVisibility());
	}
}
