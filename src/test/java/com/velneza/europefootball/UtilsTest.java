package com.velneza.europefootball;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** The mini news address carries the versionCode, the screen size word and the density. */
	@Test
	@Config(qualifiers = "large-hdpi")
	public void miniNewsUrlCarriesDeviceDetails() {
		String url = Utils.getMiniNewsURL(RuntimeEnvironment.getApplication());
		assertTrue(url, url.startsWith("https://www.appsource.example/android/apps/europe_football_feeds/mini_news_page.php?app=com.velneza.europefootball&version=21&"));
		assertTrue(url, url.contains("&size=Large&density=hdpi&"));
	}

	/** "Extra Large" is URL-encoded, and an unlisted density gives an empty value. */
	@Test
	@Config(qualifiers = "xlarge-420dpi")
	public void miniNewsUrlEncodesSizeAndLeavesUnlistedDensityEmpty() {
		String url = Utils.getMiniNewsURL(RuntimeEnvironment.getApplication());
		assertTrue(url, url.contains("&size=Extra+Large&density=&"));
	}
}
