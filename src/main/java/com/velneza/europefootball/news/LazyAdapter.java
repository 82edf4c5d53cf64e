/*
 * Binds news article rows from a database cursor into list items and prunes this feed's cached
 * image files. The constructor resolves column indexes and the feed id once, then optionally runs
 * checkImages. checkImages walks every row and deletes cached files named with the feed id and a
 * dash whose suffix matches no row's image URL hash. getView seeks the same shared cursor to each
 * requested position, so no call relies on where the cursor was left. Row views are recycled
 * through a ViewWrapper tag that caches child lookups, and a stored set of read titles drives a
 * tick view on each row.
 */
package com.velneza.europefootball.news;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velneza.europefootball.ImageLoader;
import com.velneza.europefootball.R;
import com.velneza.europefootball.Utils;
import com.velneza.europefootball.utilss.PreferenceManager;
import com.velneza.europefootball.views.TextViewMultilineEllipse;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

public class LazyAdapter extends BaseAdapter {

    private static final String TAG = "LazyAdapter";
    private Activity mActivity;
    private Cursor cursor;
    private int titleCursorId;
    private int dateCursorId;
    private int descriptionCursorId;
    private int imageUrlCursorId;
    /**
     * Feed id read once from the cursor; it is the prefix of this feed's cache file names in
     * checkImages.
     */
    private int mFeedId;
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    /**
     * Preference key under which the set of read article titles for this list is stored.
     */
    private String uniqueNameforstorereadstatusarry;
    private PreferenceManager preferenceManager;

    public LazyAdapter(Activity a, Cursor cursor, boolean checkImages,
                       String pUniqueNameforstorereadstatusarry) {
        mActivity = a;
        this.cursor = cursor;
        this.uniqueNameforstorereadstatusarry = pUniqueNameforstorereadstatusarry;
        preferenceManager = new PreferenceManager(mActivity);

        titleCursorId = this.cursor.getColumnIndex("title");
        descriptionCursorId = this.cursor.getColumnIndex("description");
        dateCursorId = this.cursor.getColumnIndex("date");
        imageUrlCursorId = this.cursor.getColumnIndex("image_url");
        // Reads from the row the cursor is on now, so the cursor must already sit on a row; this
        // single value stands for every row.
        mFeedId = this.cursor.getInt(this.cursor.getColumnIndex("feed_id"));
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(mActivity);

        // checkImages leaves the cursor past the last row; getView is unaffected because it seeks
        // each position itself.
        if (checkImages) {
            checkImages();
        }

    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return the position itself rather than row data; content is read
        // from the cursor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewWrapper wrapper = null;
        if (vi == null) {
            // Inflated without a parent so the list can attach it; the wrapper is stored as the
            // tag so a recycled view skips the lookups.
            vi = inflater.inflate(R.layout.article_row, null);
            wrapper = new ViewWrapper(vi);
            vi.setTag(wrapper);
        } else {
            wrapper = (ViewWrapper) vi.getTag();
        }

        // Every value below is read from the row at this position.
        cursor.moveToPosition(position);
        String title = cursor.getString(titleCursorId);
        wrapper.getTitle().setText(title);
        wrapper.getDate().setText(
                cursor.getString(dateCursorId));

        // Titles are matched by exact text: a title in the set hides the tick, any other shows it.
        // With no stored set the tick is not touched, so a recycled row keeps its previous state.
        Set<String> readTitleSet = preferenceManager.getStringSet(uniqueNameforstorereadstatusarry);
        if (readTitleSet != null) {
            ArrayList<String> readTitles = new ArrayList<String>();
            readTitles.addAll(readTitleSet);
            if (readTitles.contains(title)) {
                wrapper.getTickView().setVisibility(View.GONE);

            } else
                wrapper.getTickView().setVisibility(View.VISIBLE);

        }
        String description = cursor.getString(descriptionCursorId);
        // A null description hides the view so the row collapses; otherwise HTML is reduced to
        // plain text, e.g. "<b>Goal</b>" shows as "Goal".
        if (description != null) {
            wrapper.getDescription().setVisibility(View.VISIBLE);
            String summary = Html.fromHtml(description).toString();
            wrapper.getDescription().setText(summary);
        } else {
            wrapper.getDescription().setVisibility(View.GONE);
        }

        String imageUrl = cursor.getString(imageUrlCursorId);

        Log.e("Deep", "imageUrl:" + imageUrl);

        // Glide loads the URL as a bitmap into the reused ImageView, showing the app icon until it
        // arrives; a null URL hides the image instead.
        if (imageUrl != null) {
            wrapper.getImage().setVisibility(View.VISIBLE);
            Glide.with(mActivity).load(imageUrl).asBitmap()
                    .placeholder(R.drawable.icon).into(wrapper.getImage());
        } else
            wrapper.getImage().setVisibility(View.GONE);
        return vi;
    }

    /**
     * Wraps one row view and finds each child only on first access, caching it in a field for
     * later binds.
     */
    public class ViewWrapper {

        private View baseView;

        public TextView title;
        public TextView date;
        public TextViewMultilineEllipse description;
        public ImageView image;

        private View tickView;

        public ViewWrapper(View base) {
            this.baseView = base;
        }

        public TextView getTitle() {
            if (title == null) {
                title = (TextView) baseView.findViewById(R.id.title);
            }
            return title;
        }

        public TextView getDate() {
            if (date == null) {
                date = (TextView) baseView.findViewById(R.id.date);
            }
            return date;
        }

        public View getTickView() {
            if (tickView == null) {
                tickView = baseView.findViewById(R.id.tickView);
            }
            return tickView;
        }

        public TextViewMultilineEllipse getDescription() {
            if (description == null) {
                description = (TextViewMultilineEllipse) baseView
                        .findViewById(R.id.description);
            }
            return description;
        }

        public ImageView getImage() {
            if (image == null) {
                image = (ImageView) baseView.findViewById(R.id.image);
            }
            return image;
        }

    }

    /*
     * Deletes cached images of this feed that no longer belong to any article
     * in the cursor.
     */
    @SuppressWarnings("unchecked")
    public void checkImages() {

        // Create vector to store the filenames of the cached images.
        Vector v_stored_images = new Vector();

        // Get ImageLoader cache folder.
        File[] stored_images = imageLoader.getCacheDir().listFiles();

        /*
         * Fill the vector with the filenames of the images in the cache folder.
         * Cached filenames of this feed are prefixed by 'feed_id-'.
         */
        if (stored_images != null) {
            for (File f : stored_images) {
                // The dash keeps feeds apart: for feed 3 the prefix is "3-", so "3-55" matches but
                // "13-55" does not.
                if (f.getName().startsWith(mFeedId + "-"))
                    v_stored_images.addElement(f.getName());
            }
        }

        /*
         * Remove all the 'Current valid' images from vector leaving the
         * 'no-longer' images.
         */
        cursor.moveToFirst();
        // Visits every row from the first. An empty cursor counts as after-last at once, so
        // nothing is removed and every cached file of this feed is deleted.
        while (!cursor.isAfterLast()) {
            String currentImage = cursor.getString(imageUrlCursorId);
            if (currentImage != null) {
                // A still-used name is feed id, dash, and the URL's String.hashCode, e.g. feed 3
                // with a URL hashing to 12345 keeps "3-12345"; a negative hash of -5 gives "3--5".
                String validImage = mFeedId + "-" + currentImage.hashCode();
                v_stored_images.removeElement(validImage);
                Utils.DLog.i(TAG,
                        "Searching for (and attempting to remove filename "
                                + validImage + " in vector");
            }
            // Move to next valid article
            cursor.moveToNext();
        } // End while

        /*
         * Iterate through remaining vector entries and delete the files
         * (Obsolete images) in cache
         */
        // Path to image cache
        String pathname = imageLoader.getCacheDir().getAbsolutePath();
        // Iterate, delete file
        while (!v_stored_images.isEmpty()) {

            Utils.DLog.i(TAG, "Deleting file " + v_stored_images.firstElement());

            // A failed delete is only logged; the name is still dropped below, so the loop always
            // ends.
            File f = new File(pathname + "/" + v_stored_images.firstElement());
            if (!f.delete())
                Utils.DLog.e(TAG, "File not deleted!");
            // Remove the file name just handled
            v_stored_images.remove(0);
        }
    }

}
