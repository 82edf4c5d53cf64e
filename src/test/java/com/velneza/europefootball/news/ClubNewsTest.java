package com.velneza.europefootball.news;

import static com.velneza.europefootball.news.LatestNewsTest.await;
import static com.velneza.europefootball.news.LatestNewsTest.screen;
import static com.velneza.europefootball.news.LatestNewsTest.text;
import static com.velneza.europefootball.news.LatestNewsTest.titles;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.velneza.europefootball.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ClubNewsTest {

	@Test
	public void asksForTheClubAndListsItsItems() throws Exception {
		FeedServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("My", Context.MODE_PRIVATE).edit().clear().commit();
		ClubNews club = Robolectric.buildActivity(ClubNews.class,
				new Intent(ctx, ClubNews.class).putExtra("teamname", "Real Madrid CF")).setup().get();
		await(() -> club.loadingDialog);
		assertEquals("Real Madrid CF", text(screen(club), R.id.headerTitle));
		// the server answers q=RealMadrid with the English items naming Real Madrid, any other q with none
		assertEquals(Arrays.asList("Real Madrid beat Dortmund in the final", "Bellingham rescues England",
				"Real Madrid sign Kylian Mbappe"), titles(screen(club)));
	}
}
