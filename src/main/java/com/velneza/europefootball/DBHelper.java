/*
 * Wraps a local SQLite database with three tables: news feeds grouped by category, articles that
 * point to a feed by id, and a list of apps. A caller constructs it with a Context and calls
 * open() before any query, which builds the inner SQLiteOpenHelper and keeps one writable handle
 * in mDb that the query and update methods share; close() releases it. A temp flag on feeds and
 * articles lets a caller mark the current rows, insert fresh non-temp rows, and then either delete
 * the marked rows or revert by deleting the fresh ones and clearing the flag. Fetch methods return
 * cursors already moved to their first row.
 */
package com.velneza.europefootball;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velneza.europefootball.Utils.DLog;

import java.net.URL;

public class DBHelper
{
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";
	/**
	 * Three id keys name the same "_id" column, the primary key of every table, so KEY_FEEDID,
	 * KEY_ROWID and KEY_APPID are interchangeable in SQL.
	 */
	public static final String KEY_FEEDID = "_id";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_TEMP = "temp";
	/**
	 * Holds a feeds._id value; the schema declares no foreign key, so deleting a feed leaves its
	 * articles in place.
	 */
	public static final String KEY_ARTICLE_FEEDID = "feed_id";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_IMG_URL = "image_url";
	public static final String KEY_DATE = "date";
	public static final String KEY_APPID = "_id";
	public static final String KEY_APPTYPE = "type";

	/**
	 * Values stored in feeds.category; onCreate seeds only CATEGORY_MAINPAGE.
	 */
	public static final int CATEGORY_MAINPAGE = 1;
	public static final int CATEGORY_OTHERNEWS = 11;

	private static final String TAG = "DBHelper";

	/**
	 * Database name, table names and creation sql statements
	 */
	private static final String DATABASE_NAME = "EFFeeds";
	private static final String DATABASE_TABLE_ARTICLES = "articles";
	private static final String DATABASE_TABLE_FEEDS = "feeds";
	private static final String DATABASE_TABLE_APPS = "apps";
	/**
	 * The temp column is NOT NULL, so every article insert must supply it, which insertArticle
	 * does by writing 0; date and title are also NOT NULL, so a null value for either makes the
	 * insert fail.
	 */
	private static final String CREATE_TABLE_ARTICLES = "CREATE TABLE "
			+ DATABASE_TABLE_ARTICLES + " (" + KEY_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_ARTICLE_FEEDID
			+ " INTEGER NOT NULL, " + KEY_TITLE + " TEXT NOT NULL, " + KEY_URL
			+ " TEXT, " + KEY_DATE + " TEXT NOT NULL, " + KEY_DESCRIPTION
			+ " TEXT, " + KEY_IMG_URL + " TEXT, " + "`" + KEY_TEMP + "`"
			+ " INTEGER NOT NULL);";

	/**
	 * Feeds require a non-null url, so insertFeed with a null URL leaves the column out and the
	 * insert fails.
	 */
	private static final String CREATE_TABLE_FEEDS = "CREATE TABLE "
			+ DATABASE_TABLE_FEEDS + " (" + KEY_FEEDID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TITLE
			+ " TEXT NOT NULL, " + KEY_URL + " TEXT NOT NULL, " + KEY_CATEGORY
			+ " INTEGER NOT NULL, " + "`" + KEY_TEMP + "`"
			+ " INTEGER NOT NULL);";

	/**
	 * Apps carry no temp flag; title and url are required.
	 */
	private static final String CREATE_TABLE_APPS = "CREATE TABLE "
			+ DATABASE_TABLE_APPS + " (" + KEY_APPID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TITLE
			+ " TEXT NOT NULL, " + KEY_URL + " TEXT NOT NULL, "
			+ KEY_DESCRIPTION + " TEXT, " + KEY_IMG_URL + " TEXT, "
			+ KEY_APPTYPE + " TEXT);";
	/**
	 * Raising this number sends existing installs through onUpgrade, which drops and rebuilds all
	 * three tables and loses their rows.
	 */
	private static final int DATABASE_VERSION = 15;
	private final Context mCtx;
	/**
	 * Both stay null until open() runs; every method except the constructor needs open() first.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Database helper class
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			DLog.i(TAG, "Creating articles table");
			db.execSQL(CREATE_TABLE_ARTICLES);
			DLog.i(TAG, "Creating feeds table");
			db.execSQL(CREATE_TABLE_FEEDS);
			DLog.i(TAG, "Creating apps table");
			db.execSQL(CREATE_TABLE_APPS);
			// Seeds four main-page feeds with temp 0; because ids grow in insertion order,
			// fetchFeeds(CATEGORY_MAINPAGE) lists them in this order.
			insertDefaultFeed(
					db,
					"Champions League",
					"https://feeds.example/android/apps/europe_football_feeds/get_news_feed.php?feedIndex=0",
					CATEGORY_MAINPAGE, 0);
			insertDefaultFeed(
					db,
					"Europa League",
					"https://feeds.example/android/apps/europe_football_feeds/get_news_feed.php?feedIndex=2",
					CATEGORY_MAINPAGE, 0);
			insertDefaultFeed(
					db,
					"UEFA News",
					"https://feeds.example/android/apps/europe_football_feeds/get_news_feed.php?feedIndex=3",
					CATEGORY_MAINPAGE, 0);
			insertDefaultFeed(
					db,
					"EURO 2024",
					"https://feeds.example/android/apps/europe_football_feeds/get_news_feed.php?feedIndex=1",
					CATEGORY_MAINPAGE, 0);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			DLog.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Drops every table before rebuilding, so onCreate can recreate them and reseed the
			// default feeds without conflicts.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ARTICLES);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FEEDS);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_APPS);
			onCreate(db);
		}

		public void insertDefaultFeed(SQLiteDatabase db, String name,
				String feedUrl, int category, int isTemp)
		{
			String sql = "INSERT INTO " + DATABASE_TABLE_FEEDS + " ("
					+ KEY_TITLE + "," + KEY_URL + "," + KEY_CATEGORY + ","
					+ KEY_TEMP + ")" + " values (?,?,?,?)";
			// Values are bound as arguments, so quotes in a title or URL cannot break the
			// statement.
			db.execSQL(sql, new Object[] { name, feedUrl, category, isTemp });
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DBHelper(Context ctx)
	{
		this.mCtx = ctx;
	}

	/**
	 * Open the feeds database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public DBHelper open() throws SQLException
	{
		mDbHelper = new DatabaseHelper(mCtx);
		DLog.i(TAG, "Opening the database");
		// The first call on a device runs onCreate, or onUpgrade if the stored version is lower.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		DLog.i(TAG, "Closing the database");
		// Requires a prior open(); mDbHelper is null otherwise.
		mDbHelper.close();
	}

	public SQLiteDatabase getDatabase()
	{
		return mDb;
	}

	/**
	 * Return a Cursor over the list of all apps in the database
	 * 
	 * @return Cursor over all app entries
	 */
	public Cursor fetchApps() throws SQLException
	{
		// Ordered by id ascending; on an empty table moveToFirst leaves the cursor on no row, so
		// callers should check getCount(). The caller owns the cursor and must close it.
		Cursor c = mDb.query(DATABASE_TABLE_APPS, new String[] { KEY_APPID,
				KEY_TITLE, KEY_DESCRIPTION, KEY_IMG_URL, KEY_URL, KEY_APPTYPE },
				null, null, null, null, KEY_APPID + " ASC");
		if (c != null)
		{
			c.moveToFirst();
		}
		DLog.i(TAG, "Returning: " + c.getCount() + " apps");
		return c;
	}

	public boolean deleteAllApps()
	{
		DLog.i(TAG, "Deleting all apps");
		// True only if at least one row was removed; an already empty table gives false.
		return mDb.delete(DATABASE_TABLE_APPS, null, null) > 0;
	}

	public boolean insertApp(String title, String desc, URL imgUrl,
			String detailsUrl, String appType)
	{
		DLog.i(TAG, "Inserting an app");
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_DESCRIPTION, desc);
		// A null image leaves the column unset, so it is stored as NULL.
		if (imgUrl != null)
		{
			initialValues.put(KEY_IMG_URL, imgUrl.toString());
		}
		initialValues.put(KEY_URL, detailsUrl);
		initialValues.put(KEY_APPTYPE, appType);
		// SQLiteDatabase.insert returns -1 on failure and a positive row id on success, so the
		// comparison turns that into a boolean.
		return mDb.insert(DATABASE_TABLE_APPS, null, initialValues) > 0;
	}

	/**
	 * Return a Cursor over the feeds of the given category
	 * 
	 * @return Cursor over the category's feed entries
	 */
	public Cursor fetchFeeds(int category) throws SQLException
	{
		Cursor c = mDb.query(DATABASE_TABLE_FEEDS, new String[] { KEY_FEEDID,
				KEY_TITLE, KEY_URL }, KEY_CATEGORY + "=" + category, null,
				null, null, KEY_FEEDID + " ASC");
		if (c != null)
		{
			c.moveToFirst();
		}
		DLog.i(TAG, "Returning: " + c.getCount() + " feeds for category = "
				+ category);
		return c;
	}

	/**
	 * Return a Cursor over the feed that matches the given rowId
	 * 
	 * @param rowId
	 *            id of feed to retrieve
	 * @return Cursor positioned to matching feed, if found
	 */
	public Cursor fetchFeed(long rowId) throws SQLException
	{
		Cursor c = mDb.query(DATABASE_TABLE_FEEDS, new String[] { KEY_FEEDID,
				KEY_TITLE, KEY_URL }, KEY_FEEDID + "=" + rowId, null, null,
				null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		DLog.i(TAG, "Returning: " + c.getCount() + " feeds for feedID = "
				+ rowId);
		return c;
	}

	/**
	 * Sets the flag on every feed of the category at once, 1 for true and 0 for false; returns
	 * false when the category has no feeds.
	 */
	public boolean makeFeedsTemp(int categoryId, boolean toTemp)
	{
		DLog.i(TAG, "Setting temp flag to " + toTemp + " for category id: "
				+ categoryId);
		ContentValues newTempValue = new ContentValues();
		newTempValue.put(KEY_TEMP, toTemp ? 1 : 0);
		return mDb.update(DATABASE_TABLE_FEEDS, newTempValue, KEY_CATEGORY
				+ "=" + categoryId, null) > 0;
	}

	/**
	 * Example: old feeds were marked temp=1 and new ones inserted with temp=0; deleting rows where
	 * temp!=1 removes the new ones, then clearing the flag turns the old ones back into live rows.
	 * The order matters: clearing first would make every row match the delete.
	 */
	public void revertToTempFeeds(int categoryId)
	{
		DLog.i(TAG, "Reverting to temps...");
		deleteAllFeeds(categoryId, false);
		makeFeedsTemp(categoryId, false);
	}

	public boolean deleteAllFeeds(int categoryId, boolean tempState)
	{
		DLog.i(TAG, "Deleting all feeds of category " + categoryId
				+ " and tempState set to " + tempState);
		// Builds e.g. "category=1 AND temp=1" for true or "category=1 AND temp!=1" for false; the
		// second form also matches any value other than 1.
		String whereClause = KEY_CATEGORY + "=" + categoryId + " AND " + KEY_TEMP;
		if (tempState)
			whereClause += "=1";
		else
			whereClause += "!=1";
		return mDb.delete(DATABASE_TABLE_FEEDS, whereClause, null) > 0;
	}

	public int countFeeds(int categoryId, boolean tempState)
	{
		String whereClause = KEY_CATEGORY + "=" + categoryId + " AND " + KEY_TEMP;
		if (tempState)
			whereClause += "=1";
		else
			whereClause += "!=1";
		// Only the id column is fetched because just the row count is used; the cursor is closed
		// here.
		Cursor c = mDb.query(DATABASE_TABLE_FEEDS, new String[] { KEY_FEEDID },
				whereClause, null, null, null, null);
		int count = c.getCount();
		c.close();
		DLog.i(TAG, "Counting non temp'd feeds, = " + count);

		return count;
	}

	/**
	 * Insert a new, non-temporary feed into the given category.
	 * 
	 * @return true if the feed was inserted
	 */
	public boolean insertFeed(int categoryId, URL url, String title)
	{
		DLog.i(TAG, "Inserting a feed");
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CATEGORY, categoryId);
		initialValues.put(KEY_TITLE, title);
		if (url != null)
			initialValues.put(KEY_URL, url.toString());
		// New feeds start as live rows (temp 0), which also satisfies the NOT NULL column.
		initialValues.put(KEY_TEMP, 0);

		return mDb.insert(DATABASE_TABLE_FEEDS, null, initialValues) > 0;
	}

	/**
	 * Insert a new, non-temporary article without an image into the given
	 * feed.
	 * 
	 * @return true if the article was inserted
	 */
	public boolean insertArticle(long feedId, String title, URL url,
			String date, String desc)
	{
		// Delegates with a null image URL, so image_url is stored as NULL.
		return insertArticle(feedId, title, url, date, desc, null);
	}

	public boolean insertArticle(long feedId, String title, URL url,
			String date, String desc, URL imgUrl)
	{
		DLog.i(TAG, "Inserting an article");
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ARTICLE_FEEDID, feedId);
		initialValues.put(KEY_TITLE, title);
		if (url != null)
			initialValues.put(KEY_URL, url.toString());
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_DESCRIPTION, desc);
		if (imgUrl != null)
			initialValues.put(KEY_IMG_URL, imgUrl.toString());
		// Written as live (0) so the row is kept by revertToTemp's delete of non-temp rows only if
		// it was later marked temp.
		initialValues.put(KEY_TEMP, 0);

		return mDb.insert(DATABASE_TABLE_ARTICLES, null, initialValues) > 0;
	}

	public boolean deleteAllArticles(long feedId)
	{
		DLog.i(TAG, "Deleting all articles of id: " + feedId);
		// Removes the feed's articles whatever their temp flag.
		return mDb.delete(DATABASE_TABLE_ARTICLES, KEY_ARTICLE_FEEDID + "="
				+ feedId, null) > 0;
	}

	public boolean deleteAllArticles(long feedId, boolean tempState)
	{
		DLog.i(TAG, "Deleting all articles of id " + feedId
				+ " and tempState set to " + tempState);
		// Same clause shape as deleteAllFeeds, keyed on feed_id, e.g. "feed_id=5 AND temp!=1".
		String whereClause = KEY_ARTICLE_FEEDID + "=" + feedId + " AND " + KEY_TEMP;
		if (tempState)
			whereClause += "=1";
		else
			whereClause += "!=1";
		return mDb.delete(DATABASE_TABLE_ARTICLES, whereClause, null) > 0;
	}

	/**
	 * Delete all the articles.
	 * 
	 * @return true if any article was deleted
	 */
	public boolean deleteAllArticles()
	{
		DLog.i(TAG, "Deleting all articles");
		return mDb.delete(DATABASE_TABLE_ARTICLES, null, null) > 0;
	}

	/**
	 * Flags every article of the feed; false when the feed has none.
	 */
	public boolean makeTemp(long feedId, boolean toTemp)
	{
		DLog.i(TAG, "Setting temp flag to " + toTemp + " for feedid: " + feedId);
		ContentValues newTempValue = new ContentValues();
		newTempValue.put(KEY_TEMP, toTemp ? 1 : 0);
		return mDb.update(DATABASE_TABLE_ARTICLES, newTempValue,
				KEY_ARTICLE_FEEDID + "=" + feedId, null) > 0;
	}

	/**
	 * Same two-step revert as revertToTempFeeds, applied to one feed's articles: drop the non-temp
	 * rows, then mark the survivors as non-temp.
	 */
	public void revertToTemp(long feedId)
	{
		DLog.i(TAG, "Reverting to temps...");
		deleteAllArticles(feedId, false);
		makeTemp(feedId, false);
	}

	public int countArticles(long feedId, boolean tempState)
	{
		String whereClause = KEY_ARTICLE_FEEDID + "=" + feedId + " AND " + KEY_TEMP;
		if (tempState)
			whereClause += "=1";
		else
			whereClause += "!=1";
		// Counts by fetching only ids and reading the cursor size, then closes it.
		Cursor c = mDb.query(DATABASE_TABLE_ARTICLES, new String[] { KEY_ROWID },
				whereClause, null, null, null, null);
		int count = c.getCount();
		c.close();
		DLog.i(TAG, "Counting non temp'd articles, = " + count);

		return count;
	}

	public Cursor fetchArticles(long feedId) throws SQLException
	{
		// No ORDER BY is given, so SQLite does not guarantee the row order.
		Cursor c = mDb.query(DATABASE_TABLE_ARTICLES, new String[] { KEY_ROWID,
				KEY_TITLE, KEY_URL, KEY_DATE, KEY_DESCRIPTION, KEY_IMG_URL,
				KEY_ARTICLE_FEEDID }, KEY_ARTICLE_FEEDID + "=" + feedId, null,
				null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		DLog.i(TAG, "Returning: " + c.getCount() + " articles for feedID = "
				+ feedId);
		return c;
	}

	public Cursor fetchArticle(long rowId) throws SQLException
	{
		// Matches at most one row because _id is the primary key; an unknown id gives a cursor
		// with count 0.
		Cursor c = mDb.query(DATABASE_TABLE_ARTICLES, new String[] { KEY_ROWID,
				KEY_TITLE, KEY_URL, KEY_DATE, KEY_DESCRIPTION, KEY_IMG_URL,
				KEY_ARTICLE_FEEDID }, KEY_ROWID + "=" + rowId, null, null, null,
				null);
		if (c != null)
		{
			c.moveToFirst();
		}
		DLog.i(TAG, "Returning: " + c.getCount() + " articles for rowID = "
				+ rowId);
		return c;
	}
}
