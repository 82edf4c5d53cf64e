/*
 * Downloads an RSS feed over HTTP, parses it with SAX and saves each complete item as an article
 * row for one feed ID. createFeed sets the database helper, opens the stream and registers this
 * handler with the parser. startElement and endElement then toggle one flag per element, while
 * characters appends text to the current article only inside an item. When an item closes with a
 * link, title and date, endElement cleans the values, inserts them and clears the article. The
 * parse is ended by throwing SAXException, either on task cancellation or after the fifteenth
 * insert, and createFeed logs that like any other failure.
 */
package com.velneza.europefootball.news;

import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RSSCHandler extends DefaultHandler
{
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "RSSHandler";

	/**
	 * Tracks which source owns the article's image URL. Whichever writes first, an enclosure
	 * attribute or the image/url element text, locks out the rest until the next item starts.
	 */
	private static final int UNLOCKED = 0;
	/**
	 * The enclosure url attribute claims ATTRIBUTES_LOCK. Text of an image/url element claims
	 * ELEMENT_LOCK, which still lets later text chunks of that same element append.
	 */
	private static final int ATTRIBUTES_LOCK = 1;
	private static final int ELEMENT_LOCK = 2;

	// date format of the RSS pubDate element
	public static final DateFormat TIME_RSS_1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.US);
	/**
	 * parseMultiSimpleDateFormat tries these in array order; a pubDate matching none is kept as
	 * its trimmed text.
	 */
	private static final DateFormat[] SUPPORTED_TIME_FORMATS = {TIME_RSS_1,};

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean inItem = false;
	/**
	 * Each flag is true between the start and end tag of its element. characters writes to a field
	 * only while inItem is also true, so channel-level title, link and image text is ignored.
	 */
	private boolean inTitle = false;
	private boolean inLink = false;
	private boolean inDate = false;
	private boolean inDescription = false;
	private boolean inImage = false;
	private boolean inUrl = false;

	/**
	 * A new instance starts at each item, so nothing of an item skipped for a missing field reaches
	 * the next one.
	 */
	private FifaNewsItem currentArticle = new FifaNewsItem();

	/**
	 * Set by createFeed rather than the constructor, so articles can only be inserted once
	 * createFeed has run.
	 */
	private DBHelper mDbHelper;
	/**
	 * Supplies progress publishing and the cancellation flag read by cancelled().
	 */
	private ClubNews.DownloadAndParseRSSTask mTask;
	/**
	 * Stored with every inserted article.
	 */
	private long mFeedId;
	private String[] wordArray;
	/**
	 * Counts inserts over this instance's lifetime; createFeed does not reset it.
	 */
	private int articlesAdded = 0;

	/**
	 * Once 15 articles are inserted, endElement throws to end the parse, so a feed with 20
	 * complete items stores only its first 15.
	 */
	private static final int ARTICLES_LIMIT = 15;

	// ===========================================================
	// Constructors
	// ===========================================================

	public RSSCHandler(long feedId, ClubNews.DownloadAndParseRSSTask task)
	{
		// The task must be non-null, since characters, createFeed and cancelled call it without a
		// check.
		mFeedId = feedId;
		mTask = task;
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
	{
		// Matching uses the trimmed local name, which the parser fills because the factory is
		// namespace aware; a prefixed element is matched on the part after its prefix.
		if (localName.trim().equals("title"))
		{
			inTitle = true;
		}
		else if (localName.trim().equals("item"))
		{
			inItem = true;
			currentArticle = new FifaNewsItem();
		}
		else if (localName.trim().equals("link"))
		{
			inLink = true;
		}
		else if (localName.trim().equals("description"))
		{
			inDescription = true;
		}
		else if (localName.trim().equals("pubDate"))
		{
			inDate = true;
		}
		else if (localName.trim().equals("image"))
		{
			inImage = true;
		}
		else if (localName.trim().equals("url"))
		{
			inUrl = true;
		}
		else if (localName.trim().equals("enclosure") && attributes != null)
		{
			// Only the url attribute is read, and only while nothing has claimed the image, so the
			// first enclosure of an item wins and later ones are ignored.
			String tmp = attributes.getValue("url");
			if (tmp != null)
			{
				if (currentArticle.imageUrlSet == UNLOCKED)
				{
					currentArticle.imageUrlSet = ATTRIBUTES_LOCK;
					if (currentArticle.tempImageUrl == null)
					{
						currentArticle.tempImageUrl = tmp;
					}
					else
					{
						currentArticle.tempImageUrl += tmp;
					}
				}

			}
		}
	}

	//
	// Stores the completed article in the database once all required data is collected
	//
	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException
	{
		// Checked at every end tag, so a cancelled task stops the parse at the next closing
		// element.
		cancelled();

		if (localName.trim().equals("title"))
		{
			inTitle = false;
		}
		else if (localName.trim().equals("item"))
		{
			inItem = false;
		}
		else if (localName.trim().equals("link"))
		{
			inLink = false;
		}
		else if (localName.trim().equals("description"))
		{
			inDescription = false;
		}
		else if (localName.trim().equals("pubDate"))
		{
			inDate = false;
		}
		else if (localName.trim().equals("image"))
		{
			inImage = false;
		}
		else if (localName.trim().equals("url"))
		{
			inUrl = false;
		}

		// An item missing any one of link, title or date is never inserted; its partial fields are
		// dropped when the next item starts.
		if (!inItem && currentArticle.url != null && currentArticle.title != null && currentArticle.date != null)
		{
			currentArticle.title = currentArticle.title.trim();
			// A pubDate matching the RSS pattern becomes the default locale's date-time text;
			// anything else is kept as is.
			currentArticle.date = formatDate(currentArticle.date.trim());
			if (currentArticle.description != null)
			{
				// For example "<p>Goal <b>late</b></p>" becomes "Goal late".
				currentArticle.description = removeHTML(currentArticle.description).trim();
			}

			URL tmpUrl = null;
			try
			{
				// A malformed link is logged and the article is still inserted with a null URL; a
				// malformed image URL likewise leaves imageUrl null.
				tmpUrl = new URL(currentArticle.url.trim());
			}
			catch (MalformedURLException e)
			{
				Utils.DLog.w(TAG, e.toString());
			}

			currentArticle.imageUrl = null;
			if (currentArticle.tempImageUrl != null)
			{
				try
				{
					currentArticle.imageUrl = new URL(currentArticle.tempImageUrl.trim());
				}
				catch (MalformedURLException e)
				{
					Utils.DLog.w(TAG, e.toString());
				}
			}

			mDbHelper.insertArticle(mFeedId, currentArticle.title, tmpUrl, currentArticle.date,
					currentArticle.description, currentArticle.imageUrl);

			articlesAdded++;
			// Clearing the fields stops this block from inserting the same article again at the
			// next end tag outside an item.
			currentArticle.title = null;
			currentArticle.description = null;
			currentArticle.url = null;
			currentArticle.date = null;
			currentArticle.imageUrl = null;
			currentArticle.tempImageUrl = null;
			currentArticle.imageUrlSet = UNLOCKED;

			Utils.DLog.i(TAG, "Number of articles: " + articlesAdded);
			if (articlesAdded >= ARTICLES_LIMIT)
			{
				Utils.DLog.i(TAG, "Parsing complete");
				// Throwing is how the parse is halted; createFeed catches and logs it, so reaching
				// the limit looks to callers like any other ended parse.
				throw new SAXException();
			}
		}
	}

	@Override
	public void characters(final char ch[], final int start, final int length)
	{
		// Progress is published for every text chunk, including chunks outside an item.
		mTask.pubProgress(new Integer(1));

		// The parser may split one element's text across several calls, so each field below
		// appends instead of replacing.
		String chars = new String(ch).substring(start, start + length);

		if (inItem)
		{
			if (inLink)
			{
				if (currentArticle.url == null)
				{
					currentArticle.url = chars;
				}
				else
				{
					currentArticle.url += chars;
				}
			}

			if (inTitle)
			{
				if (currentArticle.title == null)
				{
					currentArticle.title = chars;
				}
				else
				{
					currentArticle.title += chars;
				}
			}

			if (inDescription)
			{
				if (currentArticle.description == null)
				{
					currentArticle.description = chars;
				}
				else
				{
					currentArticle.description += chars;
				}
			}

			if (inDate)
			{
				if (currentArticle.date == null)
				{
					currentArticle.date = chars;
				}
				else
				{
					currentArticle.date += chars;
				}
			}

			// Takes text only from a url element inside an image element inside an item, and drops
			// it once an enclosure has claimed the image.
			if (inImage && inUrl)
			{
				if (currentArticle.imageUrlSet == UNLOCKED || currentArticle.imageUrlSet == ELEMENT_LOCK)
				{
					currentArticle.imageUrlSet = ELEMENT_LOCK;
					if (currentArticle.tempImageUrl == null)
					{
						currentArticle.tempImageUrl = chars;
					}
					else
					{
						currentArticle.tempImageUrl += chars;
					}
				}
			}
		}
	}

	/**
	 * Returns the first successful parse in array order, logging each failure; null comes back
	 * when none match or the array is empty.
	 */
	private static Date parseMultiSimpleDateFormat(final String input, final DateFormat[] formats)
	{
		Date output = null;
		for (DateFormat simpleDateFormat : formats)
		{
			try
			{
				output = simpleDateFormat.parse(input);
				return output;
			}
			catch (ParseException e)
			{
				Utils.DLog.e(TAG, e.toString());
			}
		}
		return output;
	}

	/**
	 * Gives the default locale's date-time style, or the input unchanged if no supported format
	 * parses it.
	 */
	private String formatDate(final String sDate)
	{
		Date date = parseMultiSimpleDateFormat(sDate, SUPPORTED_TIME_FORMATS);
		if (date != null)
		{
			return DateFormat.getDateTimeInstance().format(date);
		}
		else
			return sDate;
	}

	/**
	 * Splitting on the lazy pattern "<.+?>" removes each tag and joins the text between tags;
	 * since "." does not match a line break, a tag spanning lines stays.
	 */
	private String removeHTML(final String s)
	{
		StringBuffer out = new StringBuffer();
		String patternStr = "<.+?>";
		wordArray = s.split(patternStr);
		for (String element : wordArray)
		{
			out.append(element);
		}
		return out.toString();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void createFeed(final DBHelper dbHelper, final URL url)
	{
		// IOException, SAXException and ParserConfigurationException are all logged and not
		// rethrown, including those used for cancellation and the article limit.
		try
		{
			// Get our factory and SAXParser and XMLReader used by SAX-Driven
			// operations
			this.mDbHelper = dbHelper;

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Needed for the parser to report the local names every element match in this class
			// relies on.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				// parser does not support turning off external entities
			}

			// Set the ContentHandler to this handler instance
			xr.setContentHandler(this);

			// A task cancelled before this point never opens the connection.
			cancelled();
			// Marks the start of parsing; characters publishes 1 for each text chunk after this.
			mTask.pubProgress(new Integer(00));
			// Parse the feed; the stream is closed however the parse ends
			try (InputStream in = OpenHttpConnection(url))
			{
				xr.parse(new InputSource(in));
			}
			// Catches a cancellation that arrives after the last end tag.
			cancelled();
		}
		catch (IOException e)
		{
			Utils.DLog.e(TAG, e.toString());
		}
		catch (SAXException e)
		{
			Utils.DLog.e(TAG, e.toString());
		}
		catch (ParserConfigurationException e)
		{
			Utils.DLog.e(TAG, e.toString());
		}
	}

	/**
	 * Sends a GET request that follows redirects and carries a fixed User-Agent header. A non-HTTP
	 * URL fails with "Not an HTTP connection"; any exception while setting up or connecting
	 * becomes an IOException saying "Error connecting", without the original cause.
	 */
	private InputStream OpenHttpConnection(final URL urlToOpen) throws IOException
	{
		URLConnection conn = urlToOpen.openConnection();
		if (!(conn instanceof HttpURLConnection))
		{
			throw new IOException("Not an HTTP connection");
		}

		try
		{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("User-Agent", "<em>Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) "
					+ "AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A538b Safari/419.3</em>");
			httpConn.connect();
			// getResponseCode blocks until the response status line has been read.
			int response = httpConn.getResponseCode();

			Utils.DLog.i(TAG, "Response code: " + response);

			if (response == HttpURLConnection.HTTP_OK)
			{
				return httpConn.getInputStream();
			}
		}

		catch (Exception ex)
		{
			throw new IOException("Error connecting");
		}

		// any response other than OK yields no stream
		return null;
	}

	/**
	 * A bare SAXException unwinds out of the parse into createFeed's catch, which logs it.
	 */
	private void cancelled() throws SAXException
	{
		if (mTask.isCancelled())
		{
			Utils.DLog.i(TAG, "Cancelled called and retrieved with isCancelled(). Stop operation.");
			throw new SAXException();
		}
	}

}
