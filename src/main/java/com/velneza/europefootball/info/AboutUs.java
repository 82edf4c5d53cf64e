/*
 * Activity for an about screen with three buttons, all sent to this one click handler: one opens
 * the app list screen, one does nothing, and one starts a feedback email through a chooser.
 * onStart and onStop open and close a FlurryAgent session in step with the activity's visible
 * lifetime.
 */
package com.velneza.europefootball.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.velneza.europefootball.R;

public class AboutUs extends Activity implements OnClickListener {
	private static final String TAG = "About Us";
	private Button mDiscoverButton;
	private Button mRegisterButton;
	private Button mFeedbackButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutustab);

		// FLURRY
		FlurryAgent.logEvent("AboutUs viewed");

		mDiscoverButton = (Button) findViewById(R.id.discover_apps);
		mRegisterButton = (Button) findViewById(R.id.register_apps);
		mFeedbackButton = (Button) findViewById(R.id.feedback);
		mDiscoverButton.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		mFeedbackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference against the fields set in onCreate, so a click from any
		// other view falls through with no action.
		if (v == mDiscoverButton) {
			startActivity(new Intent(this, DiscoverApps.class));
		} else if (v == mRegisterButton) {
			// Registration does nothing
		} else if (v == mFeedbackButton) {
			
			//FLURRY
			FlurryAgent.logEvent("Feedback Email button pressed");
			
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "feedback@appmaker.example" }); // send to
																	// the developers
																	// for feedback
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(
					R.string.FEEDBACK_EMAIL_SUBJECT));
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(
					R.string.FEEDBACK_EMAIL_BODY));
			// The chooser lets the user pick the sending app; recipient is fixed, and the subject
			// and body come from string resources.
			startActivity(Intent.createChooser(intent, getResources().getText(
					R.string.email_chooser_title)));
		}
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
