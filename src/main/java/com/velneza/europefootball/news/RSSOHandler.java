package com.velneza.europefootball.news;

import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads a feed list and stores each entry that has a title, a link and
 * acceptedLangs as a feed row under mCategory. Parse state lives in fields, so one instance serves
 * one parse.
 */
public class RSSOHandler extends DefaultHandler {
	private static final String TAG = "RSSHandler";
	private DBHelper mDbHelper;
	private OtherNews.DownloadAndParseXMLTask mTask;
	private boolean inItem = false, inTitle = false, inLink = false,
			inDate = false, inDescription = false, inImage = false, inUrl = false;
	private FeedItem currentArticle = new FeedItem();
	private boolean inFeeds = false;
	private FeedItem currentFeed = new FeedItem();
	private int feedsAdded = 0;
	private final static int FEEDS_LIMIT = 0;
	private boolean inAcceptedLangs = false;
    private int mCategory;
    private String mLang;
	private int articlesAdded = 0;
	private static final int ARTICLES_LIMIT = 15;
	
	private static final int UNLOCKED = 0;
	private static final int ATTRIBUTES_LOCK = 1;
	private static final int ELEMENT_LOCK = 2;

	public final static DateFormat TIME_RSS_1 = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.US);
	private static final DateFormat[] SUPPORTED_TIME_FORMATS = {
		TIME_RSS_1 };

	private String[] wordArray;

	/**
	 * category is the key every stored feed is filed under; task supplies progress publishing and
	 * cancellation; lang chooses the language put into feed URLs.
	 */
	public RSSOHandler(int category, OtherNews.DownloadAndParseXMLTask task, String lang) {
        this.mCategory = category;
		this.mTask = task;
		this.mLang = lang;
	}

	/**
	 * Only these four element names change state; any other element leaves the flags untouched.
	 * Names are compared after trim.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) {
			if (localName.trim().equals("title")) {
				inTitle = true;
			} else if (localName.trim().equals("link")) {
				inLink = true;
			} else if (localName.trim().equals("acceptedLangs")) {
				inAcceptedLangs = true;
			} else if (localName.trim().equals("feeds")) {
				inFeeds = true;
			}
	}

	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		// Checked at every closing tag so a cancelled task stops the parse part way through
		// instead of running to the end.
		cancelled();

		if (localName.trim().equals("title")) {
			inTitle = false;
		} else if (localName.trim().equals("link")) {
			inLink = false;
			} else if (localName.trim().equals("acceptedLangs")) {
				inAcceptedLangs = false;
		} else if (localName.trim().equals("feeds")) {
			inFeeds = false;
		}
		
		// item is closed, add feed to database
		if (!(currentFeed.url == null) && !(currentFeed.title == null)
				&& !(currentFeed.acceptedLangs == null)) {
			// A feed is stored at the first closing tag after all three fields are set, not only
			// at an item's end. The fields are then cleared, even when the URL is malformed and no
			// row is written.
			currentFeed.url = getUrlWithLanguage(mLang, currentFeed.acceptedLangs, currentFeed.url);
			Utils.DLog.i(TAG, "Url = " + currentFeed.url);
			try {
				mDbHelper.insertFeed(mCategory, new URL(currentFeed.url), currentFeed.title);
				feedsAdded++;
			} catch (MalformedURLException e) {
				Utils.DLog.e(TAG, e.toString());
			}
			currentFeed.title = null;
			currentFeed.url = null; 
			currentFeed.acceptedLangs = null;
			
			Utils.DLog.i(TAG, "Number of feeds: " + feedsAdded);
		}// if
	}// endElement

	/**
	 * Puts the chosen language code in place of every "%@" in url. Example: lang "de",
	 * acceptedLangs "de,en", url ".../%@/rss" gives ".../de/rss". The binary searches assume the
	 * list is in ascending order; with a single entry that entry is always used.
	 */
	private String getUrlWithLanguage(String lang, String acceptedLangs, String url) {
		String[] langs = acceptedLangs.split(",");
		String ret = null;
		if (langs.length > 1) {
			int index = Arrays.binarySearch(langs, lang);
			if (index >= 0) {
				ret = lang;
			} else if (lang != "en" && Arrays.binarySearch(langs, "en") > 0) {
				ret = "en";
			}
		} 
		// fall back to the first accepted language
		if (ret == null && langs.length > 0) {
			ret = langs[0];
		}
		
	    return url.replaceAll("%@", ret);
	}

	/**
	 * The parser may deliver one text node in several calls, so link and title are appended, while
	 * acceptedLangs keeps only the last chunk. Text outside feeds is ignored.
	 */
	public void characters(char[] ch, int start, int length) {
		// update progress bar - helps with refreshing UI
		mTask.pubProgress(new Integer(1));
		
		String value = new String(ch).substring(start, start + length);
		if (inFeeds) {
			if (inLink) {
				if (currentFeed.url == null) {
					currentFeed.url = value;
				} else {
					currentFeed.url += value;
				}
			} 
			if (inTitle) {
				if (currentFeed.title == null) {
					currentFeed.title = value;
				} else {
					currentFeed.title += value;
				}
			} 
			if (inAcceptedLangs) {
				currentFeed.acceptedLangs = value;
			}
		}// feeds
	}

	/**
	 * Tries each format in order and returns the first successful parse, or null when none match.
	 */
	private static Date parseMultiSimpleDateFormat(String src,
			DateFormat[] formats) {
		for (DateFormat format : formats) {
			try {
				return format.parse(src);
			} catch (ParseException e) {
				Utils.DLog.e(TAG, e.toString());
			}
		}
		return null;
	}

	/**
	 * Unparseable dates are shown as the raw pubDate text; parsed ones use the device's default
	 * date-time format.
	 */
	private String formatDate(String pubDate) {
		Date d = parseMultiSimpleDateFormat(pubDate, SUPPORTED_TIME_FORMATS);
		String displayedDate = "";

		if (d != null) {
			displayedDate = DateFormat.getDateTimeInstance().format(d);
		} else {
			displayedDate = pubDate;
		}

		return displayedDate;
	}

	/**
	 * The non-greedy pattern drops each tag up to its first '>': "a<b>c</b>" gives "ac". A "<"
	 * with no later ">" is kept.
	 */
	private String removeHTML(String item) {

		// Remove HTML tags
		StringBuffer text = new StringBuffer();
		wordArray = item.split("<.+?>");
		for (String str : wordArray) {
			text.append(str);
		}
		return text.toString();
	}

	/**
	 * dbHelper must be set before parsing because endElement writes through it. Every failure,
	 * including cancellation, ends here and is only logged.
	 */
	public void createFeed(DBHelper dbHelper, URL url) {
		try {
			mDbHelper = dbHelper;
			
			// Get a SAXParser from the SAXParserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();
			// Create a new ContentHandler and apply it to the XML-Reader
			xr.setContentHandler(this);
			// Don't resolve external entities
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to empty input, so nothing the document
					// references is fetched.
					return new InputSource(new StringReader(""));
				}
			});

			// Parse the xml-data from our URL
			cancelled();
			
			// update progress bar
			mTask.pubProgress(new Integer(0));
			
			// the stream is closed however the parse ends
			try (InputStream in = OpenHttpConnection(url)) {
				xr.parse(new InputSource(in));
			}
			
			cancelled();
			
			// Parsing has finished.
		} catch (IOException e) {
			Utils.DLog.e(TAG, e.toString());
		} catch (SAXException e) {
			Utils.DLog.e(TAG, e.toString());
		} catch (ParserConfigurationException e) {
			Utils.DLog.e(TAG, e.toString());
		}
	}// createFeed

	// Method to return an input stream
	private InputStream OpenHttpConnection(URL url) throws IOException {
		// Only a 200 response yields a stream; any other code returns null.
		InputStream in = null;
		// URLConnection is used for http:// and others
		URLConnection conn = url.openConnection();

		// check to see if we have a HttpConnection
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			// Redirects are followed only within the same protocol.
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("User-Agent", "<em>Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A538b Safari/419.3</em>");

			httpConn.connect();

			int responseCode = httpConn.getResponseCode();

			Utils.DLog.i(TAG, "Response code: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception ex) {
			throw new IOException("Error connecting");
		}
		return in;
	}
	
	/**
	 * A bare SAXException unwinds the parser; createFeed catches it like any parse error.
	 */
	private void cancelled() throws SAXException {
		// if cancelled called, stop
		if (mTask.isCancelled()) {
			Utils.DLog.i(TAG, "Cancelled called and retrieved with isCancelled(). Stop operation.");
			throw new SAXException();			
		}
	}

}
