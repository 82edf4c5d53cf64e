/*
 * Checks IphoneWebView. It loads the url extra in its WebView with an iPhone user agent, shows a
 * loading dialog until the page starts, and loads the same url again after being recreated. With
 * no url it shows an error toast and finishes.
 */
package com.velneza.europefootball.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.velneza.europefootball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IphoneWebViewTest {

	@Test
	public void loadsUrlAsIphone() {
		String url = "https://feeds.example/news/page";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IphoneWebView.class).putExtra("url", url);
		ActivityController<IphoneWebView> c = Robolectric.buildActivity(IphoneWebView.class, intent).setup();
		IphoneWebView page = c.get();
		WebView web = page.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The user agent string must contain the iPhone marker.
		assertTrue(web.getSettings().getUserAgentString().contains("(iPhone;"));
		assertFalse(page.isFinishing());

		// the loading dialog closes once the page starts
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// No real page load happens under Robolectric, so the client's onPageStarted is called by
		// hand.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		assertFalse(loading.isShowing());

		// after a rotation the same page loads again
		IphoneWebView turned = c.recreate().get();
		assertFalse(turned.isFinishing());
		assertEquals(url, shadowOf((WebView) turned.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void withoutUrlToastsAndCloses() {
		// The activity is built with no intent extras, so no url reaches it.
		IphoneWebView page = Robolectric.buildActivity(IphoneWebView.class).setup().get();
		assertEquals(page.getText(R.string.URL_error).toString(), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}
}
