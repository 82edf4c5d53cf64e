/*
 * Captures the splash screen and the main screen as PNG images and prints the main screen's name
 * and button labels, so the start can be checked by eye. Splashscreen is run, the looper is
 * advanced by its 500 ms hand-off, and the intent it started is used to build EuropeFootball.
 */
package com.velneza.europefootball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.velneza.europefootball.views.FootballAndTextButton;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import feedserver.FeedServer;

/**
 * The start of the app under Robolectric, the Android host here: does the host's part (the
 * lifecycle provider, the feed server stand-in), launches Splashscreen as the launcher would, and
 * opens the main screen it starts. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The process lifecycle provider and the feed server are set up before any screen is
		// built, so the launch finds both ready.
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
		FeedServer.start();

		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		save(splash, "splashscreen.png");
		// 500 ms is the hand-off delay that SplashscreenTest bounds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splashscreen started " + next.getComponent().getClassName());

		// Passing the captured intent gives the main screen the same extras Splashscreen put on
		// it.
		EuropeFootball main = Robolectric.buildActivity(EuropeFootball.class, next).setup().get();
		ViewGroup buttons = main.findViewById(R.id.buttons);
		System.out.println("Main screen: " + main.getText(R.string.APP_NAME));
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View button = buttons.getChildAt(i);
			// Only FootballAndTextButton children are printed, with their mText field read by
			// reflection; other children are skipped.
			if (button instanceof FootballAndTextButton)
				System.out.println("  [" + ReflectionHelpers.getField(button, "mText") + "]");
		}
		save(main, "main.png");
	}

	/**
	 * Draws the activity's decor view into an ARGB_8888 bitmap at its laid-out size. It runs only
	 * after setup, because createBitmap rejects a width or height of zero.
	 */
	private static void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative, so it resolves against the working directory of the run.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screens/" + name);
	}
}
