/*
 * List adapter that draws one row per cursor row of apps, showing title, type and description and
 * loading each row's image through ImageLoader. The constructor looks up column indexes once and
 * then prunes the image cache, so the cursor must hold title, type, image_url and description
 * columns. getView moves the shared cursor to each position before reading it, and ViewWrapper
 * keeps each row's child views so recycled rows skip repeated lookups.
 */
package com.velneza.europefootball.info;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.europefootball.ImageLoader;
import com.velneza.europefootball.R;
import com.velneza.europefootball.Utils;

import java.io.File;
import java.util.Vector;

public class AppListLazyAdapter extends BaseAdapter {
	private static final String TAG = "App List LazyAdapter";
	
	private Activity mActivity;
    private static LayoutInflater inflater = null;
    private Cursor cursor;
    public ImageLoader imageLoader;
	/**
	 * Id passed to DisplayImage and prefix for this list's cache names; checkImages treats a file
	 * named 999- plus a URL's hashCode as belonging here.
	 */
	private static final int feedIdEquivalent=999;
	private ListView listview;

	private int titleCursorId;
	private int appTypeCursorId;
	private int imageUrlCursorId;
	private int descriptionCursorId;

    public AppListLazyAdapter(Activity a, Cursor cur, ListView lv) {
        mActivity = a;
        cursor = cur;
		listview = lv;
		//Get app column id(s) to be used frequently later
		titleCursorId = cursor.getColumnIndex("title");
		appTypeCursorId = cursor.getColumnIndex("type");
		imageUrlCursorId = cursor.getColumnIndex("image_url");
		descriptionCursorId = cursor.getColumnIndex("description");
		
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(mActivity);

        // Runs in the constructor, so the cursor has been walked to its end before the first
        // getView; getView repositions it each time anyway.
        checkImages();
    }

    public int getCount() {
        return cursor.getCount();
    }

    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

	/**
	 * Finds each child view on first access and keeps it, so a row reused by the ListView does its
	 * findViewById lookups only once.
	 */
	public class ViewWrapper {
		private View baseView;
		public TextView title;
		public TextView appType;
		public TextView description;
		public ImageView image;
		
		public ViewWrapper(View base) {
			this.baseView = base;
		}
		
		public TextView getTitle() {
			if (title == null) {
				title = (TextView)baseView.findViewById(R.id.title);
			}
			return title;
		}
		
		public TextView getAppType() {
			if (appType == null) {
				appType = (TextView)baseView.findViewById(R.id.appType);
			}
			return appType;
		}
		
		public TextView getDescription() {
			if (description == null) {
				description = (TextView)baseView.findViewById(R.id.description);
			}
			return description;
		}
		
		public ImageView getImage() {
			if (image == null) {
				image = (ImageView)baseView.findViewById(R.id.image);
			}
			return image;
		}
		
	}
    
	@Override
    public View getView(int position,View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewWrapper wrapper;

        if (vi == null)  {
            //Inflate a new row and attach a ViewWrapper to it
			vi = inflater.inflate(R.layout.app_row, listview, false);
            wrapper = new ViewWrapper(vi);
            vi.setTag(wrapper);
        } else {
            //Row is recycled so reuse its wrapper
            wrapper = (ViewWrapper)vi.getTag();
        }

		// One cursor serves all rows, so it must be moved to this row's position before any column
		// is read.
		cursor.moveToPosition(position);

		wrapper.getTitle().setText(cursor.getString(titleCursorId));
		wrapper.getAppType().setText(cursor.getString(appTypeCursorId));
		wrapper.getDescription().setText(cursor.getString(descriptionCursorId));
		wrapper.getImage().setTag(cursor.getString(imageUrlCursorId));

		String image_url = cursor.getString(imageUrlCursorId);
        if (image_url!=null) {
        	// wrapper.image is already set because getImage() ran just above; visibility is reset
        	// on every call since a recycled row may have been hidden for a null URL.
        	wrapper.image.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(feedIdEquivalent, image_url, wrapper.image);
        } else {
        	wrapper.image.setVisibility(View.GONE);
        }
        
        return vi;
    }
    


	/**
	 * Deletes this list's cached images whose URL is no longer in the cursor: collect cache names
	 * starting with 999-, strike out the name built from each row's URL, delete what is left.
	 * Example: with 999-A and 999-B cached and only the URL hashing to A in the cursor, 999-B is
	 * deleted.
	 */
	public void checkImages() {
		Vector<String> oldFiles=new Vector<String>();
		File[] cachedFiles = imageLoader.getCacheDir().listFiles();
		// listFiles gives null when the directory is missing or unreadable; then nothing is marked
		// for deletion.
		if (cachedFiles != null) {
			for (File f : cachedFiles) {
				if(f.getName().startsWith(feedIdEquivalent+"-"))
					oldFiles.addElement(f.getName());
			}
		}
		
		cursor.moveToFirst();
		String imageUrl;
		while (!cursor.isAfterLast() ) {
			imageUrl = cursor.getString(imageUrlCursorId);
			if(imageUrl!=null) {
				String currentFileName = feedIdEquivalent+"-"+imageUrl.hashCode();
				oldFiles.removeElement(currentFileName);
				Utils.DLog.i(TAG,"Searching for (and attempting to remove filename "+currentFileName+" in vector");
			}
			cursor.moveToNext();
		}
		
		File f;
		String cacheDirName=imageLoader.getCacheDir().getAbsolutePath();
		
		// A failed delete is only logged; the name is removed either way, so the loop always ends.
		while(!oldFiles.isEmpty()) { // To delete files that are not used anymore
			Utils.DLog.i(TAG,"Deleting file "+oldFiles.firstElement());
			f=new File(cacheDirName+"/"+oldFiles.firstElement());
			if(!f.delete())
				Utils.DLog.e(TAG,"File not deleted!");
			oldFiles.remove(0);
		}
	}
}
