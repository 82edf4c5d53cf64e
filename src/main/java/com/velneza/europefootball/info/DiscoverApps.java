/*
 * Activity listing other apps: a background task fetches a web feed into the local database, and
 * the list is then drawn from a database cursor through AppListLazyAdapter, with a tap opening the
 * row's URL. On first creation it starts the task when online and shows a cancellable progress
 * dialog. Across a configuration change the running task passes to the new instance through
 * onRetainNonConfigurationInstance and is reattached with its last dialog message. The list is
 * drawn when no task is active, when the task finishes, and again on restart; cancelling the
 * dialog cancels the task and closes the screen.
 */
package com.velneza.europefootball.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.R;
import com.velneza.europefootball.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class DiscoverApps extends Activity implements OnCancelListener, OnItemClickListener {
	private static final String TAG = "Discover Apps";
	private static final String APP_URL="https://www.appmaker.example/android/apps/europe_football_feeds/get_other_apps.php";
	/**
	 * Package-private because the inner task sets its message through mListener.loadingDialog.
	 */
	ProgressDialog loadingDialog = null;
	private Activity mAct;
	private AppListLazyAdapter adapter;
	private DBHelper dbHelper;
	private ListView list;
    private TextView textview;
	private Cursor appCursor;
	/**
	 * Carried across configuration changes; stays null when the screen opened offline.
	 */
	private DownloadAndParseXMLAppTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.DLog.i(TAG, "onCreate called");
		
		//FLURRY
		FlurryAgent.logEvent("Discover other VelneZa apps viewed");
		
		init();
		// True means a task from the previous instance was handed over, so no new download starts.
		if(!getVariables(savedInstanceState)) {
			fillData();
		}

		// Draws now only when there is no task or it has finished; a running task calls
		// displayList itself from onPostExecute.
		if((task!=null && task.getStatus() == AsyncTask.Status.FINISHED) || task==null)
			displayList();
	}

	//Set up all UI elements and grab DBHelper
	private void init() {
		setContentView(R.layout.discoverapps);
		dbHelper = new DBHelper(this); //Initialize DBHelper
		// This helper serves the UI thread's reads; the task opens its own helper for writing.
		dbHelper.open();
		mAct=this;
		list = (ListView) findViewById(R.id.list);
		textview = (TextView) findViewById(R.id.textview);
        list.setOnItemClickListener(this);

		// Both stay hidden until displayList picks which one to show.
		textview.setVisibility(View.INVISIBLE);
		list.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns true whenever a retained task exists, even a finished one; a running task gets a new
	 * dialog with its last message and is repointed to this instance, so updates and onPostExecute
	 * reach the live activity.
	 */
	private boolean getVariables(Bundle savedInstanceState) {
		if (getLastNonConfigurationInstance() != null) {
			task = (DownloadAndParseXMLAppTask) getLastNonConfigurationInstance();
			if(task.getStatus() == AsyncTask.Status.RUNNING) {
				loadingDialog = ProgressDialog.show(this, "", task.mCurrentDialogMessage, true, true, this);
				task.setListener(this);
			}
			return true;
		}
			return false;
	}
	
	private void fillData() {	
		// When offline only a toast is shown and task stays null, so onCreate then shows whatever
		// the database already holds, or the error text.
		if(isOnline()) {
			Utils.DLog.i(TAG,"Apparently we are ONLINE");
			task = new DownloadAndParseXMLAppTask(this);
			task.setListener(this);
			task.execute(APP_URL);
			// Cancellable with this activity as cancel listener, so backing out of the dialog ends
			// in onCancel.
			loadingDialog = ProgressDialog.show(this, "", getResources().getText(R.string.loading), true, true, this);
		}
		else {
			Utils.DLog.i(TAG,"Apparently we are OFFLINE");
			Toast.makeText(this,getResources().getText(R.string.CONNECTION_REQUIRED_MESSAGE),Toast.LENGTH_LONG).show();
		}
	}

	/* Create a view from appCursor and associate the view with the relevant objects */
	private void displayList() {
		// Get all of apps in the database
		appCursor = dbHelper.fetchApps();
		// Ties the cursor to the activity lifecycle, so the platform deactivates it on stop and
		// requeries it on restart.
		startManagingCursor(appCursor);

		// Assign the adapter to the ListView
		if(appCursor.getCount()>0) {
			// A new adapter is built on each call, which also prunes the image cache against this
			// cursor's URLs.
			adapter = new AppListLazyAdapter(mAct, appCursor, list);
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
		}
		else {
			// An empty table, as after a failed fetch, shows the error text instead of the list.
			textview.setVisibility(View.VISIBLE);
			textview.setText(R.string.error_retrieving_data);
		}
		
		// Dismissed in both branches, ending any loading dialog once the view is decided.
		if(loadingDialog!=null)
			loadingDialog.dismiss();
	}
	
	public boolean isOnline() {
		Utils.DLog.i(TAG,"Checking ONLINE status...");
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network must exist, be available and be connected; any missing condition
		// counts as offline.
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Background fetch into the app table using its own DBHelper; steps are reported as values 0,
	 * 1 and 2 and shown as dialog messages. As an inner class it reads resources through the
	 * activity that created it.
	 */
	class DownloadAndParseXMLAppTask extends AsyncTask<String, Integer, Void> {
		private DiscoverApps mListener;
		private Context mCtx;
		private DBHelper taskDbHelper;
		private String mCurrentDialogMessage;
		public DownloadAndParseXMLAppTask(Context context) {
			mCurrentDialogMessage = (String)getResources().getText(R.string.loading);
			mCtx = context;
		}
		protected Void doInBackground(String... url) {
			Utils.DLog.i(TAG, "Parsing in background, URL = " + url[0]);
			taskDbHelper = new DBHelper(mCtx);
			taskDbHelper.open();
			// Old rows are cleared before parsing, so the table holds only this fetch's apps; if
			// the URL is rejected the table stays empty and the error text is shown.
			taskDbHelper.deleteAllApps();
			// pubProgress exists so this handler, outside AsyncTask, can report steps through the
			// protected publishProgress.
			XMLDiscoverAppsHandler xmlAppHandler = new XMLDiscoverAppsHandler(this);
			URL u;
			try {
				u = new URL(APP_URL);
				xmlAppHandler.createFeed(taskDbHelper, u);
			} catch (MalformedURLException e) {
				Utils.DLog.i(TAG, "URL invalid");
			}
			Utils.DLog.i(TAG, "Returning from doInBackground");
			// Step 2 switches the dialog to the view-loading message just before onPostExecute
			// draws the list.
			publishProgress(2);
			return null;
		}
		void pubProgress(Integer t) {
			publishProgress(t);
		}
		@Override
		protected void onProgressUpdate(Integer... currStep) {
			// Example: value 1 picks the parsing message; any value outside 0 to 2 keeps the
			// default loading message.
			String newMessage = (String)getResources().getText(R.string.loading); //Defaults to regular loading
            switch(currStep[0]) {
                case 0:
					newMessage = (String)getResources().getText(R.string.loading_downloading_file);
                	break;
                case 1:
					newMessage = (String)getResources().getText(R.string.loading_parsing_file);
                	break;
                case 2:
					newMessage = (String)getResources().getText(R.string.loading_view);
                	break;
				default:
					break;
            }
			// Saved so a dialog rebuilt after rotation can show the current step.
			mCurrentDialogMessage = newMessage;
			// mListener must be set before progress arrives; fillData sets it right after
			// construction and before execute.
			mListener.loadingDialog.setMessage(newMessage);
		}
		public void setListener(DiscoverApps listener) {
			this.mListener = listener;
		}
		@Override
		protected void onPostExecute(Void v) {
			Utils.DLog.i(TAG,"onPostExecute called");
			// Closes the task's own helper on the UI thread, then draws through the current
			// listener, which getVariables repoints after rotation.
			taskDbHelper.close();
			mListener.displayList();
		}
		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so its own DBHelper is closed here.
			if (taskDbHelper != null)
				taskDbHelper.close();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Utils.DLog.i(TAG,"onCancel called");
		// cancel(true) may interrupt the background work; onCancelled then closes the task's
		// helper.
		task.cancel(true);	
		if(loadingDialog!=null)
			loadingDialog.dismiss();
		finish();
	}

	@Override
	public void onDestroy() {
		Utils.DLog.i(TAG,"onDestroy called");
		if (loadingDialog != null)
			loadingDialog.dismiss();
		
		// An adapter exists only when the list was made visible, so stopping its loader thread and
		// detaching it depend on that check.
		if (list.getVisibility() == View.VISIBLE) {
			adapter.imageLoader.stopThread();
			list.setAdapter(null);
		}
		// The UI helper is closed last, after the adapter no longer reads from its cursor.
		dbHelper.close();

		super.onDestroy();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter rows match cursor rows one to one, so the click position is the cursor position.
		appCursor.moveToPosition(position);
		String url = appCursor.getString(appCursor.getColumnIndex("url"));
		
		//FLURRY
		FlurryAgent.logEvent("App clicked on");
		
		Utils.DLog.i(TAG, "Sending an intent for: "+url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Marks the opened page so it is cleared from this task when the task is reset.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);
    }

	//FLURRY
	@Override
	protected void onStart() {
		super.onStart();
		Utils.DLog.i(TAG,"onStart called");
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.DLog.i(TAG,"onResume called");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Utils.DLog.i(TAG,"onPause called");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.DLog.i(TAG,"onStop called");
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Utils.DLog.i(TAG,"onRestart called");
		// Rebuilds the list after returning, under the same condition as onCreate.
		if((task!=null && task.getStatus() == AsyncTask.Status.FINISHED) || task==null)
			displayList();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		Utils.DLog.i(TAG,"onRetainNonConfigurationInstance called");
		// What this returns is what getLastNonConfigurationInstance yields to the next instance's
		// getVariables; null when no task was started.
		return task;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.DLog.i(TAG,"onSaveInstanceState called");
	}
}
