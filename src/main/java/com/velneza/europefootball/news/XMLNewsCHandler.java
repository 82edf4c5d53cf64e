/*
 * Reads a feed-list XML document and inserts a feed row, under mCategory, for each title, link and
 * acceptedLangs found inside a feeds element. createFeed stores the database helper, builds a SAX
 * parser with this object as handler and parses the stream opened from the URL. characters
 * collects text into currentFeed; endElement checks for cancellation and stores the feed once all
 * three fields are set, then clears them. getUrlWithLanguage puts the chosen language into the
 * link's "%@" placeholder. Parse state lives in fields, so one instance serves one parse.
 */
package com.velneza.europefootball.news;

import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLNewsCHandler extends DefaultHandler {
	private static final String TAG = "RSSHandler";
	private DBHelper mDbHelper;
	private OtherNews.DownloadAndParseXMLTask mTask;
	/**
	 * These flags record which element is open; characters collects text only while inFeeds is
	 * set.
	 */
	private boolean inFeeds = false;
	private boolean inTitle = false, inLink = false;
	private FeedItem currentFeed = new FeedItem();
	private int feedsAdded = 0;
	private final static int FEEDS_LIMIT = 0;
	private boolean inAcceptedLangs = false;
    private int mCategory;
    private String mLang;

	public XMLNewsCHandler(int category, OtherNews.DownloadAndParseXMLTask task, String lang) {
        this.mCategory = category;
		this.mTask = task;
		this.mLang = lang;
	}// XMLNewsCHandler

	@Override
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

	@Override
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		// Checked at every closing tag, so a cancelled task stops the parse partway through the
		// document.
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
	 * Example: acceptedLangs "de,en,fr" and lang "it". binarySearch does not find "it", finds "en"
	 * at index 1, and the result is "en". With a single language, such as "fr", that one is used.
	 * Arrays.binarySearch gives reliable results only on a sorted list.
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
		
	    // Every "%@" in the URL is replaced with the chosen language.
	    return url.replaceAll("%@", ret);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// update progress bar - helps with refreshing UI
		mTask.pubProgress(new Integer(1));
		
		String value = new String(ch).substring(start, start + length);
		if (inFeeds) {
			// SAX may split one text node over several calls, so link and title are appended.
			// acceptedLangs is overwritten, so only its last chunk is kept.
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

	@Override
	public void endDocument() throws SAXException {
		Utils.DLog.i(TAG, "Parsing complete");
	}

	public void createFeed(DBHelper dbHelper, URL url) {
		try {
			// Must be set before parsing, because endElement inserts through it.
			mDbHelper = dbHelper;
			
			// Get a SAXParser from the SAXParserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();
			// Create a new ContentHandler and apply it to the XML-Reader
			xr.setContentHandler(this);
			// Don't resolve external entities
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			// Parse the xml-data from our URL
			cancelled();
			
			// update progress bar
			mTask.pubProgress(new Integer(0));
			// The stream is closed however the parse ends, including the SAXException that
			// cancellation throws.
			try (InputStream in = url.openStream()) {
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

	private void cancelled() throws SAXException {
		// if cancelled called, stop
		if (mTask.isCancelled()) {
			Utils.DLog.i(TAG, "Cancelled called and retrieved with isCancelled(). Stop operation.");
			// Thrown without a message; createFeed catches it and logs it.
			throw new SAXException();			
		}
	}
}
