package com.velneza.europefootball;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Loads list images on one background thread. Each image is kept in the cache folder as
 * feedId + "-" + url.hashCode(), the name the adapters' checkImages() look for, and is read from
 * there when present. A bitmap is set only while the view's tag still is its url, so a recycled
 * row never shows the image of the row it held before. Callers set that tag.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";

	private Activity mActivity;
	private File cacheDir;
	private final LinkedList<Job> jobs = new LinkedList<Job>();
	private Thread loaderThread;

	private static class Job {
		int feedId;
		String url;
		ImageView imageView;

		Job(int feedId, String url, ImageView imageView) {
			this.feedId = feedId;
			this.url = url;
			this.imageView = imageView;
		}
	}

	public ImageLoader(Activity activity) {
		mActivity = activity;
		// The folder Splashscreen stored, or the app's own cache dir before it has run.
		String path = Utils.getCachePreference(activity);
		cacheDir = (path != null) ? new File(path) : activity.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getCacheDir() {
		return cacheDir;
	}

	/**
	 * Shows the icon now and queues the image; an earlier job for the same view is dropped. The
	 * thread starts with the first job, so loaders that never display anything start none.
	 */
	public void DisplayImage(int feedId, String url, ImageView imageView) {
		imageView.setImageResource(R.drawable.icon);
		synchronized (jobs) {
			for (Iterator<Job> it = jobs.iterator(); it.hasNext();) {
				if (it.next().imageView == imageView)
					it.remove();
			}
			jobs.add(new Job(feedId, url, imageView));
			jobs.notifyAll();
		}
		if (loaderThread == null) {
			loaderThread = new Thread(new Runnable() {
				public void run() {
					runJobs();
				}
			}, TAG);
			loaderThread.setDaemon(true);
			loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
			loaderThread.start();
		}
	}

	public void stopThread() {
		synchronized (jobs) {
			jobs.clear();
		}
		if (loaderThread != null)
			loaderThread.interrupt();
	}

	private void runJobs() {
		try {
			while (true) {
				final Job job;
				synchronized (jobs) {
					while (jobs.isEmpty())
						jobs.wait();
					job = jobs.removeFirst();
				}
				final Bitmap bitmap = getBitmap(job.feedId, job.url);
				if (bitmap == null)
					continue;
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (job.url.equals(job.imageView.getTag()))
							job.imageView.setImageBitmap(bitmap);
					}
				});
			}
		} catch (InterruptedException e) {
			Utils.DLog.i(TAG, "Loader thread stopped");
		}
	}

	private Bitmap getBitmap(int feedId, String url) {
		File f = new File(cacheDir, feedId + "-" + url.hashCode());
		if (!f.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
					Utils.CopyStream(is, os);
				}
			} catch (Exception e) {
				Utils.DLog.e(TAG, "Download failed for " + url + ": " + e);
				f.delete();
				return null;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		// An unreadable file would otherwise stay in the cache and be used again.
		if (bitmap == null)
			f.delete();
		return bitmap;
	}
}
