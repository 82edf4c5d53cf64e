/*
 * Builds the main menu once, in onCreate: it reads the main-page feed rows through DBHelper and
 * adds one FootballAndTextButton per row, each with its own Intent for LatestNews that carries the
 * row's feed id under "FeedId", then appends the three fixed buttons. Clicking a button starts the
 * Intent built for it. onStart and onStop open and close a Flurry session, so each session spans
 * one visible period of the screen.
 */
package com.velneza.europefootball;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.velneza.europefootball.Utils.DLog;
import com.velneza.europefootball.info.AboutUs;
import com.velneza.europefootball.news.LatestNews;
import com.velneza.europefootball.news.OtherNews;
import com.velneza.europefootball.news.Results;
import com.velneza.europefootball.views.FootballAndTextButton;

/**
 * Main screen: a football button per main-page feed, then Other News, Results and About Us.
 */
public class EuropeFootball extends Activity {

    private static final String TAG = "EuropeFootball";

    private LinearLayout mButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        FlurryAgent.logEvent("EuropeFootball viewed");

        // mButtons must be set before any addButton call, because addButton adds to it; buttons
        // appear in the order they are added.
        mButtons = (LinearLayout) findViewById(R.id.buttons);

        // The feeds are read once here, so the cursor and the database are closed right away.
        DBHelper dbHelper = new DBHelper(this);
        dbHelper.open();
        Cursor feeds = dbHelper.fetchFeeds(DBHelper.CATEGORY_MAINPAGE);
        // The loop starts at moveToFirst; on an empty cursor isAfterLast is already true, so no
        // feed buttons are added and only the three fixed ones appear.
        for (feeds.moveToFirst(); !feeds.isAfterLast(); feeds.moveToNext()) {
            Intent feedIntent = new Intent(this, LatestNews.class);
            // Columns are looked up by name, so the cursor's column order does not matter; each
            // iteration builds a new Intent, so every button keeps its own feed id.
            feedIntent.putExtra("FeedId", feeds.getLong(feeds.getColumnIndex(DBHelper.KEY_FEEDID)));
            addButton(feeds.getString(feeds.getColumnIndex(DBHelper.KEY_TITLE)), feedIntent);
        }
        feeds.close();
        dbHelper.close();

        // The fixed buttons always follow the feeds, so their positions shift with the number of
        // feed rows, e.g. four feeds put Other News at index 4.
        addButton(getString(R.string.other_news), new Intent(this, OtherNews.class));
        addButton(getString(R.string.results), new Intent(this, Results.class));
        addButton(getString(R.string.about_us), new Intent(this, AboutUs.class));
    }

    /**
     * Takes a String, because only FootballAndTextButton.setText(String) draws the text.
     */
    private void addButton(final String text, final Intent intent) {
        FootballAndTextButton button = new FootballAndTextButton(this);
        button.setText(text);
        // text and intent are final so the anonymous listener can capture them; every click starts
        // that same Intent object.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DLog.i(TAG, "Opening " + text);
                startActivity(intent);
            }
        });
        mButtons.addView(button);
    }

    @Override
    public void onStart() {
        super.onStart();
        DLog.i(TAG, "onStart called");
        // Starting the session here and ending it in onStop pairs them for each time the screen
        // becomes visible and then hidden.
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DLog.i(TAG, "onStop called");
        FlurryAgent.onEndSession(this);
    }

}
